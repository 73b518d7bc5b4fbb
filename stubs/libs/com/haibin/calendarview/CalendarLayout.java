// Stand-in for haibin CalendarView 3.7.x (com.haibin:calendarview): the column holding a
// CalendarView and the content under it. Dragging up shrinks the calendar to its week row,
// dragging down while the content is scrolled to its top expands it to the month page.
// Attributes: app:default_status (expand | shrink), app:calendar_show_mode
// (both_month_week_view | only_week_view | only_month_view).
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    private static final int STATUS_SHRINK = 1;
    private static final int MODE_BOTH = 0, MODE_ONLY_WEEK = 1;

    private final int mDefaultStatus;
    private final int mShowMode;
    private final int mTouchSlop;
    private CalendarView mCalendarView;
    private View mContentView;
    private float mDownX, mDownY;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = CalendarView.attr(context, attrs, "default_status");
        mDefaultStatus = a.getInt(0, 0);
        a.recycle();
        a = CalendarView.attr(context, attrs, "calendar_show_mode");
        mShowMode = a.getInt(0, MODE_BOTH);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CalendarView) {
                mCalendarView = (CalendarView) getChildAt(i);
                // The content is simply the next child here; the library finds it by the id given
                // in app:calendar_content_view.
                mContentView = i + 1 < getChildCount() ? getChildAt(i + 1) : null;
                break;
            }
        }
        if (mCalendarView != null) {
            mCalendarView.setWeekMode(mShowMode == MODE_ONLY_WEEK
                    || mShowMode == MODE_BOTH && mDefaultStatus == STATUS_SHRINK);
        }
    }

    /** Whether the content under the calendar is scrolled to its top. */
    protected boolean isScrollTop() {
        return mContentView == null || !mContentView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCalendarView == null || mShowMode != MODE_BOTH) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
            if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) return false;
            // The mode flips at once once the drag passes the slop, while the library moves the
            // calendar with the finger and animates it open or shut.
            if (dy < 0 && !mCalendarView.isWeekMode()) {
                mCalendarView.setWeekMode(true);
                return true;
            }
            if (dy > 0 && mCalendarView.isWeekMode() && isScrollTop()) {
                mCalendarView.setWeekMode(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
