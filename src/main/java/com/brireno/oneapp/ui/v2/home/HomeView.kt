package com.brireno.oneapp.ui.v2.home

import com.brireno.modulebase.base.mvp.IBaseView
import com.brireno.modulecommand.net.data.HomeHotData2
import com.brireno.moduleprojecttracker.net.data.RankBean
import com.brireno.moduleuser.data.bean.MessageBean
import com.brireno.oneapp.net.data.AppItem
import com.brireno.oneapp.net.data.BannerBean
import com.brireno.oneapp.net.data.OfficialDocument

/**
 * View side of the home screen's MVP pair; each method fills one section.
 */
interface HomeView : IBaseView {
    fun showTodoCounts(
        workOrderTodoCount: Int,
        todoTodoCount: Int,
        reportTodoCount: Int
    )

    fun showStatistics(
        customerSevice: Int,
        contractTodayPreAudit: Int,
        contractTodayFinalAudit: Int,
        batchTodaySupply: Int,
        batchTodayExpire: Int
    )

    fun showFrequentApps(apps: MutableList<AppItem>)
    fun showHotData(data: HomeHotData2?)
    /**
     * Unlike showFrequentApps, every other list method accepts null, so implementations must
     * handle a missing list as well as an empty one. showRanking and showMessages may change the
     * list they are given.
     */
    fun showOfficialDocuments(documents: List<OfficialDocument>?)
    fun showAllApps(apps: List<AppItem>?)
    fun showRanking(rankings: MutableList<RankBean>?)
    fun showMessages(messages: MutableList<MessageBean>?)
    /**
     * Either list may be null without the other being null.
     */
    fun showBanners(sliderImages: List<BannerBean>?, images: List<BannerBean>?)
    fun loadProfileDataSuccess()

    /**
     * Called before the home grid is shown; the host reloads the other tabs' app menus.
     */
    fun showAppProgress()
}
