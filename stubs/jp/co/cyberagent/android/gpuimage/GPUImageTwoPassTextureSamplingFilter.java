// Stand-in for the GPUImage for Android 1.x library (OpenGL renderer, not rebuilt here):
// a two-pass filter whose first pass samples along rows and second along columns.
package jp.co.cyberagent.android.gpuimage;

/**
 * Unlike the library, sets no texel offsets.
 */
public class GPUImageTwoPassTextureSamplingFilter extends GPUImageTwoPassFilter {
    public GPUImageTwoPassTextureSamplingFilter(String firstVertexShader, String firstFragmentShader,
                                                String secondVertexShader, String secondFragmentShader) {
        super(firstVertexShader, firstFragmentShader, secondVertexShader, secondFragmentShader);
    }
}
