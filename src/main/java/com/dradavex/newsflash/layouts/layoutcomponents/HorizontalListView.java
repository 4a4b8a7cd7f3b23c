/*
 * Lays out every adapter item side by side in one row and scrolls the row by dragging. Each layout
 * pass discards all children, asks the adapter for a fresh view per item and places them from x =
 * -scrollPosition. The same pass recomputes maxScrollPosition, which scrollTo clamps against.
 * Touches go to a GestureDetector: drags call scrollTo, and taps find the child under the finger
 * and report its adapter position.
 */
package com.dradavex.newsflash.layouts.layoutcomponents;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right, scrolled by dragging; a tap on an item calls the item click
 * listener. The scroll position is in pixels from the start and is reset by setAdapter.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter = null;
    private int scrollPosition = 0;
    private int maxScrollPosition = 0;
    private final GestureDetector gestures;

    /**
     * Both callbacks only request a layout, because onLayout rebuilds every child from the adapter
     * anyway.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true for it, so the view keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging left by 20 px gives
                // +20 and reveals later items.
                scrollTo(scrollPosition + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // The left edge is inclusive and the right exclusive, so a tap on the border
                    // between two items goes to the right-hand one; child index i equals the
                    // adapter position because onLayout appends children in adapter order.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // maxScrollPosition keeps the old adapter's value until the requested layout recomputes
        // it.
        scrollPosition = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public int getCurrentScrollPosition() {
        return scrollPosition;
    }

    public void scrollTo(int position) {
        // Clamps to the range 0 to maxScrollPosition from the last layout: with a maximum of 100,
        // scrollTo(140) gives 100 and scrollTo(-30) gives 0.
        scrollPosition = Math.max(0, Math.min(position, maxScrollPosition));
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        int x = -scrollPosition;
        for (int i = 0; i < adapter.getCount(); i++) {
            // No view is reused: convertView is always null, and every item, visible or not, gets
            // a new view on every layout.
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams() != null ? child.getLayoutParams() : generateDefaultLayoutParams();
            // With preventRequestLayout true, adding the child does not request a layout while
            // this one is running.
            addViewInLayout(child, -1, params, true);
            // A positive width is used exactly; MATCH_PARENT, WRAP_CONTENT or 0 let the child
            // choose its own width, while the height is forced to the list's height.
            int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        // This is the total content width minus the view width: three 200 px items in a 500 px
        // view give 600 - 500 = 100 whatever the current scroll, because x started at
        // -scrollPosition.
        maxScrollPosition = Math.max(0, x + scrollPosition - (right - left));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
