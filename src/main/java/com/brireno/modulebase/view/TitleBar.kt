/*
 * Builds a title bar by inflating a shared layout into this LinearLayout, filling its title, left
 * text, subtitle, colors and icons from XML attributes. Taps on six child views are forwarded to
 * one replaceable listener. The public setters need the child views that init binds, and only the
 * attribute-set constructor runs init.
 */
package com.brireno.modulebase.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.brireno.modulebase.R
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger

/**
 * 通用标题栏
 */
class TitleBar : LinearLayout {

    private lateinit var mContext: Context
    private lateinit var leftTv: TextView
    private lateinit var rightIv: ImageView
    private lateinit var rightIv2: ImageView
    private lateinit var subLeftIv: ImageView
    private lateinit var leftIv: ImageView
    private lateinit var titleTv: TextView
    private lateinit var subTitleTv: TextView

    /**
     * Null until a listener is set, so earlier taps are dropped by the safe calls in init. The
     * click lambdas read this field at tap time, so it can be replaced at any point.
     */
    private var onClickListener: OnTitleBarClickListener? = null

    /**
     * Does not call init, so the lateinit views stay unbound and the setters cannot be used on a
     * bar built this way.
     */
    constructor(context: Context) : super(context) {
        this.mContext = context
    }

    /**
     * Swaps the left icon for text; setLeftImageVisible does the reverse and clears the text.
     */
    fun setLeftBtnText(title: String) {
        leftTv.text = title
        leftTv.visibility = View.VISIBLE
        leftIv.visibility = View.GONE
    }

    fun setLeftImageVisible(){
        leftTv.text=""
        leftTv.visibility=View.GONE
        leftIv.visibility=View.VISIBLE
    }

    fun setOnTitleBarClickListener(listener: OnTitleBarClickListener) {
        this.onClickListener = listener
    }

    /**
     * i is a drawable resource id; the view is made visible whatever its visibility was before.
     */
    fun setRightImage(i: Int) {
        rightIv.visibility = View.VISIBLE
        rightIv.setImageResource(i)
    }

    fun setRightImage2(i: Int) {
        rightIv2.visibility = View.VISIBLE
        rightIv2.setImageResource(i)
    }

    fun setSubTitle(subTitle: String) {
        this.subTitleTv.text = subTitle
        subTitleTv.visibility = View.VISIBLE
    }

    fun setTitle(title: String) {
        this.titleTv.text = title
    }

    /**
     * Views are looked up on the inflated root before it is added, and the listeners are attached
     * before any attributes are read.
     */
    private fun init(set: AttributeSet) {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.common_title_bar_layout, null, false)
        leftIv = rootView.findViewById(R.id.title_bar_left_iv)
        subLeftIv = rootView.findViewById(R.id.title_bar_left_sub_iv)
        leftTv = rootView.findViewById(R.id.title_bar_left_tv)
        titleTv = rootView.findViewById(R.id.title_bar_title_tv)
        subTitleTv = rootView.findViewById(R.id.title_bar_subtitle_tv)
        // rightIv is the view with id title_bar_right_sub_iv and rightIv2 is title_bar_right_iv,
        // matching onRightImageClicked and onRightImageClicked2 respectively.
        rightIv = rootView.findViewById(R.id.title_bar_right_sub_iv)
        rightIv2 = rootView.findViewById(R.id.title_bar_right_iv)

        leftTv.setOnClickListenerWithTrigger {
            onClickListener?.onLeftBtnClicked()
        }

        leftIv.setOnClickListenerWithTrigger {
            onClickListener?.onLeftImageClicked()
        }

        subLeftIv.setOnClickListenerWithTrigger {
            onClickListener?.onLeftSubImageClicked()
        }

        // The subtitle doubles as the right text button, so its tap reports onRightBtnClicked.
        subTitleTv.setOnClickListenerWithTrigger {
            onClickListener?.onRightBtnClicked()
        }

        rightIv.setOnClickListenerWithTrigger {
            onClickListener?.onRightImageClicked()
        }

        rightIv2.setOnClickListenerWithTrigger {
            onClickListener?.onRightImageClicked2()
        }

        // The TypedArray is read in full and recycled at the end of init, after the last read.
        val array = context.obtainStyledAttributes(set, R.styleable.CommonTitleBar)

        // A result of 0 means the attribute is absent. For example, with no common_right_image,
        // rightImage is 0 and rightIv keeps the visibility the layout gives it.
        val leftImage = array.getResourceId(R.styleable.CommonTitleBar_common_left_image, 0)
        val leftSubImage = array.getResourceId(R.styleable.CommonTitleBar_common_left_sub_image, 0)
        val rightImage = array.getResourceId(R.styleable.CommonTitleBar_common_right_image, 0)
        val rightImage2 = array.getResourceId(R.styleable.CommonTitleBar_common_right_image2, 0)
        val titleTextColor =
            array.getColor(R.styleable.CommonTitleBar_common_title_color, Color.BLACK)
        // Without common_subtitle_color, the subtitle uses the module's color resource.
        val subTitleTextColor = array.getColor(
            R.styleable.CommonTitleBar_common_subtitle_color,
            ContextCompat.getColor(context, R.color.common_color_4DAB6D)
        )
        // getText returns null for an absent attribute, and the view then shows no text.
        val header = array.getText(R.styleable.CommonTitleBar_common_title)//标题
        val leftTitle = array.getText(R.styleable.CommonTitleBar_common_left_text)
        val rightTitle = array.getText(R.styleable.CommonTitleBar_common_subtitle)

        titleTv.text = header
        titleTv.setTextColor(titleTextColor)
        leftTv.text = leftTitle

        // The subtitle is made visible only for non-empty text; otherwise its layout visibility is
        // kept.
        if (!rightTitle.isNullOrEmpty()) {
            subTitleTv.visibility = View.VISIBLE
            subTitleTv.text = rightTitle
        }

        subTitleTv.setTextColor(subTitleTextColor)

        if (leftImage != 0) {
            leftIv.setImageResource(leftImage)
        }

        if (rightImage != 0) {
            rightIv.visibility = View.VISIBLE
            rightIv.setImageResource(rightImage)
        }

        if (rightImage2 != 0) {
            rightIv2.visibility = View.VISIBLE
            rightIv2.setImageResource(rightImage2)
        }

        if (leftSubImage != 0) {
            subLeftIv.setImageResource(leftSubImage)
        }

        addView(rootView)

        array.recycle()
    }

    /**
     * This is the constructor used when the bar is declared in XML; it binds all views through
     * init.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.mContext = context
        init(attrs)
    }

    /**
     * Each callback matches one tappable child view set up in init.
     */
    interface OnTitleBarClickListener {
        fun onLeftBtnClicked()

        fun onLeftImageClicked()

        fun onLeftSubImageClicked()

        fun onRightBtnClicked()

        fun onRightImageClicked()

        fun onRightImageClicked2()
    }

    /**
     * Empty bodies let callers override only the callbacks they need.
     */
    open class TitleBarClickListener : OnTitleBarClickListener {
        override fun onLeftBtnClicked() {}

        override fun onLeftImageClicked() {}

        override fun onLeftSubImageClicked() {}

        override fun onRightBtnClicked() {}

        override fun onRightImageClicked() {
        }

        override fun onRightImageClicked2() {

        }
    }
}
