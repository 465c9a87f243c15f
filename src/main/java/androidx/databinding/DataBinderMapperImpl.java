package androidx.databinding;

import android.view.View;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.databinding.FragmentChartsBindingImpl;

/**
 * What the data-binding compiler generates for this app: DataBindingUtil loads this class by name
 * and asks it for the binding of a layout. fragment_charts is the only layout with a binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final String FRAGMENT_CHARTS_TAG = "layout/fragment_charts_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_charts) {
            if (!FRAGMENT_CHARTS_TAG.equals(view.getTag())) {
                throw new IllegalArgumentException("The tag for fragment_charts is invalid. Received: " + view.getTag());
            }
            return new FragmentChartsBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return FRAGMENT_CHARTS_TAG.equals(tag) ? R.layout.fragment_charts : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
