/*
 * Places its visible children left to right and starts a new row when the next child would pass
 * the width. onMeasure and onLayout use the same wrap rule, so children land where their size was
 * counted. It also tracks one selected child by index and sets each child's selected state so that
 * only that one is selected.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, wrapping when a row is full, and marks one of them selected.
 */
public class BDPFlowLayout extends ViewGroup {

    /**
     * Index of the selected child, or -1 when none is selected.
     */
    private int selectIndex = -1;

    public BDPFlowLayout(Context context) {
        super(context);
    }

    public BDPFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Selects this child; the others lose the mark. */
    public void setViewClickBg(View view) {
        // A view that is not a child gives index -1, which clears every child's mark.
        setViewClickBg(indexOfChild(view));
    }

    public void setViewClickBg(int index) {
        selectIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Reset after the children are gone, since the old index would point at nothing.
        selectIndex = -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit, every child fits on one row.
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 check puts a child wider than the row on a row of its own instead of
            // leaving an empty row. For example, with width 100 and children 40, 50 and 30: 40 +
            // 50 = 90 fits, but 90 + 30 = 120 wraps, so the second row starts with the 30.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The width is the widest row (90 in that example). The height is the rows above plus the
        // last row's height. resolveSize then fits both to the parent's spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width with no padding or margins, and must wrap exactly as onMeasure
        // does.
        int maxWidth = r - l;
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
