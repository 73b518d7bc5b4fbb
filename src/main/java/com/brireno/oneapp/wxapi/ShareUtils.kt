/*
 * Sends WeChat share requests for images and web pages and reports their outcomes through a
 * callback. Each share builds a WXMediaMessage, tags it with a transaction id, picks a scene and
 * sends it through wxApi, then returns the id. dispatchResult later turns a BaseResp into a
 * Message for the handler set by setShareCallback, so callers match results to requests by that
 * id. The api, the handler and the receiver live in the companion object, so all instances share
 * them.
 */
package com.brireno.oneapp.wxapi

import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Toast

import com.bumptech.glide.Glide

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutionException

/**
 * Construction replaces the shared wxApi and replaces the single WxReceiver on the application
 * context.
 */
class ShareUtils(val context: Context) {

  private val thumbSize = 150

  private var job: GlobalScope?

  init {
    wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
    job = GlobalScope
    registerWxReceiver()
  }

  companion object {

    private var handler: Handler? = null
    private var wxReceiver: WxReceiver? = null
    fun getWxApi(): IWXAPI? {
      return wxApi
    }

    private var wxApi: IWXAPI? = null

    /**
     * state is true only for a non-null response whose errCode is ERR_OK; a null response sends a
     * null taskId, which the callback reads as "".
     */
    fun dispatchResult(resp: BaseResp?) {
      if (handler != null) {
        val msg = Message()
        msg.what = 0
        val bundle = Bundle()
        bundle.putString("taskId", resp?.transaction)
        bundle.putBoolean("state", resp != null && resp.errCode == BaseResp.ErrCode.ERR_OK)
        msg.data = bundle
        handler!!.sendMessage(msg)
      }
    }
  }

  fun setShareCallback(share: (Boolean, String) -> Unit) {
    // The Handler binds to the calling thread's Looper, so this must be called on a looper thread,
    // and the callback runs there. Returning false passes the message on to the Handler's own
    // handleMessage.
    handler = Handler {
      if (it.what == 0) {
        val bundle = it.data
        val state = bundle.getBoolean("state", false)
        val taskId = bundle.getString("taskId") ?: ""
        share.invoke(state, taskId)
      }
      false
    }
  }

  fun release() {
    handler = null
  }

  private fun compressToBytes(
    bitmap: Bitmap,
    recycle: Boolean,
    maxKb: Int?
  ): ByteArray {
    val baos = ByteArrayOutputStream()
    var options = 100
    bitmap.compress(Bitmap.CompressFormat.PNG, options, baos)
    // Without maxKb the first PNG encoding is kept. With maxKb, the bitmap is re-encoded as JPEG
    // at quality 100, 90 and so on down to 20. The loop stops once the output length is at most
    // maxKb or quality reaches 10, so there are at most nine retries and the result can still
    // exceed the limit.
    if (maxKb != null) {
      while (baos.toByteArray().size > maxKb
        && options != 10
      ) {
        baos.reset()
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
        options -= 10
      }
    }
    if (recycle) {
      bitmap.recycle()
    }
    val result = baos.toByteArray()
    try {
      baos.close()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return result
  }

  private fun makeTransactionId(type: String?): String {
    return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
  }

  @Throws(InterruptedException::class, ExecutionException::class)
  private fun getBitmap(url: String?): Bitmap? {
    return Glide.with(context).asBitmap().load(url).submit().get()
  }

  private fun parseScene(type: String): Int {
    // "0" selects the timeline, "2" favourites, and any other value, including "1", a chat
    // session.
    var sence = SendMessageToWX.Req.WXSceneSession
    when(type){
      "0" -> sence = SendMessageToWX.Req.WXSceneTimeline
      "2" -> sence = SendMessageToWX.Req.WXSceneFavorite
    }
    return sence
  }

  private fun registerWxReceiver() {
    try {
      val intentFilter = IntentFilter()
      intentFilter.addAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
      // The previous receiver is dropped first, so only one stays registered on the application
      // context. init sets wxApi before this runs, and a NullPointerException is ignored.
      wxReceiver?.let { context.applicationContext.unregisterReceiver(it) }
      val receiver = WxReceiver(wxApi!!, "YOUR_WECHAT_APP_ID")
      wxReceiver = receiver
      context.applicationContext.registerReceiver(receiver, intentFilter)
    } catch (e: NullPointerException) {

    }
  }

  fun shareImage(type: String, urlstr: String?): String {
    val transaction = makeTransactionId("img")
    // The id is returned at once while the blocking Glide download and the send run in GlobalScope
    // off the main thread. Exceptions, including the empty-url one, are only printed.
    job?.launch(CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
      if (urlstr.isNullOrEmpty()) {
        throw Exception("图片地址或者本地地址不能都为空")
      }
      val bitmap = getBitmap(urlstr) ?: return@launch
      val imageObject = WXImageObject(bitmap)
      val msg = WXMediaMessage()
      msg.mediaObject = imageObject
      val thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true)
      // The scaled copy is made before the source is recycled, and compressToBytes then recycles
      // the copy.
      bitmap.recycle()
      msg.thumbData = compressToBytes(thumbBmp, true, null)
      val resp = SendMessageToWX.Req()
      resp.transaction = transaction
      resp.message = msg
      resp.scene = parseScene(type)
      val isSent = wxApi?.sendReq(resp)
      // A null result means there is no api, so only an explicit false shows the toast, which is
      // posted on the main thread.
      if (isSent != null && !isSent) {
        launch(Dispatchers.Main) { Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show() }
      }
    }
    return transaction
  }

  fun shareWebpage(
    type: String,
    bitMap: Bitmap,
    title: String,
    describe: String,
    url : String
  ): String {
    val webpage = WXWebpageObject()
    webpage.webpageUrl = url
    val msg = WXMediaMessage(webpage)
    msg.title = title
    msg.description = describe
    // The caller's bitmap is recycled here, and the id is returned whether or not sendReq
    // succeeds.
    msg.thumbData = compressToBytes(bitMap, true, 32)
    val req = SendMessageToWX.Req()
    val transaction = makeTransactionId("webpage")
    req.transaction = transaction
    req.message = msg
    req.scene = parseScene(type)
    wxApi?.sendReq(req)
    return transaction
  }
}
