package com.cymero.gpu.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter;

/**
 * A filter that is a dilation followed by erosion, which can be used to attenuate the intensity of dark features.
 */
public class GPUImageRGBClosingFilter extends GPUImageFilterGroup {

    /**
     * Instantiates a closing filter of the specified radius. This is done by creating a dilation filter with the
     * specified radius, followed by an erosion filter with that radius
     * @param radius dilation radius
     */
    public GPUImageRGBClosingFilter(int radius) {
        // Dilation must come before erosion. Reversing the two would make an opening filter, which
        // suppresses bright features instead of dark ones.
        addFilter(new GPUImageRGBDilationFilter(radius));
        addFilter(new GPUImageRGBErosionFilter(radius));
    }
}
