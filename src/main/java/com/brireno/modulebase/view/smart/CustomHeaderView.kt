/*
 * Pull-to-refresh header for SmartRefreshLayout that shows a GIF. The constructor inflates a
 * layout that must contain loadIv holding a GifDrawable. The GIF restarts when the pull passes the
 * release point and again after release. This way the animation runs from its first frame as
 * refreshing starts. onFinish stops it and returns a 500 ms delay before the header springs back.
 */
package com.brireno.modulebase.view.smart

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.brireno.modulebase.R
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.internal.InternalAbstract
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class CustomHeaderView : InternalAbstract, RefreshHeader {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private lateinit var loadIv: GifImageView
    private var gifDrawable: GifDrawable? = null
    /**
     * A null id uses the default refresh layout; views are attached to this header, so loadIv is
     * found among them.
     */
    fun initView(integer: Int? = null) {
        LayoutInflater.from(context).inflate(integer
                ?: R.layout.common_custom_refresh, this).run {
            loadIv = findViewById(R.id.loadIv)
            // Throws if the drawable is not a GifDrawable.
            gifDrawable = loadIv.drawable as GifDrawable
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        super.onFinish(refreshLayout, success)
        // Called after super so the library finishes its own handling before the animation freezes
        // on its current frame.
        gifDrawable?.stop()
        return 500//延迟500毫秒之后再弹回
    }

    /**
     * The drawable's reset is called both when the pull passes the release point and after release.
     */
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            RefreshState.ReleaseToRefresh -> {
                gifDrawable?.reset()
            }
            RefreshState.RefreshReleased -> {
                gifDrawable?.reset()
            }
            else -> {
            }
        }
        super.onStateChanged(refreshLayout, oldState, newState)
    }
}
