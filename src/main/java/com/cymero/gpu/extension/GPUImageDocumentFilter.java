/*
 * Composites a mask onto a color image in one fragment pass. Where the second texture's red value
 * is above 0.7, the pixel becomes opaque gray at that value. Elsewhere, the first texture's color
 * is pushed fourfold away from its lightness, and its alpha is kept.
 */
package com.cymero.gpu.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class GPUImageDocumentFilter extends GPUImageTwoInputFilter {

    /**
     * Lightness is the mean of the largest and smallest channel. For color (0.6, 0.4, 0.2) that is
     * 0.4, and mix with weight 4.0 gives 0.4 + 4 × (color − 0.4) = (1.2, 0.4, −0.4), clamped to
     * (1, 0.4, 0) when written to a normalized color buffer. The exact 1.0 branch yields the same
     * white as the above-0.7 branch.
     */
    public static final String DOCUMENT_FRAGMENT_SHADER=
            "precision highp float;\n"+
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "highp float thresholdResult = texture2D(inputImageTexture2, textureCoordinate2).r;\n"+
            "highp float luminance = (max(max(textureColor.r,textureColor.g),textureColor.b) +min(min(textureColor.r,textureColor.g),textureColor.b))/2.0;\n"+
            "if( thresholdResult ==0.0)\n"+
            "{\n"+
            "gl_FragColor = vec4(mix(vec3(luminance), textureColor.rgb, 4.0), textureColor.w);\n"+
            "}\n"+
            "else if( thresholdResult ==1.0  )\n"+
            "{\n"+
            "gl_FragColor =  vec4(vec3(thresholdResult), 1.0);\n"+
            "}\n"+
            "else\n"+
            "{\n"+
            "if(thresholdResult>0.7)\n"+
            "{\n"+
            "gl_FragColor = vec4(vec3(thresholdResult), 1.0);\n"+
            "}\n"+
            "else\n"+
            "{\n"+
            "gl_FragColor = vec4(mix(vec3(luminance), textureColor.rgb, 4.0), textureColor.w);\n"+
            "}\n"+
            "}\n"+
            "}";

    public GPUImageDocumentFilter() {
        super(DOCUMENT_FRAGMENT_SHADER);
    }
}
