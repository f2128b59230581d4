// Stand-in for the GPUImage for Android 1.x library (OpenGL renderer, not rebuilt here):
// a group keeps its filters in order and inits them with itself.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    /** The member filters, in the order they run. Named as in the library build the app uses. */
    protected List<GPUImageFilter> b;

    public GPUImageFilterGroup() {
        b = new ArrayList<GPUImageFilter>();
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        b.add(filter);
    }

    public List<GPUImageFilter> getFilters() {
        return b;
    }

    /** Inits every member filter. */
    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : b) {
            filter.init();
        }
    }
}
