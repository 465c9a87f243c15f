/*
 * Reads one flag on every touch to decide whether the ViewPager may take the gesture at all.
 * Touches it does not take still go to the views inside the current page.
 */
package com.renvavik.citylinemobile.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class NoSwipePager extends ViewPager {

    private boolean mPagingEnabled = true;

    public NoSwipePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When paging is off, the short-circuit skips super and false reports the event as
        // unhandled, so no drag ever starts.
        return mPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting while disabled leaves each gesture to the page's own child views.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
