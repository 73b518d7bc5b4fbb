/*
 * Shows a modal loading dialog with an animated GIF and an optional caption, starting the
 * animation on show and stopping it on dismiss.
 */
package com.brireno.modulebase.view.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.brireno.modulebase.R
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class LoadingDialog constructor(
    val activity: Activity,
    val title: String? = null,
    theme: Int = R.style.common_dialog
) :
    Dialog(activity, theme) {

    var gifDrawable: GifDrawable? = null
    override fun dismiss() {
        super.dismiss()
        gifDrawable?.stop()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_loading_layout)
        setCanceledOnTouchOutside(false)
        // A null or empty title leaves the layout's default caption.
        if (!(title == null || title.isEmpty())) {
            val tv = findViewById<TextView>(R.id.loadTv)
            tv.text = title
        }
        // The cast throws if the view's drawable is not a GifDrawable. onCreate runs inside the
        // first super.show(), so gifDrawable is null before then and is set by the time show()
        // starts it.
        val drawable = findViewById<GifImageView>(R.id.loadIv).drawable as GifDrawable
        gifDrawable = drawable
    }

    override fun show() {
        super.show()
        gifDrawable?.start()
    }
}
