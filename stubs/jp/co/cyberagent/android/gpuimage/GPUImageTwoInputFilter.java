// Stand-in for the GPUImage for Android 1.x library (OpenGL renderer, not rebuilt here):
// a filter whose fragment shader also reads a second texture; here it only holds the shaders.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    public static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    public GPUImageTwoInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    /**
     * The library's version also binds a second bitmap texture.
     */
    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
