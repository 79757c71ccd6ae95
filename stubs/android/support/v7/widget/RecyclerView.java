// Stand-in for the support library's RecyclerView: a LinearLayout that makes and binds one view
// holder per adapter item and lays them all out (no scrolling or recycling): a list, or rows of
// spans for a GridLayoutManager. notifyDataSetChanged rebuilds; notifyItemChanged rebinds one item.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RecyclerView extends LinearLayout {
    private LinearLayoutManager mLayout;
    @SuppressWarnings("rawtypes")
    private Adapter mAdapter;
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        mLayout = layout;
        rebuild();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.mRecycler = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecycler = this;
        }
        rebuild();
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        mHolders.clear();
        if (mAdapter == null || mLayout == null) {
            return;
        }
        setOrientation(mLayout.mOrientation == LinearLayoutManager.HORIZONTAL ? HORIZONTAL : VERTICAL);
        int spanCount = mLayout.spanCount();
        LinearLayout row = null;
        int used = 0;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ViewHolder holder = mAdapter.onCreateViewHolder(this, mAdapter.getItemViewType(i));
            mAdapter.onBindViewHolder(holder, i);
            mHolders.add(holder);
            if (spanCount == 1) {
                addView(holder.itemView);
                continue;
            }
            int size = mLayout.spanSize(i);
            if (row == null || used + size > spanCount) {
                row = new LinearLayout(getContext());
                row.setWeightSum(spanCount);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                used = 0;
            }
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            row.addView(holder.itemView, new LayoutParams(0,
                    params != null ? params.height : LayoutParams.WRAP_CONTENT, size));
            used += size;
        }
    }

    @SuppressWarnings("unchecked")
    void rebind(int position) {
        if (mAdapter != null && position >= 0 && position < mHolders.size()) {
            mAdapter.onBindViewHolder(mHolders.get(position), position);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecycler;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (mRecycler != null) {
                mRecycler.rebuild();
            }
        }

        public final void notifyItemChanged(int position) {
            if (mRecycler != null) {
                mRecycler.rebind(position);
            }
        }
    }
}
