/*
 * Base layout for map views: a subclass builds its map view, which becomes the only child during
 * construction, and sets the location icon.
 */
package com.brireno.moduleuser.ui.map

import android.content.Context
import android.location.LocationListener
import android.view.View
import android.widget.LinearLayout

/**
 * 地图基类，使用时先调 setlocation
 */
abstract class BaseMap(context: Context) : LinearLayout(context) {

    /**
     * This runs before subclass field initializers, so createView must not rely on them.
     */
    init {
        addView(createView(context))
    }

    abstract fun createView(context: Context): View;

    /**
     * Reading this before setlocation is called throws UninitializedPropertyAccessException.
     */
    lateinit var location: LocationListener;

    fun setlocation(locationListener: LocationListener) {
        location = locationListener
    }

    abstract fun setMapLocaion(iconRes: Int);

}
