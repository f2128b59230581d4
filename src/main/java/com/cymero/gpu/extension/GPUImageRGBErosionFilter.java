package com.cymero.gpu.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoPassTextureSamplingFilter;

/**
 * For each pixel, takes the minimum of each colour channel over a square extending radius pixels
 * from the centre, as a row pass then a column pass. This spreads darker colours; it is the
 * counterpart of GPUImageRGBDilationFilter. The vertex shaders are the dilation ones from
 * GPUImageDilationFilterBack, since both sample the same neighbours.
 */
public class GPUImageRGBErosionFilter extends GPUImageTwoPassTextureSamplingFilter {
    public static final String EROSION_RADIUS_ONE_FRAGMENT_SHADER = "" +
            "precision highp float;" +
            "varying vec2 centerTextureCoordinate;" +
            "varying vec2 oneStepPositiveTextureCoordinate;" +
            "varying vec2 oneStepNegativeTextureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "void main()" +
            "{" +
            "\tvec4 centerIntensity = texture2D(inputImageTexture, centerTextureCoordinate);" +
            "\tvec4 oneStepPositiveIntensity = texture2D(inputImageTexture, oneStepPositiveTextureCoordinate);" +
            "\tvec4 oneStepNegativeIntensity = texture2D(inputImageTexture, oneStepNegativeTextureCoordinate);" +
            "\tvec4 minValue = min(centerIntensity, oneStepPositiveIntensity);" +
            "\tgl_FragColor = min(minValue, oneStepNegativeIntensity);" +
            "}";

    public static final String EROSION_RADIUS_TWO_FRAGMENT_SHADER = "" +
            "precision highp float;" +
            "varying vec2 centerTextureCoordinate;" +
            "varying vec2 oneStepPositiveTextureCoordinate;" +
            "varying vec2 oneStepNegativeTextureCoordinate;" +
            "varying vec2 twoStepsPositiveTextureCoordinate;" +
            "varying vec2 twoStepsNegativeTextureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "void main()" +
            "{" +
            "\tvec4 centerIntensity = texture2D(inputImageTexture, centerTextureCoordinate);" +
            "\tvec4 oneStepPositiveIntensity = texture2D(inputImageTexture, oneStepPositiveTextureCoordinate);" +
            "\tvec4 oneStepNegativeIntensity = texture2D(inputImageTexture, oneStepNegativeTextureCoordinate);" +
            "\tvec4 twoStepsPositiveIntensity = texture2D(inputImageTexture, twoStepsPositiveTextureCoordinate);" +
            "\tvec4 twoStepsNegativeIntensity = texture2D(inputImageTexture, twoStepsNegativeTextureCoordinate);" +
            "\tvec4 minValue = min(centerIntensity, oneStepPositiveIntensity);" +
            "\tminValue = min(minValue, oneStepNegativeIntensity);" +
            "\tminValue = min(minValue, twoStepsPositiveIntensity);" +
            "\tgl_FragColor = min(minValue, twoStepsNegativeIntensity);" +
            "}";

    public static final String EROSION_RADIUS_THREE_FRAGMENT_SHADER = "" +
            "precision highp float;" +
            "varying vec2 centerTextureCoordinate;" +
            "varying vec2 oneStepPositiveTextureCoordinate;" +
            "varying vec2 oneStepNegativeTextureCoordinate;" +
            "varying vec2 twoStepsPositiveTextureCoordinate;" +
            "varying vec2 twoStepsNegativeTextureCoordinate;" +
            "varying vec2 threeStepsPositiveTextureCoordinate;" +
            "varying vec2 threeStepsNegativeTextureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "void main()" +
            "{" +
            "\tvec4 centerIntensity = texture2D(inputImageTexture, centerTextureCoordinate);" +
            "\tvec4 oneStepPositiveIntensity = texture2D(inputImageTexture, oneStepPositiveTextureCoordinate);" +
            "\tvec4 oneStepNegativeIntensity = texture2D(inputImageTexture, oneStepNegativeTextureCoordinate);" +
            "\tvec4 twoStepsPositiveIntensity = texture2D(inputImageTexture, twoStepsPositiveTextureCoordinate);" +
            "\tvec4 twoStepsNegativeIntensity = texture2D(inputImageTexture, twoStepsNegativeTextureCoordinate);" +
            "\tvec4 threeStepsPositiveIntensity = texture2D(inputImageTexture, threeStepsPositiveTextureCoordinate);" +
            "\tvec4 threeStepsNegativeIntensity = texture2D(inputImageTexture, threeStepsNegativeTextureCoordinate);" +
            "\tvec4 minValue = min(centerIntensity, oneStepPositiveIntensity);" +
            "\tminValue = min(minValue, oneStepNegativeIntensity);" +
            "\tminValue = min(minValue, twoStepsPositiveIntensity);" +
            "\tminValue = min(minValue, twoStepsNegativeIntensity);" +
            "\tminValue = min(minValue, threeStepsPositiveIntensity);" +
            "\tgl_FragColor = min(minValue, threeStepsNegativeIntensity);" +
            "}";

