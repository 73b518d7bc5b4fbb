// Stand-in for haibin CalendarView 3.7.x (com.haibin:calendarview): a month page of six weeks,
// drawn cell by cell through the subclass's onDrawSelected / onDrawScheme / onDrawText.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends BaseView {

    public MonthView(Context context) {
        super(context);
    }

    private int lineCount() {
        return mItems == null ? 0 : mItems.size() / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), lineCount() * mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lineCount() == 0) return;
        mItemWidth = getWidth() / 7;
        onPreviewHook();
        for (int i = 0; i < lineCount(); i++) {
            for (int j = 0; j < 7; j++) {
                drawCell(canvas, i * 7 + j, j * mItemWidth, i * mItemHeight);
            }
        }
    }

    @Override
    int indexAt(float x, float y) {
        if (mItemWidth == 0 || mItemHeight == 0) return -1;
        int col = (int) (x / mItemWidth), row = (int) (y / mItemHeight);
        if (col < 0 || col > 6 || row < 0 || row >= lineCount()) return -1;
        return row * 7 + col;
    }

    @Override
    final boolean onDrawSelectedCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return onDrawSelected(canvas, calendar, x, y, hasScheme);
    }

    @Override
    final void onDrawSchemeCell(Canvas canvas, Calendar calendar, int x, int y) {
        onDrawScheme(canvas, calendar, x, y);
    }

    @Override
    final void onDrawTextCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
    }

    /** @return true to draw the scheme (onDrawScheme) over the selected day as well */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
