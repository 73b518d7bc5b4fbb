// Stand-in for haibin CalendarView 3.7.x (com.haibin:calendarview): the day a calendar cell shows.
package com.haibin.calendarview;

import android.text.TextUtils;

import java.io.Serializable;

public final class Calendar implements Serializable, Comparable<Calendar> {

    private int year;
    /** 1-12 */
    private int month;
    private int day;
    private boolean isCurrentMonth;
    private boolean isCurrentDay;
    /** lunar day, lunar month, festival: the text under the day number */
    private String lunar;
    private String scheme;
    private int schemeColor;
    /** where the cell was last drawn, relative to the month or week view, and its size */
    private int x, y, itemWidth, itemHight;

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public boolean isCurrentMonth() { return isCurrentMonth; }
    public void setCurrentMonth(boolean currentMonth) { this.isCurrentMonth = currentMonth; }
    public boolean isCurrentDay() { return isCurrentDay; }
    public void setCurrentDay(boolean currentDay) { this.isCurrentDay = currentDay; }
    public String getLunar() { return lunar; }
    public void setLunar(String lunar) { this.lunar = lunar; }
    public String getScheme() { return scheme; }
    public void setScheme(String scheme) { this.scheme = scheme; }
    public int getSchemeColor() { return schemeColor; }
    public void setSchemeColor(int schemeColor) { this.schemeColor = schemeColor; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getItemWidth() { return itemWidth; }
    public int getItemHight() { return itemHight; }

    void setBounds(int x, int y, int itemWidth, int itemHight) {
        this.x = x;
        this.y = y;
        this.itemWidth = itemWidth;
        this.itemHight = itemHight;
    }

    public boolean hasScheme() {
        // Only the single scheme text counts here; the library's Calendar also reports a scheme
        // when its list of schemes is not empty, and this stub has no such list.
        return !TextUtils.isEmpty(scheme);
    }

    /** The same day, counted as yyyyMMdd. */
    int toNumber() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public int compareTo(Calendar calendar) {
        return calendar == null ? 1 : Integer.compare(toNumber(), calendar.toNumber());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) return false;
        Calendar c = (Calendar) o;
        return c.year == year && c.month == month && c.day == day;
    }

    @Override
    public int hashCode() {
        return toNumber();
    }

    /** yyyyMMdd: the key of the scheme map handed to CalendarView.setSchemeDate */
    @Override
    public String toString() {
        return year + "" + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);
    }
}
