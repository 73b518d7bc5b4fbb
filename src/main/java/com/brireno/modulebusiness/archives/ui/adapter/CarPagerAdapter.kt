/*
 * Feeds a ViewPager with one card per CarDetailData record. instantiateItem builds each page view
 * fresh and destroyItem removes it. The page view itself is the key object, and getItemPosition
 * answers POSITION_NONE, so every page is rebuilt after setData. Each card shows the record's
 * fields and a hint overlay when a physical item cannot be borrowed. Its borrow button reports to
 * the OnCarActionListener, and a tap on the card opens ArchivesDetailActivity.
 */
package com.brireno.modulebusiness.archives.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebusiness.archives.net.data.CarDetailData
import com.brireno.modulebusiness.archives.ui.activity.ArchivesDetailActivity
import com.brireno.modulebusiness.R

class CarPagerAdapter(private val context: Context, list: List<CarDetailData>) : PagerAdapter() {

    interface OnCarActionListener {

        /**
         * borrow is true when the hint overlay was hidden at tap time and false when it was
         * showing.
         */
        fun onCarAction(position: Int, data: CarDetailData, borrow: Boolean)

    }

    private var listener: OnCarActionListener? = null

    /**
     * Copied from the constructor list and replaced as a whole only by setData.
     */
    private val data = arrayListOf<CarDetailData>()

    init {
        data.addAll(list)
    }

    /**
     * Null or empty text hides the view instead of showing a placeholder.
     */
    private fun setTextOrHide(text: String?, view: TextView) {
        if (text.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = text
        }
    }

    /**
     * With two or more cards each page takes three quarters of the pager width, so the next card
     * shows at the edge; a single card fills the pager.
     */
    override fun getPageWidth(position: Int): Float {
        return if (data.size > 1) {
            0.75f
        } else {
            1.0f
        }
    }


    /**
     * The view is inflated without attaching and then added here, because the pager expects
     * instantiateItem to add the page itself and return the key object.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_car_detail, container, false)
        bindCarItem(view, position, data[position])
        container.addView(view)
        return view
    }

    private fun bindCarItem(view: View, position: Int, data: CarDetailData) {
        val nameText: TextView = view.findViewById(R.id.titleTv)
        val companyText: TextView = view.findViewById(R.id.companyTv)
        val typeText: TextView = view.findViewById(R.id.typeTv)
        val type2Text: TextView = view.findViewById(R.id.typeTv2)
        val countText: TextView = view.findViewById(R.id.countTv)
        //借阅按钮
        val borrowButton: Button = view.findViewById(R.id.borrowBt)
        //卡片布局
        val carLayout: RelativeLayout = view.findViewById(R.id.carRl)
        val unCheckView: View = view.findViewById(R.id.unCheckView)

        nameText.text = data.name ?: "--"
        companyText.text = data.sectName ?: "--"
        setTextOrHide(data.archTypeName, typeText)
        setTextOrHide(data.carrier, type2Text)
        // A null entity count shows as 0.
        countText.text = "${data.entitynum ?: 0}"

//        实体展示的情况
//        1.绑定是否显示提示
        val show = if (data.carrier == "实体") {
//            1.判断条件(typeText内容是实体！=0 ifInbound==1 entitynum!=0)
//            2  如果只有一个条件不满足则都显示提示
            when {
                // The overlay appears only for the physical carrier, when ifInbound is anything
                // but "1" or when entitynum is null, zero or negative. For example, ifInbound "1"
                // with entitynum 3 gives no overlay, while entitynum 0 shows it.
                data.ifInbound != "1" -> true
                else -> (data.entitynum ?: 0) <= 0
            }

        } else {
            false
        }

        unCheckView.visibility = if (show) View.VISIBLE else View.GONE


        borrowButton.setOnClickListenerWithTrigger {
            // The borrowable flag is read from the overlay's current visibility rather than
            // recomputed from the record.
            listener?.onCarAction(position, data, !(unCheckView.visibility == View.VISIBLE))
        }

        // 卡片点击事件
        carLayout.setOnClickListenerWithTrigger {
            // A null table name or archive id is passed as an empty string.
            ArchivesDetailActivity.launch(
                context,
                data.archTableName ?: "",
                data.archiveId ?: ""
            )
        }

    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Answering POSITION_NONE for every page makes notifyDataSetChanged destroy and recreate all
     * pages, so the cards are rebound with the new data.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getCount(): Int {
        return data.size
    }

    fun setListener(listener: OnCarActionListener) {
        this.listener = listener
    }

    /**
     * Replaces the whole list. Together with POSITION_NONE above, notifyDataSetChanged then
     * rebuilds every page.
     */
    fun setData(list: List<CarDetailData>) {
        this.data.clear()
        this.data.addAll(list)
        notifyDataSetChanged()
    }


}
