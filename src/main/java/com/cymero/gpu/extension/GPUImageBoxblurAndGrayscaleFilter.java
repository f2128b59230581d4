/*
 * Blurs with the library's box blur at the given width and then converts to gray, as a two-stage
 * group run in insertion order.
 */
package com.cymero.gpu.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

public class GPUImageBoxblurAndGrayscaleFilter extends GPUImageFilterGroup {
    public GPUImageBoxblurAndGrayscaleFilter(float boxwidth) {
        addFilter(new GPUImageBoxBlurFilter(boxwidth));
        addFilter(new GPUImageGrayscaleFilter());
    }
}
