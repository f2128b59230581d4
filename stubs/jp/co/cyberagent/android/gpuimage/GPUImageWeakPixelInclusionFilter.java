// Stand-in for the GPUImage for Android 1.x library (OpenGL renderer, not rebuilt here):
// weak pixel inclusion (Canny's last stage); shaders are the pass-through ones.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWeakPixelInclusionFilter extends GPUImageFilter {
    public GPUImageWeakPixelInclusionFilter() {
        super();
    }
}
