// Stand-in for the SwipeDeck card-stack view: shows every view of its adapter as a stack, the first
// item on top (no swiping).
package com.daprlabs.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeDeck extends FrameLayout {
    public SwipeDeck(Context context) {
        this(context, null);
    }

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each later card goes underneath the ones before it.
            addView(adapter.getView(i, null, this), 0);
        }
    }
}
