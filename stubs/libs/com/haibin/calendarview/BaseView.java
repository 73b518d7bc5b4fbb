// Stand-in for haibin CalendarView 3.7.x (com.haibin:calendarview): what month and week views
// share: the paints and sizes their subclasses draw with, the days shown and the tap on a day.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

public abstract class BaseView extends View {

    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurMonthLunarTextPaint = new Paint();
    protected Paint mSelectedLunarTextPaint = new Paint();
    protected Paint mOtherMonthLunarTextPaint = new Paint();
    protected Paint mSchemeLunarTextPaint = new Paint();
    protected Paint mSchemePaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();

    protected int mItemHeight;
    protected int mItemWidth;
    protected float mTextBaseLine;

    CalendarView mCalendarView;
    List<Calendar> mItems;
    /** index of the selected day in mItems, -1 when it is not shown here */
    int mCurrentItem = -1;

    private float mDownX, mDownY;
    private final int mTouchSlop;

    public BaseView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float day = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        float lunar = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        text(mCurMonthTextPaint, 0xFF333333, day, true);
        text(mOtherMonthTextPaint, 0xFFE1E1E1, day, true);
        text(mSchemeTextPaint, 0xFF333333, day, true);
        text(mSelectTextPaint, 0xFF111111, day, true);
        text(mCurMonthLunarTextPaint, 0xFF999999, lunar, false);
        text(mOtherMonthLunarTextPaint, 0xFFE1E1E1, lunar, false);
        text(mSchemeLunarTextPaint, 0xFF999999, lunar, false);
        text(mSelectedLunarTextPaint, 0xFF999999, lunar, false);
        fill(mSchemePaint, 0xFFEEEEEE);
        fill(mSelectedPaint, 0x50CFCFCF);
    }

    private static void text(Paint paint, int color, float size, boolean bold) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setFakeBoldText(bold);
    }

    private static void fill(Paint paint, int color) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setColor(color);
    }

    /** Joins the view to its calendar: the cell height and the day-number baseline in a cell. */
    void setup(CalendarView calendarView, int itemHeight) {
        mCalendarView = calendarView;
        mItemHeight = itemHeight;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
    }

    void setItems(List<Calendar> items, Calendar selected) {
        mItems = items;
        mCurrentItem = items.indexOf(selected);
        requestLayout();
        invalidate();
    }

    /** Called before a pass draws the cells, once mItemWidth and mItemHeight are known. */
    protected void onPreviewHook() {
    }

    /** Draws one day through the subclass's hooks, the way the library does. */
    final void drawCell(android.graphics.Canvas canvas, int index, int x, int y) {
        Calendar calendar = mItems.get(index);
        calendar.setBounds(x, y, mItemWidth, mItemHeight);
        boolean isSelected = index == mCurrentItem;
        boolean hasScheme = calendar.hasScheme();
        if (hasScheme) {
            boolean drawScheme = !isSelected || onDrawSelectedCell(canvas, calendar, x, y, true);
            if (drawScheme) {
                // Without a scheme colour of its own, the day falls back to a fixed light grey
                // here, while the library uses the scheme theme colour set on the CalendarView.
                mSchemePaint.setColor(calendar.getSchemeColor() != 0 ? calendar.getSchemeColor() : Color.LTGRAY);
                onDrawSchemeCell(canvas, calendar, x, y);
            }
        } else if (isSelected) {
            onDrawSelectedCell(canvas, calendar, x, y, false);
        }
        onDrawTextCell(canvas, calendar, x, y, hasScheme, isSelected);
    }

    abstract boolean onDrawSelectedCell(android.graphics.Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    abstract void onDrawSchemeCell(android.graphics.Canvas canvas, Calendar calendar, int x, int y);

    abstract void onDrawTextCell(android.graphics.Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** index in mItems of the day under the point, -1 for none */
    abstract int indexAt(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    performClick();
                    int index = indexAt(event.getX(), event.getY());
                    if (index >= 0 && mItems != null && index < mItems.size() && mCalendarView != null) {
                        mCalendarView.onCalendarClick(this, mItems.get(index));
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
