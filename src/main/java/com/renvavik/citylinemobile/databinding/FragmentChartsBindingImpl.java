/*
 * Concrete binding for fragment_charts. A static table gives each view id a slot index, and the
 * public constructor gathers the views into an 18-slot array through mapBindings. The private
 * constructor then hands those slots to the base class fields. The layout has no binding variables
 * or observable fields, so executeBindings only clears the dirty-flag word, which is the sole
 * mutable state.
 */
package com.renvavik.citylinemobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvavik.citylinemobile.R;

public class FragmentChartsBindingImpl extends FragmentChartsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings has nothing to resolve for includes.
        sIncludes = null;
        // Ids map to slots 1 to 17; slot 0 is reserved for the root ConstraintLayout, which needs
        // no entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_chart1, 1);
        sViewsWithIds.put(R.id.status_chart_tv, 2);
        sViewsWithIds.put(R.id.status_days_tv, 3);
        sViewsWithIds.put(R.id.chart1, 4);
        sViewsWithIds.put(R.id.layout_chart2, 5);
        sViewsWithIds.put(R.id.tickets_chart_tv, 6);
        sViewsWithIds.put(R.id.tickets_days_tv, 7);
        sViewsWithIds.put(R.id.tickets_access_denied, 8);
        sViewsWithIds.put(R.id.tickets_access_tv, 9);
        sViewsWithIds.put(R.id.chart2, 10);
        sViewsWithIds.put(R.id.layout_chart3, 11);
        sViewsWithIds.put(R.id.line_chart_tv, 12);
        sViewsWithIds.put(R.id.money_days_tv, 13);
        sViewsWithIds.put(R.id.money_access_denied, 14);
        sViewsWithIds.put(R.id.money_access_tv, 15);
        sViewsWithIds.put(R.id.chart3, 16);
        sViewsWithIds.put(R.id.child_fragment_container, 17);
    }

    public FragmentChartsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the slot count: the root at index 0 plus the 17 ids registered in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentChartsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index matches the number given in sViewsWithIds; for example, R.id.chart1 was
        // mapped to 4, so bindings[4] becomes chart1. The 0 means no observable local fields.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[4]
            , (FrameLayout) bindings[10]
            , (FrameLayout) bindings[16]
            , (ConstraintLayout) bindings[0]
            , (FrameLayout) bindings[17]
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[5]
            , (LinearLayout) bindings[11]
            , (TextView) bindings[12]
            , (FrameLayout) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[13]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (FrameLayout) bindings[8]
            , (TextView) bindings[9]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            );
        // Clears the tag on the root layout; setRootTag then attaches this binding to the root
        // view.
        this.chartsFragmentCl.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 marks the whole binding dirty; requestRebind is called after leaving the
                // lock.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a rebind is still pending.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared for this layout, so the id and value are not inspected.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to bind, so running only resets the flags, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
