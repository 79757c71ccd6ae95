// Stand-in for the support library's GridLayoutManager: rows of spanCount spans, each item taking
// the spans its SpanSizeLookup gives.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }

    private final int mSpanCount;
    private SpanSizeLookup mLookup;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        mSpanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        mLookup = lookup;
    }

    @Override
    int spanCount() {
        return mSpanCount;
    }

    @Override
    int spanSize(int position) {
        return mLookup != null ? mLookup.getSpanSize(position) : 1;
    }
}
