/*
 * One banner entry; url, extFile and infoAndVersionVo are nullable, adType defaults to 0.
 */
package com.brireno.oneapp.net.data

data class BannerBean(var title: String, var image: String, var url: String?, var appType: Int, var bannerType: String, var extFile: String?, var adType: Int = 0, var infoAndVersionVo: AppItem?)
