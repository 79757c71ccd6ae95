/*
 * Holds only the adapter's current page as a child. Each change destroys the old page through the
 * adapter, instantiates the new one, and gives it half the page margin on each side. Auto-scroll
 * is a runnable that reposts itself: it advances the index modulo the count and slides the new
 * page in from the right edge. The runnable is removed on detach and posted again on attach while
 * auto-scroll is on. startAutoScroll removes any pending post first, so only one loop runs at a
 * time.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows one page of its adapter at a time and, once started, moves to the next page (wrapping
 * round) every interval, sliding the new page in over autoScrollDurationFactor x 10 ms.
 */
public class CarouselViewPager extends FrameLayout {
    /**
     * Slide time is this times the duration factor: with factor 1 a slide takes 10 ms, with factor
     * 50 it takes 500 ms.
     */
    private static final long SLIDE_MILLIS_PER_FACTOR = 10;

    private PagerAdapter mAdapter;
    private int mCurrentItem = 0;
    /**
     * The object instantiateItem returned for mCurrentItem, which is handed back to destroyItem;
     * null while no page is shown.
     */
    private Object mCurrentPage;
    private long mInterval = 1500;
    private double mDurationFactor = 1;
    private int mPageMargin = 0;
    private boolean mAutoScroll = false;

    private final Runnable mScrollNext = new Runnable() {
        @Override
        public void run() {
            // With zero or one page there is nothing to move to, but the loop still reposts, so it
            // carries on if the adapter later has more pages.
            if (mAdapter != null && mAdapter.getCount() > 1) {
                // Wraps round: with 4 pages, item 3 goes to (3 + 1) % 4 = 0.
                setCurrentItem((mCurrentItem + 1) % mAdapter.getCount());
                // Takes the last child as the page just instantiated.
                View page = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
                // Before layout the width is 0, so the page appears in place without a slide.
                if (page != null && getWidth() > 0) {
                    page.setTranslationX(getWidth());
                    page.animate().translationX(0).setDuration((long) (SLIDE_MILLIS_PER_FACTOR * mDurationFactor));
                }
            }
            // Reposted even when nothing moved; only removeCallbacks ends the loop.
            postDelayed(this, mInterval);
        }
    };

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        removeCurrentPage();
        mAdapter = adapter;
        mCurrentItem = 0;
        // The old page is destroyed through the old adapter, and the index resets to 0 before the
        // new adapter's first page is built.
        showCurrentPage();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int item) {
        // Out-of-range or unchanged items are ignored, so the page on screen is never destroyed
        // and rebuilt for nothing.
        if (mAdapter == null || item < 0 || item >= mAdapter.getCount() || item == mCurrentItem) {
            return;
        }
        removeCurrentPage();
        mCurrentItem = item;
        showCurrentPage();
    }

    /** The gap between neighbouring pages, split on both sides of the page shown. */
    public void setPageMargin(int margin) {
        // Takes effect only when the next page is shown; the page on screen keeps its margins.
        mPageMargin = margin;
    }

    public void setInterval(long interval) {
        mInterval = interval;
        // A running loop restarts, so the new interval counts from now.
        if (mAutoScroll) {
            startAutoScroll();
        }
    }

    public void setAutoScrollDurationFactor(double factor) {
        mDurationFactor = factor;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Drops any pending step, so repeated calls never run two loops at once.
        removeCallbacks(mScrollNext);
        postDelayed(mScrollNext, mInterval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posting while detached. mAutoScroll stays set, so onAttachedToWindow restarts the
        // loop.
        removeCallbacks(mScrollNext);
        super.onDetachedFromWindow();
    }

    private void showCurrentPage() {
        // An empty or missing adapter leaves the pager blank.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        mCurrentPage = mAdapter.instantiateItem(this, mCurrentItem);
        View page = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        // Only margin-capable layout params are changed. A margin of 30 gives 15 on each side; an
        // odd margin of 31 also gives 15 each, losing 1 to integer division.
        if (page != null && page.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) page.getLayoutParams();
            params.leftMargin = mPageMargin / 2;
            params.rightMargin = mPageMargin / 2;
            page.setLayoutParams(params);
        }
    }

    private void removeCurrentPage() {
        if (mAdapter != null && mCurrentPage != null) {
            mAdapter.destroyItem(this, mCurrentItem, mCurrentPage);
        }
        // Cleared even without an adapter, so a stale page is never passed to destroyItem again.
        mCurrentPage = null;
    }
}
