package com.cymero.gpu.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Grayscale from lightness rather than weighted luminance: each pixel becomes the mean of its
 * largest and smallest channel, the same measure GPUImageDocumentFilter uses. Saturated ink keeps
 * a mid gray instead of going near black, and alpha is kept.
 */
public class GPUImageLightGrayscaleFilter extends GPUImageFilter {
    public static final String LIGHT_GRAYSCALE_FRAGMENT_SHADER =
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "highp float maxComponent = max(max(textureColor.r, textureColor.g), textureColor.b);\n" +
            "highp float minComponent = min(min(textureColor.r, textureColor.g), textureColor.b);\n" +
            "highp float lightness = (maxComponent + minComponent) / 2.0;\n" +
            "gl_FragColor = vec4(vec3(lightness), textureColor.w);\n" +
            "}";

    public GPUImageLightGrayscaleFilter() {
        // NO_FILTER_VERTEX_SHADER writes textureCoordinate, the varying this fragment shader
        // reads.
        super(NO_FILTER_VERTEX_SHADER, LIGHT_GRAYSCALE_FRAGMENT_SHADER);
    }
}
