/*
 * A RelativeLayout that shows a title, a pager and a row of segmented radio buttons that switch
 * pages, plus a "more" link that hands a Bundle to a callback. Buttons come from setChooseText,
 * and each carries its page index as a tag. The checked-change listener moves the pager and
 * refreshes the current summaryType and flag, which the "more" click then reads. setChooseText
 * must run before setPages, which checks the group's first child. setListener must run before
 * setPages for page 0 to be reported.
 */
package com.brireno.modulecommand.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.TransitionPx
import com.brireno.modulecommand.R
import com.brireno.modulecommand.adapter.ViewListPagerAdapter
import com.brireno.modulecommand.net.data.ResourcePerson
import com.brireno.modulecommand.ui.MyViewPager
import com.brireno.modulecommand.ui.resource.view.ResourceView

class PagerWidget(context: Context) : RelativeLayout(context) {


    private var viewPager: MyViewPager
    private var radioGroup: RadioGroup
    private var titleView: TextView
    private var moreView: TextView
    private var listener: PageSelectListener? = null
    private var flagList: List<String>? = null
    private val summaryTypes = ArrayList<String>()
    private var summaryType : String = ""
    private var flag: String = ""

    init {
        // Inflated without attaching so that the findViewById calls below can run on the returned
        // root before addView puts it inside this layout.
        val view = LayoutInflater.from(context).inflate(R.layout.pager_resource_layout, this, false)
        viewPager = view.findViewById(R.id.pager)
        radioGroup = view.findViewById(R.id.sign_rg)
        titleView = view.findViewById(R.id.sign_title)
        moreView = view.findViewById(R.id.more)
        addView(view)
    }

    /**
     * Pages and users are matched by index, so users[i] is the data reported for views[i].
     */
    fun setPages(views: List<View>, users: List<List<ResourcePerson>>) {

        val pagerAdapter = ViewListPagerAdapter(views)
        viewPager.adapter = pagerAdapter
        viewPager.currentItem = 0
        // The first button is checked before the change listener is installed, so this check fires
        // no callback; page 0 is reported directly below instead.
        val view = radioGroup.getChildAt(0)
        radioGroup.check(view.id)
        if (users.isNotEmpty()) {
            listener?.onPageSelected(users[0], 0)
        }
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            L.i("button  " + group.checkedRadioButtonId + "  " + checkedId + " ")
            val childAt = findViewById<View>(group.checkedRadioButtonId) as RadioButton
            // The tag is the page index, which also indexes summaryTypes and flagList, so each
            // must have an entry for every button. A page with no users entry is not reported.
            val tag = childAt.tag as Int
            viewPager.currentItem = tag
            if (tag < users.size) {
                listener?.onPageSelected(users[tag], tag)
            }
            if (summaryTypes.isNotEmpty()){
                summaryType = summaryTypes[tag]
            }

            if (flagList != null && flagList!!.isNotEmpty()) {
                flag = flagList!![tag]
            }
        }

    }

    fun setMoreListener(
        listener: ResourceView.ActivityListener,
        url1: String,
        url2: String,
        orgId: String,
        isCity: Boolean,
        resourceType: Int
    ) {
        // The link stays in its layout state until this is called; from then on, each click builds
        // a new Bundle from the summaryType and flag of the page that is current at that moment.
        moreView.visibility = View.VISIBLE
        moreView .setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                // "url" holds url2 for a city and url1 otherwise, while "url2" always holds url2.
                bundle.putString("url", if (isCity) url2 else url1)
                bundle.putString("url2", url2)
                bundle.putString("orgId", orgId)
                // Empty values are left out of the Bundle rather than stored as empty strings.
                if (summaryType.isNotEmpty()){
                    bundle.putString("summaryType", summaryType)
                }
                if (flag.isNotEmpty()) {
                    bundle.putString("flag", flag)
                }
                bundle.putInt("type", resourceType)
                bundle.putBoolean("isCity", isCity)
                listener.onDataReceived(bundle)
            }
        })

    }


    @SuppressLint("ResourceType")
    fun setChooseText(text: List<String>) {
        // A single label makes no buttons at all; only two or more labels build the segmented row.
        if (text.size > 1) {
            for (index in text.indices) {
                val button = RadioButton(context)
                val layoutParams = RadioGroup.LayoutParams(
                    TransitionPx.dip2px(
                        context,
                        90.0f
                    ), TransitionPx.dip2px(context, 25.0f)
                )
                // A 2dp gap follows every button except the last, so three labels give gaps after
                // indexes 0 and 1.
                if (index < text.size - 1) {
                    layoutParams.marginEnd = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2.0f,
                        resources.displayMetrics
                    )
                        .toInt()
                }
                button.layoutParams = layoutParams
                // The first button gets the left shape and the last gets the right shape. With
                // exactly two labels, no middle shape is used.
                if (index == 0) {
                    button.setBackgroundResource(R.drawable.shape_resource_left)
                } else if (index == text.size - 1) {
                    button.setBackgroundResource(R.drawable.shape_resource_right)
                } else {
                    button.setBackgroundResource(R.drawable.shape_resource_middle)
                }
                button.setTextColor(resources.getColorStateList(R.drawable.shape_resource_text_color))
                button.text = text[index]
                button.buttonDrawable = null
                button.gravity = Gravity.CENTER

                button.textSize =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4f, resources.displayMetrics)
                radioGroup.addView(button)
                // The tag holds the page index used when the button is checked
                button.tag = index

            }
        }
    }

    /**
     * The first entry becomes the current flag at once, so an empty list throws
     * IndexOutOfBoundsException.
     */
    fun setFlag(flag: List<String>) {
        this.flag = flag[0]
        flagList = flag
    }

    interface PageSelectListener {
        fun onPageSelected(userBean: List<ResourcePerson>, position: Int)
    }

    fun setListener(listener: PageSelectListener) {

        this.listener = listener
    }

    fun setSummaryType(list: List<String>) {
        // Prefers the first new entry, then the first stored entry, then keeps the old value.
        // Entries are appended, so calls with ["a","b"] and then ["c"] give summaryType "c" and
        // summaryTypes [a,b,c]; selecting page 0 later yields "a".
        summaryType = list.firstOrNull() ?: summaryTypes.firstOrNull() ?: summaryType
        summaryTypes.addAll(list)
    }

    fun setTitle(titleStr: String) {
        // The title is only made visible once a text is supplied.
        titleView.visibility = View.VISIBLE
        titleView.text = titleStr
    }

}
