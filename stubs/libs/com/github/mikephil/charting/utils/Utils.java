// Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting), which the registry does not serve:
// Utils, dp-to-pixel conversion and the library's number formatting (thousands separated by '.',
// decimals by ',').
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {

    /** Converts dp to pixels with the display's density. */
    public static float convertDpToPixel(float dp) {
        // Always uses the system display density, while the library scales by the metrics that
        // Utils.init stored and returns dp unchanged until that call has been made.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Formats the number with digitCount decimals (rounded half up), ',' as the decimal mark and,
     * if separateThousands, '.' between groups of three digits: 12345.6f with 0 digits gives "12.346".
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        if (number == 0) {
            return "0";
        }
        long scaled = Math.round(Math.abs((double) number) * Math.pow(10, digitCount));
        boolean negative = number < 0 && scaled != 0;
        String digits = Long.toString(scaled);
        while (digits.length() <= digitCount) {
            digits = "0" + digits;
        }
        String whole = digits.substring(0, digits.length() - digitCount);
        String fraction = digits.substring(digits.length() - digitCount);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < whole.length(); i++) {
            if (separateThousands && i > 0 && (whole.length() - i) % 3 == 0) {
                out.append('.');
            }
            out.append(whole.charAt(i));
        }
        if (digitCount > 0) {
            out.append(',').append(fraction);
        }
        return negative ? "-" + out : out.toString();
    }
}
