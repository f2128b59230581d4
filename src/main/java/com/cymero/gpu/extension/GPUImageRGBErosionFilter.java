package com.cymero.gpu.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoPassTextureSamplingFilter;

/**
 * For each pixel, takes the minimum of each colour channel over a square extending radius pixels
 * from the centre, as a row pass then a column pass. This spreads darker colours; it is the
 * counterpart of GPUImageRGBDilationFilter. The vertex shaders are the dilation ones from
 * GPUImageDilationFilterBack, since both sample the same neighbours.
 */
public class GPUImageRGBErosionFilter extends GPUImageTwoPassTextureSamplingFilter {

    /**
     * STEPS[i] names the varyings for distance i + 1. These names must match the ones the dilation
     * vertex shaders write.
     */
    private static final String[] STEPS = {"oneStep", "twoSteps", "threeSteps", "fourSteps"};

    private static final String[] VERTEX_SHADERS = {
            GPUImageDilationFilterBack.DILATION_RADIUS_ONE_VERTEX_SHADER,
            GPUImageDilationFilterBack.DILATION_RADIUS_TWO_VERTEX_SHADER,
            GPUImageDilationFilterBack.DILATION_RADIUS_THREE_VERTEX_SHADER,
            GPUImageDilationFilterBack.DILATION_RADIUS_FOUR_VERTEX_SHADER};

    /**
     * @param radius how many pixels out to sample: 1 to 4. Values below 1 act as 1 and values
     *               above 4 act as 4.
     */
    public GPUImageRGBErosionFilter(int radius) {
        // Both passes use the same program; only the sampling direction differs between the row
        // pass and the column pass.
        super(VERTEX_SHADERS[clamp(radius) - 1], erosionFragmentShader(clamp(radius)),
                VERTEX_SHADERS[clamp(radius) - 1], erosionFragmentShader(clamp(radius)));
    }

    private static int clamp(int radius) {
        // clamp(0) = 1 and clamp(7) = 4, which keeps the VERTEX_SHADERS index within 0 to 3.
        return Math.max(1, Math.min(4, radius));
    }

    /**
     * The minimum of the centre and the radius steps on both sides, with the varyings the
     * matching dilation vertex shader writes.
     */
    private static String erosionFragmentShader(int radius) {
        StringBuilder varyings = new StringBuilder("varying vec2 centerTextureCoordinate;");
        StringBuilder body = new StringBuilder(
                "\tvec4 minValue = texture2D(inputImageTexture, centerTextureCoordinate);");
        // Radius 2 samples five texels: the centre, oneStepPositive, oneStepNegative,
        // twoStepsPositive and twoStepsNegative.
        for (int i = 0; i < radius; i++) {
            for (String side : new String[]{"Positive", "Negative"}) {
                String coordinate = STEPS[i] + side + "TextureCoordinate";
                varyings.append("varying vec2 ").append(coordinate).append(";");
                body.append("\tminValue = min(minValue, texture2D(inputImageTexture, ")
                        .append(coordinate).append("));");
            }
        }
        // min works per component, so alpha is eroded along with the colours.
        return "precision highp float;" + varyings + "uniform sampler2D inputImageTexture;"
                + "void main(){" + body + "\tgl_FragColor = minValue;}";
    }
}
