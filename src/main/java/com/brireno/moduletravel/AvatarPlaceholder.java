/*
 * Copies the expanded and collapsed arrow drawable ids from R into static fields of a
 * non-instantiable holder.
 */
package com.brireno.moduletravel;

import com.brireno.moduletravel.R;

/**
 * Arrows of the project list groups.
 */
public final class AvatarPlaceholder {
    public static final int ic_arrow_expanded = R.drawable.ic_arrow_expanded;
    public static final int ic_arrow_collapsed = R.drawable.ic_arrow_collapsed;

    private AvatarPlaceholder() {
    }
}
