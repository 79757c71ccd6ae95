// Stand-in for the support library's GridLayoutManager: rows of spanCount spans, each item taking
// the spans its lookup (c_2, set by a(...)) gives.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    /** GridLayoutManager.SpanSizeLookup */
    public abstract static class c_2 {
        public abstract int getSpanSize(int position);
    }

    private final int mSpanCount;
    private c_2 mLookup;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        mSpanCount = spanCount;
    }

    /** setSpanSizeLookup */
    public void a(c_2 lookup) {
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
