/*
 * Groups four filters that render in the order they are added, each reading the previous one's
 * output: light grayscale, blur-plus-grayscale at the given scale, the adaptive threshold and the
 * document composite.
 */
package com.cymero.gpu.extension;

import android.util.Log;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class ColorFilter extends GPUImageFilterGroup {
    public ColorFilter() {
        this(1.0f);
    }

    public ColorFilter(float scale) {
        Log.e("time", "time1");
        addFilter(new GPUImageLightGrayscaleFilter());
        // The scale becomes the box blur width.
        GPUImageBoxblurAndGrayscaleFilter boxblurAndGrayscaleFilter = new GPUImageBoxblurAndGrayscaleFilter(scale);
        addFilter(boxblurAndGrayscaleFilter);
        GPUImageAdaptiveThresholdFilter adaptiveThresholdFilter = new GPUImageAdaptiveThresholdFilter();
        addFilter(adaptiveThresholdFilter);
        GPUImageDocumentFilter documentFilter = new GPUImageDocumentFilter();
        addFilter(documentFilter);
        Log.e("time", "time2");
    }
}
