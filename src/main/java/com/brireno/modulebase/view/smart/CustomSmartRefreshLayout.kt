/*
 * SmartRefreshLayout that installs the custom GIF header and footer during construction. It also
 * gives callers one method to end either a refresh or a load-more.
 */
package com.brireno.modulebase.view.smart

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CustomSmartRefreshLayout : SmartRefreshLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setHeaderAndFoot()
    }

    fun finishLoadMoreOrRefresh(type: Int, hasMoreData: Boolean) {
        // Type 1 ends a refresh; any other value, such as 0 or 2, ends a load-more.
        if (type == 1) {
            finishRefresh()
        } else {
            finishLoadMore()
        }
        // This method only ever turns load-more off; after a later refresh that has more data, a
        // caller must turn it back on itself.
        if (!hasMoreData) setEnableLoadMore(false)
    }

    /** 设置刷新样式 */
    fun setHeaderAndFoot(headerView: CustomHeaderView? = null, footView: CustomFootView? = null) {
        // A null argument creates a fresh default view with this layout's context; each call
        // replaces the current header and footer.
        setRefreshHeader(if (headerView == null) CustomHeaderView(context) else headerView)
        setRefreshFooter(if (footView == null) CustomFootView(context) else footView)
    }
}
