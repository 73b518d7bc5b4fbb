/*
 * Response callback that discards both success and failure; being open, subclasses can override
 * either method to react.
 */
package com.brireno.oneapp.ui.v2.home

import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModelUnit

open class EmptyResponseCallback internal constructor() : ResponseCallBack<ResponseModelUnit>() {
    override fun success(data: ResponseModelUnit) {}
    override fun failure(code: Int, message: String) {}
}
