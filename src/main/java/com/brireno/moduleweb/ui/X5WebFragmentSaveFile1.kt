/*
 * Turns a boolean delivered to this Consumer into a file save for the JS bridge. On true it
 * downloads the URL through ImageSaver; on false it reports failure at once. Every outcome goes to
 * the fragment callback stored under CODE_SAVE_FILE, with "0" for success and "1" for failure. The
 * entry is removed after it reports, so it fires at most once per registration.
 */
package com.brireno.moduleweb.ui

import app.image.download.ImageSaver
import com.brireno.modulebase.utils.L
import com.tencent.smtt.sdk.URLUtil
import io.reactivex.functions.Consumer

internal class X5WebFragmentSaveFile1<T>  constructor(private val fragment: X5WebFragment, private val url: String): Consumer<Boolean> {
    override fun accept(it: Boolean) {
        if (it) {
            var filename = URLUtil.guessFileName(url, null, null)
            // Falls back to a millisecond-timestamp name ending in .png when no name can be
            // guessed from the URL.
            if (filename == null)
                filename = "${System.currentTimeMillis()}.png"
            L.i("filename:$filename")
            ImageSaver.downloadImage(
                fragment.requireContext(),
                url, filename, object : ImageSaver.DownloadCallback {
                    // Both download outcomes and the false branch skip reporting if no callback is
                    // registered under CODE_SAVE_FILE.
                    override fun onError() {
                        if (fragment.mCallBackFunction.containsKey(fragment.CODE_SAVE_FILE)) {
                            fragment.mCallBackFunction[fragment.CODE_SAVE_FILE]!!.onCallBack(
                                "1"
                            )
                            fragment.mCallBackFunction.remove(fragment.CODE_SAVE_FILE)
                        }
                    }

                    override fun onFinished(path: String) {
                        if (fragment.mCallBackFunction.containsKey(fragment.CODE_SAVE_FILE)) {
                            fragment.mCallBackFunction[fragment.CODE_SAVE_FILE]!!.onCallBack("0")
                            fragment.mCallBackFunction.remove(fragment.CODE_SAVE_FILE)
                        }
                    }
                })
        } else {
            if (fragment.mCallBackFunction.containsKey(fragment.CODE_SAVE_FILE)) {
                fragment.mCallBackFunction[fragment.CODE_SAVE_FILE]!!.onCallBack("1")
                fragment.mCallBackFunction.remove(fragment.CODE_SAVE_FILE)
            }
        }
    }
}
