// Stand-in for the GPUImage for Android 1.x library (OpenGL renderer, not rebuilt here):
// box blur. The blur size is accepted but not used; shaders are the pass-through ones.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBoxBlurFilter extends GPUImageTwoPassTextureSamplingFilter {
    public GPUImageBoxBlurFilter(float blurSize) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER,
                NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
