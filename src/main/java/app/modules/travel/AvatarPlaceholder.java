/*
 * Holds the up and down arrow drawable ids from the travel module's R; no avatar drawable is
 * referenced.
 */
package app.modules.travel;

import com.brireno.moduletravel.R;

/**
 * Drawables of the travel home page.
 */
public final class AvatarPlaceholder {
    public static final int arrowUp = R.drawable.arrow_up;
    public static final int arrowDown = R.drawable.arrow_down;

    private AvatarPlaceholder() {
    }
}
