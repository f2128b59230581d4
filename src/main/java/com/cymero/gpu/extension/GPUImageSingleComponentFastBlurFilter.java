package com.cymero.gpu.extension;

/**
 * Fast blur for images that are already gray: only the red channel is sampled and blurred, with
 * the same five taps and weights as FASTBLUR_FRAGMENT_SHADER, and the result is written to all
 * three colour channels with alpha 1.0.
 */
public class GPUImageSingleComponentFastBlurFilter extends GPUImageFastBlurFilter {
    /**
     * The weights sum to 1.0 (0.2270270270 + 2 x 0.3162162162 + 2 x 0.0702702703), so overall
     * brightness is kept. Green and blue are ignored, so coloured input comes out as its red
     * channel.
     */
    public static final String SINGLE_COMPONENT_FASTBLUR_FRAGMENT_SHADER = "precision highp float;" +

    "uniform sampler2D inputImageTexture;" +

    "varying highp vec2 centerTextureCoordinate;" +
    "varying highp vec2 oneStepLeftTextureCoordinate;" +
    "varying highp vec2 twoStepsLeftTextureCoordinate;" +
    "varying highp vec2 oneStepRightTextureCoordinate;" +
    "varying highp vec2 twoStepsRightTextureCoordinate;" +

    "void main()" +
    "{" +
    "\tlowp float fragmentColor = texture2D(inputImageTexture, centerTextureCoordinate).r * 0.2270270270;" +
    "\tfragmentColor += texture2D(inputImageTexture, oneStepLeftTextureCoordinate).r * 0.3162162162;" +
    "\tfragmentColor += texture2D(inputImageTexture, oneStepRightTextureCoordinate).r * 0.3162162162;" +
    "\tfragmentColor += texture2D(inputImageTexture, twoStepsLeftTextureCoordinate).r * 0.0702702703;" +
    "\tfragmentColor += texture2D(inputImageTexture, twoStepsRightTextureCoordinate).r * 0.0702702703;" +
    "\tgl_FragColor = vec4(vec3(fragmentColor), 1.0);" +
    "}";

    public GPUImageSingleComponentFastBlurFilter() {
        // Only the fragment shader is replaced; the vertex shader must still write the five
        // varyings declared above.
        super(SINGLE_COMPONENT_FASTBLUR_FRAGMENT_SHADER);
    }
}
