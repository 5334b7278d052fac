/*
 * Covers all four lookups: a binding for one root view, a binding for several root views, a layout
 * id for a view tag, and a name for a BR id.
 */
package androidx.databinding;

import android.view.View;

/**
 * The mapper DataBindingUtil looks up by name; it hands every lookup to the app's own mapper.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * One app mapper is created per instance of this class, and every lookup reuses it.
     */
    private final DataBinderMapper appMapper = new com.zentetro.nettools.DataBinderMapperImpl();

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return appMapper.getDataBinder(component, view, layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return appMapper.getDataBinder(component, views, layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        return appMapper.getLayoutId(tag);
    }

    @Override
    public String convertBrIdToString(int id) {
        return appMapper.convertBrIdToString(id);
    }
}
