/*
 * Groups the banner lists by slot; each list may be null.
 */
package com.brireno.oneapp.net.data

data class BannerResponse(var APP_HP_BANNER: List<BannerBean>?, var APP_HP_BOTTOM: List<BannerBean>?, var APP_HP_QD: List<BannerBean>?, var APP_HP_RH: List<BannerBean>?, var bannerId: Int)
