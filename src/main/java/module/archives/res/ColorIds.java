/*
 * Re-exports one R colour id from the business module as a constant.
 */
package module.archives.res;

import com.brireno.modulebusiness.R;

/**
 * Colours of the borrowing form.
 */
public final class ColorIds {
    public static final int disabledText = R.color.disabled_text;

    private ColorIds() {
    }
}
