// Stand-in for haibin CalendarView 3.7.x (com.haibin:calendarview): a one-week row, drawn cell by
// cell through the subclass's onDrawSelected / onDrawScheme / onDrawText.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mItems == null ? 0 : mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems == null || mItems.isEmpty()) return;
        mItemWidth = getWidth() / 7;
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            drawCell(canvas, i, i * mItemWidth, 0);
        }
    }

    @Override
    int indexAt(float x, float y) {
        if (mItemWidth == 0) return -1;
        int col = (int) (x / mItemWidth);
        return col < 0 || col > 6 ? -1 : col;
    }

    @Override
    final boolean onDrawSelectedCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return onDrawSelected(canvas, calendar, x, hasScheme);
    }

    @Override
    final void onDrawSchemeCell(Canvas canvas, Calendar calendar, int x, int y) {
        onDrawScheme(canvas, calendar, x);
    }

    @Override
    final void onDrawTextCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        onDrawText(canvas, calendar, x, hasScheme, isSelected);
    }

    /** @return true to draw the scheme (onDrawScheme) over the selected day as well */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
