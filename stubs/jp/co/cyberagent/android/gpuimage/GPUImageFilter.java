// Stand-in for the GPUImage for Android 1.x library (OpenGL renderer, not rebuilt here):
// a filter only holds its shader sources; init() runs the onInit()/onInitialized() hooks so
// subclasses' code runs, but nothing is compiled or drawn.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private final String mVertexShader;
    private final String mFragmentShader;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /** Runs onInit() then onInitialized(); no GL program is built. */
    public final void init() {
        onInit();
        onInitialized();
    }

    public void onInit() {
    }

    public void onInitialized() {
    }

    public String getVertexShader() {
        return mVertexShader;
    }

    public String getFragmentShader() {
        return mFragmentShader;
    }
}
