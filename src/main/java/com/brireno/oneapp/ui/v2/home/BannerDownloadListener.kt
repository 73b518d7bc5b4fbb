/*
 * Handles a finished banner download: on success the file goes through utils.replaceFile with
 * fileName; failures are ignored.
 */
package com.brireno.oneapp.ui.v2.home

import com.liulishuo.okdownload.DownloadTask
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.down.DownListener
import com.brireno.modulebase.utils.down.DownLoadUtils
import com.brireno.oneapp.net.data.BannerBean

class BannerDownloadListener internal constructor(private val utils: DownLoadUtils, private val fileName: String, private val bean: BannerBean) : DownListener {
    override fun onSuccess(task: DownloadTask) {
        val file = utils.replaceFile(task, fileName, "PICTURES")
        // Both keys change only for a non-null file, so otherwise the earlier pair stays; a null
        // extFile is saved as an empty string.
        if (file != null) {
            SharePreHelper.getInstance().setTextData("_ad_path", file.path)
            SharePreHelper.getInstance().setTextData("_ad_url", bean.extFile ?: "")
        }
    }

    override fun onFailed(task: DownloadTask) {}
}
