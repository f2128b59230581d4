// Stand-in for the GPUImage for Android 1.x library (OpenGL renderer, not rebuilt here):
// per-channel maximum over a radius of 1 to 4. The radius is accepted but not used; shaders
// are the pass-through ones.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageRGBDilationFilter extends GPUImageTwoPassTextureSamplingFilter {
    public GPUImageRGBDilationFilter(int radius) {
        // The library picks its shaders by radius.
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER,
                NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
