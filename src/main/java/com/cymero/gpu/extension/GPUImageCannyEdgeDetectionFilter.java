/*
 * Runs four filters in insertion order, each on the previous output: grayscale, a single-component
 * fast blur at size 1.0, a directional Sobel pass, then weak-pixel inclusion.
 */
package com.cymero.gpu.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWeakPixelInclusionFilter;

public class GPUImageCannyEdgeDetectionFilter extends GPUImageFilterGroup {

        public GPUImageCannyEdgeDetectionFilter() {
            GPUImageGrayscaleFilter grayscaleFilter = new GPUImageGrayscaleFilter();
            addFilter(grayscaleFilter);

            GPUImageSingleComponentFastBlurFilter blurFilter = new GPUImageSingleComponentFastBlurFilter();
            blurFilter.setBlurSize(1.0f);
            addFilter(blurFilter);

            // Because the blur is added before this pass, gradients are taken on smoothed values;
            // reordering the addFilter calls changes which image each stage sees.
            GPUImageDirectionalSobelEdgeDetectionFilter edgeDetectionFilter = new GPUImageDirectionalSobelEdgeDetectionFilter();
            addFilter(edgeDetectionFilter);

            GPUImageWeakPixelInclusionFilter weakPixelInclusionFilter = new GPUImageWeakPixelInclusionFilter();
            addFilter(weakPixelInclusionFilter);

        }
    }