    public static final String EROSION_RADIUS_FOUR_FRAGMENT_SHADER = "" +
            "precision highp float;" +
            "varying vec2 centerTextureCoordinate;" +
            "varying vec2 oneStepPositiveTextureCoordinate;" +
            "varying vec2 oneStepNegativeTextureCoordinate;" +
            "varying vec2 twoStepsPositiveTextureCoordinate;" +
            "varying vec2 twoStepsNegativeTextureCoordinate;" +
            "varying vec2 threeStepsPositiveTextureCoordinate;" +
            "varying vec2 threeStepsNegativeTextureCoordinate;" +
            "varying vec2 fourStepsPositiveTextureCoordinate;" +
            "varying vec2 fourStepsNegativeTextureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "void main()" +
            "{" +
            "\tvec4 centerIntensity = texture2D(inputImageTexture, centerTextureCoordinate);" +
            "\tvec4 oneStepPositiveIntensity = texture2D(inputImageTexture, oneStepPositiveTextureCoordinate);" +
            "\tvec4 oneStepNegativeIntensity = texture2D(inputImageTexture, oneStepNegativeTextureCoordinate);" +
            "\tvec4 twoStepsPositiveIntensity = texture2D(inputImageTexture, twoStepsPositiveTextureCoordinate);" +
            "\tvec4 twoStepsNegativeIntensity = texture2D(inputImageTexture, twoStepsNegativeTextureCoordinate);" +
            "\tvec4 threeStepsPositiveIntensity = texture2D(inputImageTexture, threeStepsPositiveTextureCoordinate);" +
            "\tvec4 threeStepsNegativeIntensity = texture2D(inputImageTexture, threeStepsNegativeTextureCoordinate);" +
            "\tvec4 fourStepsPositiveIntensity = texture2D(inputImageTexture, fourStepsPositiveTextureCoordinate);" +
            "\tvec4 fourStepsNegativeIntensity = texture2D(inputImageTexture, fourStepsNegativeTextureCoordinate);" +
            "\tvec4 minValue = min(centerIntensity, oneStepPositiveIntensity);" +
            "\tminValue = min(minValue, oneStepNegativeIntensity);" +
            "\tminValue = min(minValue, twoStepsPositiveIntensity);" +
            "\tminValue = min(minValue, twoStepsNegativeIntensity);" +
            "\tminValue = min(minValue, threeStepsPositiveIntensity);" +
            "\tminValue = min(minValue, threeStepsNegativeIntensity);" +
            "\tminValue = min(minValue, fourStepsPositiveIntensity);" +
            "\tgl_FragColor = min(minValue, fourStepsNegativeIntensity);" +
            "}";

    /**
     * @param radius how many pixels out to sample: 1 to 4. Values below 1 act as 1 and values
     *               above 4 act as 4.
     */
    public GPUImageRGBErosionFilter(int radius) {
        super(vertexShaderForRadius(radius), fragmentShaderForRadius(radius),
                vertexShaderForRadius(radius), fragmentShaderForRadius(radius));
    }

    private static String vertexShaderForRadius(int radius) {
        if (radius <= 1) {
            return GPUImageDilationFilterBack.DILATION_RADIUS_ONE_VERTEX_SHADER;
        } else if (radius == 2) {
            return GPUImageDilationFilterBack.DILATION_RADIUS_TWO_VERTEX_SHADER;
        } else if (radius == 3) {
            return GPUImageDilationFilterBack.DILATION_RADIUS_THREE_VERTEX_SHADER;
        }
        return GPUImageDilationFilterBack.DILATION_RADIUS_FOUR_VERTEX_SHADER;
    }

    private static String fragmentShaderForRadius(int radius) {
        if (radius <= 1) {
            return EROSION_RADIUS_ONE_FRAGMENT_SHADER;
        } else if (radius == 2) {
            return EROSION_RADIUS_TWO_FRAGMENT_SHADER;
        } else if (radius == 3) {
            return EROSION_RADIUS_THREE_FRAGMENT_SHADER;
        }
        return EROSION_RADIUS_FOUR_FRAGMENT_SHADER;
    }
}
