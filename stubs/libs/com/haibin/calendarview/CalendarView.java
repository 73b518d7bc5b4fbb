// Stand-in for haibin CalendarView 3.7.x (com.haibin:calendarview) with the getMonthDatas /
// getWeekDatas and getmWeekBar members the project's copy had: a weekday bar over a month page
// (six weeks) or, once its CalendarLayout shrinks it, a week row. The page is drawn by the
// MonthView / WeekView subclass named by the layout's app:month_view / app:week_view (or
// setWeekView); taps select a day, swipes and scrollTo* move the page, and the listeners hear of it.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {

    private final int mItemHeight;
    private final WeekBar mWeekBar;
    private MonthView mMonthView;
    private WeekView mWeekView;
    private boolean mWeekMode;

    private final Calendar mCurrentDay;
    private Calendar mSelectedCalendar;
    private List<Calendar> mMonthItems;
    private List<Calendar> mWeekItems;
    private Calendar mMinRange;
    private Calendar mMaxRange;
    private Map<String, Calendar> mSchemeDatesMap;

    private OnCalendarSelectListener mCalendarSelectListener;
    private OnMonthChangeListener mMonthChangeListener;
    private OnYearChangeListener mYearChangeListener;
    private OnWeekChangeListener mWeekChangeListener;

    private final int mTouchSlop;
    private float mDownX, mDownY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = attr(context, attrs, "calendar_height");
        mItemHeight = a.getDimensionPixelSize(0, dp(56));
        a.recycle();
        a = attr(context, attrs, "month_view");
        String monthView = a.getString(0);
        a.recycle();
        a = attr(context, attrs, "week_view");
        String weekView = a.getString(0);
        a.recycle();

        mWeekBar = new WeekBar(context);
        addView(mWeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        View line = new View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        java.util.Calendar now = java.util.Calendar.getInstance();
        mCurrentDay = new Calendar();
        mCurrentDay.setYear(now.get(java.util.Calendar.YEAR));
        mCurrentDay.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        mCurrentDay.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        mCurrentDay.setCurrentDay(true);
        mMinRange = date(1971, 1, 1);
        mMaxRange = date(2055, 12, 31);
        mSelectedCalendar = mCurrentDay;

        // Without app:month_view no month page is added at all, while the library falls back to
        // its default month view; the same holds for the week row below.
        if (!TextUtils.isEmpty(monthView)) {
            mMonthView = (MonthView) newView(forName(monthView));
            addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (!TextUtils.isEmpty(weekView)) {
            mWeekView = (WeekView) newView(forName(weekView));
            addView(mWeekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setWeekMode(false);
        refresh();
    }

    /** The value of one attribute of this library, looked up by name in the app's resources. */
    static TypedArray attr(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return context.obtainStyledAttributes(attrs, new int[]{id});
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private BaseView newView(Class<?> cls) {
        try {
            BaseView view = (BaseView) cls.getConstructor(Context.class).newInstance(getContext());
            view.setup(this, mItemHeight);
            return view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getCurYear() {
        return mCurrentDay.getYear();
    }

    public int getCurMonth() {
        return mCurrentDay.getMonth();
    }

    public int getCurDay() {
        return mCurrentDay.getDay();
    }

    public WeekBar getmWeekBar() {
        return mWeekBar;
    }

    /** Draws the week row with another WeekView subclass. */
    public void setWeekView(Class<?> cls) {
        WeekView view = (WeekView) newView(cls);
        int index = mWeekView == null ? getChildCount() : indexOfChild(mWeekView);
        if (mWeekView != null) removeView(mWeekView);
        mWeekView = view;
        addView(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setWeekMode(mWeekMode);
        refresh();
    }

    public void setWeeColor(int weekBackground, int weekTextColor) {
        mWeekBar.setBackgroundColor(weekBackground);
        mWeekBar.setTextColor(weekTextColor);
    }

    /** Marks days: each value's scheme and schemeColor go to the day whose toString() is its key. */
    public final void setSchemeDate(Map<String, Calendar> schemeDates) {
        mSchemeDatesMap = schemeDates;
        refresh();
    }

    /** Only days from the minimum to the maximum day can be selected and paged to. */
    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        mMinRange = date(minYear, minYearMonth, minYearDay);
        mMaxRange = date(maxYear, maxYearMonth, maxYearDay);
        if (!isInRange(mSelectedCalendar)) mSelectedCalendar = mMinRange;
        refresh();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mCalendarSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearChangeListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        mWeekChangeListener = listener;
    }

    public void scrollToCalendar(int year, int month, int day) {
        scrollToCalendar(year, month, day, false);
    }

    /**
     * smoothScroll is ignored and the page changes at once, while the library can animate its
     * pager to the new page; scrollToNext and scrollToPre ignore it the same way.
     */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        if (month < 1 || month > 12 || day < 1 || day > daysInMonth(year, month)) return;
        Calendar calendar = date(year, month, day);
        if (!isInRange(calendar)) return;
        select(calendar, false);
    }

    public void scrollToCurrent() {
        if (isInRange(mCurrentDay)) select(mCurrentDay, false);
    }

    public void scrollToNext() {
        scrollToNext(false);
    }

    public void scrollToNext(boolean smoothScroll) {
        page(1);
    }

    public void scrollToPre() {
        scrollToPre(false);
    }

    public void scrollToPre(boolean smoothScroll) {
        page(-1);
    }

    /** The days of the month page of year / month (1-12): six weeks from the Sunday on or before the 1st. */
    public List<Calendar> getMonthDatas(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // Weeks always start on Sunday here, both on the month page and in getWeekDatas; the
        // library lets its week-start setting move the first column to Monday or Saturday.
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            Calendar item = item(c);
            item.setCurrentMonth(item.getYear() == year && item.getMonth() == month);
            items.add(item);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return items;
    }

    /** The seven days, Sunday first, of the week holding year / month (0-11, as java.util.Calendar) / day. */
    public List<Calendar> getWeekDatas(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Calendar item = item(c);
            item.setCurrentMonth(true);
            items.add(item);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return items;
    }

    protected final boolean isInRange(Calendar calendar) {
        return calendar.compareTo(mMinRange) >= 0 && calendar.compareTo(mMaxRange) <= 0;
    }

    boolean isWeekMode() {
        return mWeekMode;
    }

    /** Shows the week row of the selected day (true) or its month page (false). */
    void setWeekMode(boolean weekMode) {
        mWeekMode = weekMode;
        if (mMonthView != null) mMonthView.setVisibility(weekMode ? GONE : VISIBLE);
        if (mWeekView != null) mWeekView.setVisibility(weekMode ? VISIBLE : GONE);
    }

    private Calendar date(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /** The day a cell shows: today or not, its lunar text and its scheme. */
    private Calendar item(java.util.Calendar c) {
        Calendar item = date(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
        item.setCurrentDay(item.equals(mCurrentDay));
        LunarCalendar.setupLunarCalendar(item);
        Calendar scheme = mSchemeDatesMap == null ? null : mSchemeDatesMap.get(item.toString());
        if (scheme != null) {
            item.setScheme(TextUtils.isEmpty(scheme.getScheme()) ? "记" : scheme.getScheme());
            item.setSchemeColor(scheme.getSchemeColor());
        }
        return item;
    }

    private static int daysInMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Rebuilds the month page and the week row around the selected day. */
    private void refresh() {
        Calendar s = mSelectedCalendar;
        mMonthItems = getMonthDatas(s.getYear(), s.getMonth());
        mWeekItems = getWeekDatas(s.getYear(), s.getMonth() - 1, s.getDay());
        if (mMonthView != null) mMonthView.setItems(mMonthItems, s);
        if (mWeekView != null) mWeekView.setItems(mWeekItems, s);
    }

    /** Selects a day, moves the pages to it and tells the listeners. */
    private void select(Calendar target, boolean isClick) {
        Calendar old = mSelectedCalendar;
        Calendar oldWeekStart = mWeekItems.get(0);
        mSelectedCalendar = date(target.getYear(), target.getMonth(), target.getDay());
        refresh();
        Calendar s = mSelectedCalendar;
        if (old.getYear() != s.getYear() || old.getMonth() != s.getMonth()) {
            if (old.getYear() != s.getYear() && mYearChangeListener != null) mYearChangeListener.onYearChange(s.getYear());
            if (mMonthChangeListener != null) mMonthChangeListener.onMonthChange(s.getYear(), s.getMonth());
        }
        if (mCalendarSelectListener != null) {
            List<Calendar> shown = mWeekMode ? mWeekItems : mMonthItems;
            mCalendarSelectListener.onCalendarSelect(shown.get(shown.indexOf(s)), isClick, mWeekMode ? mWeekView : mMonthView);
        }
        if (mWeekMode && !oldWeekStart.equals(mWeekItems.get(0)) && mWeekChangeListener != null) {
            mWeekChangeListener.onWeekChange(mWeekItems);
        }
    }

    /**
     * One page on (step 1) or back (-1): on a month page today or else the 1st is selected, on a
     * week row today or else the same weekday; pages wholly out of range are not reached.
     */
    private void page(int step) {
        Calendar target;
        if (mWeekMode) {
            Calendar first = mWeekItems.get(0);
            List<Calendar> week = getWeekDatas(first.getYear(), first.getMonth() - 1, first.getDay() + 7 * step);
            if (step > 0 ? week.get(0).compareTo(mMaxRange) > 0 : week.get(6).compareTo(mMinRange) < 0) return;
            target = week.contains(mCurrentDay) ? mCurrentDay : week.get(mWeekItems.indexOf(mSelectedCalendar));
        } else {
            int month = mSelectedCalendar.getYear() * 12 + mSelectedCalendar.getMonth() - 1 + step;
            int year = month / 12;
            month = month % 12 + 1;
            if (step > 0 ? date(year, month, 1).compareTo(mMaxRange) > 0
                    : date(year, month, daysInMonth(year, month)).compareTo(mMinRange) < 0) return;
            target = mCurrentDay.getYear() == year && mCurrentDay.getMonth() == month ? mCurrentDay : date(year, month, 1);
        }
        if (target.compareTo(mMinRange) < 0) target = mMinRange;
        if (target.compareTo(mMaxRange) > 0) target = mMaxRange;
        select(target, false);
    }

    /** A tap on a day of the month page or the week row. */
    void onCalendarClick(BaseView view, Calendar calendar) {
        if (!isInRange(calendar)) {
            if (mCalendarSelectListener != null) mCalendarSelectListener.onCalendarOutOfRange(calendar);
            return;
        }
        select(calendar, true);
    }

    /** A sideways swipe pages on or back. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
            return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - mDownX;
            // A swipe pages only when the finger is lifted, with no page following the finger,
            // while the library's pager drags along and settles with an animation.
            if (dx < -mTouchSlop) scrollToNext();
            else if (dx > mTouchSlop) scrollToPre();
        }
        return true;
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        /** @param view the month or week view showing the day */
        void onCalendarSelect(Calendar calendar, boolean isClick, View view);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }
}
