/*
 * Declares the ARouter provider contract for opening the travel home, detail and list screens from
 * a Context.
 */
package com.brireno.modulerouter.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface TravelProvider : IProvider {
    fun openTravelHome(context: Context)
    fun openTravelDetail(context: Context, id: String, isHot: Boolean)
    fun openTravelList(context: Context, from: String)
}
