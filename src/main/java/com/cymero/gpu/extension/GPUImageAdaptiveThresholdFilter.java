/*
 * Thresholds the second input's red channel against a band set by the first input's red channel.
 * The output is opaque gray: black below the band, white above it and smoothly ramped inside it.
 */
package com.cymero.gpu.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class GPUImageAdaptiveThresholdFilter extends GPUImageTwoInputFilter {

    /**
     * With a first-input value of 0.5 the band runs from 0.30 to 0.48, so a second-input value of
     * 0.39 gives 0.5.
     */
    public static final String ADAPTIVE_THRESHOLD_FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     highp float blurredInput = texture2D(inputImageTexture, textureCoordinate).r;\n" +
            "     highp float localLuminance = texture2D(inputImageTexture2, textureCoordinate2).r;\n" +
            "     highp float thresholdResult = smoothstep(blurredInput*0.6 , blurredInput*1.0-0.02,localLuminance);\n" +
            "     \n" +
            "     gl_FragColor = vec4(vec3(thresholdResult), 1.0);\n" +
            " }" ;

    public GPUImageAdaptiveThresholdFilter() {
        super(ADAPTIVE_THRESHOLD_FRAGMENT_SHADER);
    }
}
