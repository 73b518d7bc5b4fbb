/*
 * Base layout for resource panels: a subclass names a layout that is inflated as the single child
 * and may hand in people for a popup. Each down starts a 900 ms timer, and a move beyond half the
 * system touch slop, an up or a cancel sets moved so the timer shows nothing. If the timer fires
 * first, a share card popup opens for the first person. Once the timer has fired, the following up
 * is swallowed so children get no click. Disposables added through addDisposable are disposed when
 * the view leaves the window.
 */
package com.brireno.modulecommand.ui.resource.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulecommand.dialog.ShareCardPopup
import com.brireno.modulecommand.net.data.ResourcePerson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.math.abs

abstract class ResourceView : LinearLayout {

  protected var listener: ActivityListener? = null

  private var touchSlop = 0
  /**
   * Set whenever the timer fires, whether or not the popup showed, and reset on the next down.
   */
  private var longPressed = false
  /**
   * Blocks the popup; the timer also sets it after showing the popup so it cannot open twice.
   */
  private var moved = false
  //触屏的X轴
  private var downX = 0f
  //触屏的Y轴
  private var downY = 0f
  //是不是处于触屏模式，处于触屏模式下长按才会弹出个人信息弹窗
  private var touchMode = true

  /**
   * 消息合集，负责Disposable的dispose时机
   */
  private val compositeDisposableLazy: Lazy<CompositeDisposable> =
      lazy(CompositeDisposableFactory)
  /**
   * showPersonDialog reads only the first entry; an empty list gives the popup a null person.
   */
  private val resourceUsers:MutableList<ResourcePerson> = mutableListOf()
  var mResourceCode:String = "" //资源code
  var orgCode:String = ""
  var orgId:String = ""

  constructor(context: Context) : super(context) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    initView()
  }

  private fun initView(){
    val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    this.touchSlop = touchSlop/2//提高精度，这个值只影响长按判断

    // attachToRoot is false, so the inflated view is returned and then added here explicitly.
    addView(LayoutInflater.from(context).inflate(getLayoutID(), this, false))

    //长按弹人员弹窗需要任务权限
    if (!FeaturesUtils.hasPermission(FeaturesEnum.Task)){
      touchMode = false
    }
  }

  /**
   * 开始长按
   */
  private fun startLongPressTimer() {
    // Runs 900 ms after a down; longPressed is always set, but the popup shows only if nothing set
    // moved first. The timer of an earlier press is dropped first.
    removeCallbacks(longPressTimer)
    postDelayed(longPressTimer, 900L)
  }

  private val longPressTimer = Runnable {
    longPressed = true
    if(touchMode && !moved){
      moved = true
      showPersonDialog(this)
    }
  }

  /**
   * 显示人员弹窗
   */
  private fun showPersonDialog(anchorView:View){
    var resourcePerson:ResourcePerson? = null
    if (resourceUsers.isNotEmpty()){
      resourcePerson = resourceUsers.get(0)
    }
    ShareCardPopup(context,resourcePerson).showAtCenter(anchorView)
  }

  /**
   * 触摸事件先走的是ViewGroup的dispatchTouchEvent
   */
  override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
    // Without touch mode the view acts as a plain LinearLayout: no timer and no swallowed up.
    if(!touchMode){
      return super.dispatchTouchEvent(ev)
    }
    ev?.apply {
      when (action) {
        MotionEvent.ACTION_DOWN -> {
          downX = this.x
          downY = this.y

          moved = false
          longPressed = false
          startLongPressTimer()
        }
        MotionEvent.ACTION_MOVE -> if (abs(x - downX) > touchSlop || abs(y - downY) > touchSlop) {
            moved = true
          }
        // A timer still pending after release finds moved set and opens no popup.
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE-> {
          moved = true
          if (longPressed) {
            //长按没松手的时候不要去调用点击之类的事件
            return true
          }
        }
      }

      val result = super.dispatchTouchEvent(ev)
      // 子视图没有处理按下事件时也消费掉，保证能收到后续事件
      if (ev.action == MotionEvent.ACTION_DOWN && !result) {
        return true
      }
      return result
    }

    // Reached only when ev is null.
    return super.dispatchTouchEvent(ev)
  }

  fun addDisposable(disposable: Disposable?) {
    disposable?.let {
      // The composite is created on the first add.
      compositeDisposableLazy.value.add(it)
    }
  }

  private object CompositeDisposableFactory : Function0<CompositeDisposable> {
    override fun invoke(): CompositeDisposable {
      return CompositeDisposable()
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    disposeSubscriptions()
  }

  /**
   * 取消注册的所有事件
   */
  private fun disposeSubscriptions() {
    // Reading value creates the composite if nothing was added; after this, CompositeDisposable
    // disposes any newly added disposable at once.
    if (!compositeDisposableLazy.value.isDisposed) {
      compositeDisposableLazy.value.dispose()
    }
  }

  interface ActivityListener{
    fun onDataReceived(bundle: Bundle)
  }

  fun setActivityListener(listener: ActivityListener){
    this.listener = listener
  }

  fun setTouchMode(touchMode: Boolean){
    this.touchMode = touchMode
  }

  fun setResourceUsers(resourceUsers:List<ResourcePerson>){
    // Replaces the contents rather than appending.
    this.resourceUsers.clear()
    if(resourceUsers.isNotEmpty()){
      this.resourceUsers.addAll(resourceUsers)
    }
  }

  /**
   * Called from initView during construction, before subclass property initializers run, so the
   * override must return a value that does not depend on them.
   */
  abstract fun getLayoutID():Int
}
