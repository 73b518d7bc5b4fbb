// Stand-in for haibin CalendarView 3.7.x (com.haibin:calendarview): the lunar text of a day,
// computed by Android's ICU Chinese calendar.
package com.haibin.calendarview;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;

final class LunarCalendar {

    private static final String[] MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** Gregorian festivals, MMdd → name */
    private static final String[][] GREGORIAN_FESTIVALS = {{"0101", "元旦"}, {"0214", "情人节"},
            {"0308", "妇女节"}, {"0312", "植树节"}, {"0401", "愚人节"}, {"0501", "劳动节"},
            {"0504", "青年节"}, {"0601", "儿童节"}, {"0701", "建党节"}, {"0801", "建军节"},
            {"0910", "教师节"}, {"1001", "国庆节"}, {"1224", "平安夜"}, {"1225", "圣诞节"}};

    /** lunar festivals, lunar MMdd → name */
    private static final String[][] LUNAR_FESTIVALS = {{"0101", "春节"}, {"0115", "元宵"},
            {"0505", "端午"}, {"0707", "七夕"}, {"0815", "中秋"}, {"0909", "重阳"}, {"1208", "腊八"}};

    private LunarCalendar() {
    }

    /**
     * Sets only the display text through setLunar, choosing a Gregorian festival, then a lunar
     * festival or New Year's Eve, then the lunar day. The library's setup also fills the
     * Calendar's leap-month, lunar-date, solar-term and festival fields, and its text can show
     * solar terms, which this stub never produces.
     */
    static void setupLunarCalendar(Calendar calendar) {
        GregorianCalendar gregorian = new GregorianCalendar(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay(), 12, 0);
        ChineseCalendar chinese = new ChineseCalendar(gregorian.getTime());
        int lunarMonth = chinese.get(ChineseCalendar.MONTH) + 1;
        int lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        boolean leap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;

        String text = lunarDay == 1 ? (leap ? "闰" : "") + MONTHS[lunarMonth - 1] : dayText(lunarDay);
        if (!leap) {
            String festival = find(LUNAR_FESTIVALS, lunarMonth, lunarDay);
            if (festival != null) text = festival;
            // the last day of the twelfth month is New Year's Eve
            chinese.add(ChineseCalendar.DAY_OF_MONTH, 1);
            if (lunarMonth == 12 && chinese.get(ChineseCalendar.MONTH) == 0) text = "除夕";
        }
        String gregorianFestival = find(GREGORIAN_FESTIVALS, calendar.getMonth(), calendar.getDay());
        calendar.setLunar(gregorianFestival != null ? gregorianFestival : text);
    }

    private static String dayText(int day) {
        if (day == 10) return "初十";
        if (day == 20) return "二十";
        if (day == 30) return "三十";
        return DAY_TENS[day / 10] + DAY_UNITS[day % 10];
    }

    private static String find(String[][] table, int month, int day) {
        String key = (month < 10 ? "0" + month : "" + month) + (day < 10 ? "0" + day : "" + day);
        for (String[] row : table) {
            if (row[0].equals(key)) return row[1];
        }
        return null;
    }
}
