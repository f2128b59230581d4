/*
 * Blurs in two passes of the same five-tap kernel, using a shared vertex shader that computes the
 * center coordinate and two offset pairs scaled by a blurSize uniform. The fragment shader then
 * takes a weighted sum of those five samples. GPUImageTwoPassTextureSamplingFilter supplies the
 * per-pass texel offsets, so each pass samples along its own direction. A second fragment shader
 * variant blurs only color and writes full alpha.
 */
package com.cymero.gpu.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoPassTextureSamplingFilter;

public class GPUImageFastBlurFilter extends GPUImageTwoPassTextureSamplingFilter {
    /**
     * Offsets are fractional multiples of a texel, so samples can land between texels. With
     * texelWidthOffset 0.01 and blurSize 1, the taps sit at ±0.013846 and ±0.032308 from the
     * center. A blurSize of 0 collapses all five taps onto the center.
     */
    public static final String FASTBLUR_VERTEX_SHADER="attribute vec4 position;attribute vec2 inputTextureCoordinate;uniform highp float texelWidthOffset;uniform highp float texelHeightOffset;uniform highp float blurSize;varying highp vec2 centerTextureCoordinate;varying highp vec2 oneStepLeftTextureCoordinate;varying highp vec2 twoStepsLeftTextureCoordinate;varying highp vec2 oneStepRightTextureCoordinate;varying highp vec2 twoStepsRightTextureCoordinate;void main(){"+
    "\tgl_Position = position;"+
    "\tvec2 firstOffset = vec2(1.3846153846 * texelWidthOffset, 1.3846153846 * texelHeightOffset) * blurSize;"+
    "\tvec2 secondOffset = vec2(3.2307692308 * texelWidthOffset, 3.2307692308 * texelHeightOffset) * blurSize;"+
    "\tcenterTextureCoordinate = inputTextureCoordinate;"+
    "\toneStepLeftTextureCoordinate = inputTextureCoordinate - firstOffset;"+
    "\ttwoStepsLeftTextureCoordinate = inputTextureCoordinate - secondOffset;"+
    "\toneStepRightTextureCoordinate = inputTextureCoordinate + firstOffset;"+
    "\ttwoStepsRightTextureCoordinate = inputTextureCoordinate + secondOffset;"+
    "}";
    /**
     * The weights 0.2270270270 + 2 × 0.3162162162 + 2 × 0.0702702703 sum to 1.0, so a uniform
     * region keeps its color and alpha.
     */
    public static final String FASTBLUR_FRAGMENT_SHADER="precision highp float;"+

    "uniform sampler2D inputImageTexture;"+

    "varying highp vec2 centerTextureCoordinate;"+
    "varying highp vec2 oneStepLeftTextureCoordinate;"+
    "varying highp vec2 twoStepsLeftTextureCoordinate;"+
    "varying highp vec2 oneStepRightTextureCoordinate;"+
    "varying highp vec2 twoStepsRightTextureCoordinate;"+

    "void main()"+
    "{"+
    "\tlowp vec4 fragmentColor = texture2D(inputImageTexture, centerTextureCoordinate) * 0.2270270270;"+
    "\tfragmentColor += texture2D(inputImageTexture, oneStepLeftTextureCoordinate) * 0.3162162162;"+
    "\tfragmentColor += texture2D(inputImageTexture, oneStepRightTextureCoordinate) * 0.3162162162;"+
    "\tfragmentColor += texture2D(inputImageTexture, twoStepsLeftTextureCoordinate) * 0.0702702703;"+
    "\tfragmentColor += texture2D(inputImageTexture, twoStepsRightTextureCoordinate) * 0.0702702703;"+
    "\tgl_FragColor = fragmentColor;"+
    "}";

    /**
     * Applies the same weights to RGB only and writes alpha 1.0, so transparency in the input does
     * not carry into the output.
     */
    public static final String FASTBLUR_IGNORING_ALPHA_FRAGMENT_SHADER=
    "precision highp float;"+

    "uniform sampler2D inputImageTexture;"+

    "varying highp vec2 centerTextureCoordinate;"+
    "varying highp vec2 oneStepLeftTextureCoordinate;"+
    "varying highp vec2 twoStepsLeftTextureCoordinate;"+
    "varying highp vec2 oneStepRightTextureCoordinate;"+
    "varying highp vec2 twoStepsRightTextureCoordinate;"+

    "void main()"+
    "{"+
    "\tlowp vec3 fragmentColor = texture2D(inputImageTexture, centerTextureCoordinate).rgb * 0.2270270270;"+
    "\tfragmentColor += texture2D(inputImageTexture, oneStepLeftTextureCoordinate).rgb * 0.3162162162;"+
    "\tfragmentColor += texture2D(inputImageTexture, oneStepRightTextureCoordinate).rgb * 0.3162162162;"+
    "\tfragmentColor += texture2D(inputImageTexture, twoStepsLeftTextureCoordinate).rgb * 0.0702702703;"+
    "\tfragmentColor += texture2D(inputImageTexture, twoStepsRightTextureCoordinate).rgb * 0.0702702703;"+
    "\tgl_FragColor = vec4(fragmentColor, 1.0);"+
    "}";


    /**
     * Set by setBlurSize and reset to 0 by the single-string constructor; the no-argument
     * constructor keeps this 0.0 initializer.
     */
    public float _blurSize = 0.0f;
    public float _blurPasses = 0;

    /**
     * Both passes use the blurring vertex and fragment shaders; they differ only in the texel
     * offsets the library sets per pass.
     */
    public GPUImageFastBlurFilter() {
        super(FASTBLUR_VERTEX_SHADER, FASTBLUR_FRAGMENT_SHADER, FASTBLUR_VERTEX_SHADER, FASTBLUR_FRAGMENT_SHADER);
    }

    /**
     * Lets a caller supply another fragment shader, such as
     * FASTBLUR_IGNORING_ALPHA_FRAGMENT_SHADER. It must read the same five varyings the shared
     * vertex shader writes, or the program will not link.
     */
    public GPUImageFastBlurFilter(String fragmentShader)
    {
        super(FASTBLUR_VERTEX_SHADER, fragmentShader,FASTBLUR_VERTEX_SHADER, fragmentShader);
        _blurPasses=0;
        _blurSize=0;
    }


    @Override
    public void onInit() {
        super.onInit();
    }
    @Override
    public void onInitialized() {
        super.onInitialized();
        GPUImageFilter blurFilter = mFilters.get(0);
        GPUImageFilter blurFilter2 = mFilters.get(1);
    }
    public void setBlurSize(float value)
    {
        _blurSize=value;
    }
}
