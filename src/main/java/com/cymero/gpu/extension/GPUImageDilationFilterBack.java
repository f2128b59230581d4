/*
 * Holds four vertex shader sources, for radii one to four, that precompute texture coordinates for
 * a neighborhood lookup along one direction. The class has no methods and only exposes the
 * strings. Each shader passes position through unchanged and outputs the center coordinate plus a
 * negative and a positive coordinate offset by k times (texelWidthOffset, texelHeightOffset), for
 * every k from one up to the radius. A fragment shader linked with one of these must declare
 * varyings with the same names and types, so changing the radius means changing both shaders
 * together.
 */
package com.cymero.gpu.extension;

public class GPUImageDilationFilterBack {
    /**
     * Radius one gives three coordinates: the center and one step either side. With
     * texelWidthOffset 1/512 and texelHeightOffset 0, a center u of 0.5 yields neighbors at about
     * 0.498047 and 0.501953. Setting one offset to zero keeps the samples on a row or a column.
     * The pieces are joined without newlines, which GLSL accepts because every statement ends in a
     * semicolon and no piece is a preprocessor directive; anything starting with # would need its
     * own line.
     */
    public static final String DILATION_RADIUS_ONE_VERTEX_SHADER = "" +
            "attribute vec4 position;" +
            "attribute vec2 inputTextureCoordinate;" +
            "uniform float texelWidthOffset;" +
            "uniform float texelHeightOffset;" +
            "varying vec2 centerTextureCoordinate;" +
            "varying vec2 oneStepPositiveTextureCoordinate;" +
            "varying vec2 oneStepNegativeTextureCoordinate;" +
            "void main()" +
            "{" +
            "\tgl_Position = position;" +
            "\tvec2 offset = vec2(texelWidthOffset, texelHeightOffset);" +
            "\tcenterTextureCoordinate = inputTextureCoordinate;" +
            "\toneStepNegativeTextureCoordinate = inputTextureCoordinate - offset;" +
            "\toneStepPositiveTextureCoordinate = inputTextureCoordinate + offset;" +
            "}";

    /**
     * Radius two gives five coordinates, at 0, ±1 and ±2 steps. For a horizontal pass with width
     * offset w, these are the center, center ± w and center ± 2w.
     */
    public static final String DILATION_RADIUS_TWO_VERTEX_SHADER = "" +
            "attribute vec4 position;" +
            "attribute vec2 inputTextureCoordinate;" +
            "uniform float texelWidthOffset; " +
            "uniform float texelHeightOffset; " +
            "varying vec2 centerTextureCoordinate;" +
            "varying vec2 oneStepPositiveTextureCoordinate;" +
            "varying vec2 oneStepNegativeTextureCoordinate;" +
            "varying vec2 twoStepsPositiveTextureCoordinate;" +
            "varying vec2 twoStepsNegativeTextureCoordinate;" +

            "void main()" +
            "{" +
            "\tgl_Position = position;" +
            "\tvec2 offset = vec2(texelWidthOffset, texelHeightOffset);" +
            "centerTextureCoordinate = inputTextureCoordinate;" +
            "oneStepNegativeTextureCoordinate = inputTextureCoordinate - offset;" +
            "oneStepPositiveTextureCoordinate = inputTextureCoordinate + offset;" +
            "twoStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 2.0);" +
            "twoStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 2.0);" +
            "}";

    /**
     * Radius three gives seven coordinates, adding the ±3 steps to the radius-two set. The varying
     * names must match the fragment shader's declarations exactly.
     */
    public static final String DILATION_RADIUS_THREE_VERTEX_SHADER = "" +
            "attribute vec4 position;" +
            "attribute vec2 inputTextureCoordinate;" +
            "uniform float texelWidthOffset;" +
            "uniform float texelHeightOffset;" +

            "varying vec2 centerTextureCoordinate;" +
            "varying vec2 oneStepPositiveTextureCoordinate;" +
            "varying vec2 oneStepNegativeTextureCoordinate;" +
            "varying vec2 twoStepsPositiveTextureCoordinate;" +
            "varying vec2 twoStepsNegativeTextureCoordinate;" +
            "varying vec2 threeStepsPositiveTextureCoordinate;" +
            "varying vec2 threeStepsNegativeTextureCoordinate;" +

            "void main()" +
            "{" +
            "\tgl_Position = position;" +

            "\tvec2 offset = vec2(texelWidthOffset, texelHeightOffset);" +
            "\tcenterTextureCoordinate = inputTextureCoordinate;" +
            "\toneStepNegativeTextureCoordinate = inputTextureCoordinate - offset;" +
            "\toneStepPositiveTextureCoordinate = inputTextureCoordinate + offset;" +
            "\ttwoStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 2.0);" +
            "\ttwoStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 2.0);" +
            "\tthreeStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 3.0);" +
            "\tthreeStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 3.0);" +
            "}";

    /**
     * Radius four gives nine coordinates. With an offset of 1/256, the four-step pair sits
     * ±0.015625 from the center. Near the image border these coordinates fall outside 0 to 1, and
     * what is then sampled follows the texture's wrap setting.
     */
    public static final String DILATION_RADIUS_FOUR_VERTEX_SHADER = "" +
            "attribute vec4 position;" +
            "attribute vec2 inputTextureCoordinate;" +
            "uniform float texelWidthOffset;" +
            "uniform float texelHeightOffset;" +
            "varying vec2 centerTextureCoordinate;" +

            "varying vec2 oneStepPositiveTextureCoordinate;" +
            "varying vec2 oneStepNegativeTextureCoordinate;" +
            "varying vec2 twoStepsPositiveTextureCoordinate;" +
            "varying vec2 twoStepsNegativeTextureCoordinate;" +
            "varying vec2 threeStepsPositiveTextureCoordinate;" +
            "varying vec2 threeStepsNegativeTextureCoordinate;" +
            "varying vec2 fourStepsPositiveTextureCoordinate;" +
            "varying vec2 fourStepsNegativeTextureCoordinate;" +
            "void main()" +
            "{" +
            "\tgl_Position = position;" +
            "\tvec2 offset = vec2(texelWidthOffset, texelHeightOffset);" +
            "\tcenterTextureCoordinate = inputTextureCoordinate;" +
            "\toneStepNegativeTextureCoordinate = inputTextureCoordinate - offset;" +
            "\toneStepPositiveTextureCoordinate = inputTextureCoordinate + offset;" +
            "\ttwoStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 2.0);" +
            "\ttwoStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 2.0);" +
            "\tthreeStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 3.0);" +
            "\tthreeStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 3.0);" +
            "\tfourStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 4.0);" +
            "\tfourStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 4.0);" +
            "}";

}
