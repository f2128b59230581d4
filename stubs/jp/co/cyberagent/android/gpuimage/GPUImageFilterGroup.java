// Stand-in for the GPUImage for Android 1.x library (OpenGL renderer, not rebuilt here):
// a group keeps its filters in order and inits them with itself.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    /** The member filters, in the order they run. */
    protected List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup() {
        mFilters = new ArrayList<GPUImageFilter>();
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        // Unlike the library, keeps no flattened merged list.
        mFilters.add(filter);
    }

    public List<GPUImageFilter> getFilters() {
        return mFilters;
    }

    /** Inits every member filter. */
    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
    }
}
