package com.renvavik.citylinemobile.activities.markers_list;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvavik.citylinemobile.R;

/**
 * Moves the search bar up with the list while it scrolls down, by at most the toolbar height, and
 * brings it back on scrolling up. When the scroll stops the bar snaps fully shown or hidden.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener implements iHidingScrollReset {

    private final int mToolbarHeight;
    private int mToolbarOffset = 0;
    private boolean mControlsVisible = true;

    public HidingScrollListener(Context context) {
        mToolbarHeight = context.getResources().getDimensionPixelOffset(R.dimen.toolbar_height);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        mToolbarOffset = Math.max(0, Math.min(mToolbarHeight, mToolbarOffset + dy));
        onMoved(mToolbarOffset);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (mControlsVisible ? mToolbarOffset > mToolbarHeight / 2 : mToolbarOffset >= mToolbarHeight / 2) {
                mToolbarOffset = mToolbarHeight;
                mControlsVisible = false;
                onHide();
            } else {
                mToolbarOffset = 0;
                mControlsVisible = true;
                onShow();
            }
        }
    }

    @Override
    public void resetHidingEvent() {
        mToolbarOffset = 0;
        mControlsVisible = true;
    }

    abstract void onMoved(int distance);

    abstract void onShow();

    abstract void onHide();
}
