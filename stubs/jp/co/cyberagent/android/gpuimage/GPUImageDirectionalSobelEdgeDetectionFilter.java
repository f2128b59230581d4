// Stand-in for the GPUImage for Android 1.x library (OpenGL renderer, not rebuilt here):
// directional Sobel edge detection; shaders are the pass-through ones.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDirectionalSobelEdgeDetectionFilter extends GPUImageFilter {
    public GPUImageDirectionalSobelEdgeDetectionFilter() {
        super();
    }
}
