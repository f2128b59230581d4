// Stand-in for the GPUImage for Android 1.x library (OpenGL renderer, not rebuilt here):
// two passes, each a plain GPUImageFilter with its own shader pair, held as a two-member group.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageTwoPassFilter extends GPUImageFilterGroup {
    public GPUImageTwoPassFilter(String firstVertexShader, String firstFragmentShader,
                                 String secondVertexShader, String secondFragmentShader) {
        addFilter(new GPUImageFilter(firstVertexShader, firstFragmentShader));
        addFilter(new GPUImageFilter(secondVertexShader, secondFragmentShader));
    }
}
