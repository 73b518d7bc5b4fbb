/*
 * Loads three rankings one after another: sign amount, then purchase rate, then attention. Each
 * request is sent only after the previous one returns code "0000", and a failure or any other code
 * stops the chain. Every successful result becomes one card that is appended to rankContainer, so
 * the cards appear in that fixed order. Attention entries are first grouped by title and averaged
 * off the main-thread path. buildRankView drops zero values, sorts descending and lists at most
 * five rows, with icons for the top three.
 */
package app.projectdetail.channel

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ColorIds
import app.DrawableIds
import app.LayoutIds
import app.ViewIds
import app.util.NumberFormatter
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.AmountRankBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProjectRankFragment : BaseFragment() {

    override fun getLayoutID(): Int = LayoutIds.fragment_project_rank

    override fun initView() {
        // Only the first request is started here; the other two are chained from the success
        // callbacks.
        requestSignAmountRank()
    }

    private fun requestSignAmountRank() {
        // Sends an empty JSON object as the body; purchaseRateRank is called without one.
        val body = TrackerDataManager.getRequestBody("{}")
        val callback = object : ResponseCallBack<ResponseModel<List<AmountRankBean>>>() {
            override fun success(data: ResponseModel<List<AmountRankBean>>) {
                // Only "0000" draws the card and continues the chain; any other code is just
                // logged and stops the remaining requests.
                if (data.code == "0000") {
                    buildRankView(0, data.body)
                    // Chaining here instead of firing all three at once keeps the card order as
                    // sign amount, purchase rate, attention.
                    requestPurchaseRateRank()
                }
                L.i("success:" + data.code)
            }

            override fun failure(i: Int, message: String) {
                L.i("failure:$i")
            }
        }
        // context!! throws if the fragment is already detached when the request starts; the
        // callback is also registered through addDisposable.
        TrackerDataManager.getInstance(context!!).signAmountRank(body)
            .compose(RxSchedulers.compose())
            .subscribeWith(callback)
        addDisposable(callback)
    }

    private fun requestPurchaseRateRank() {
        val callback = object : ResponseCallBack<ResponseModel<List<AmountRankBean>>>() {
            override fun success(data: ResponseModel<List<AmountRankBean>>) {
                if (data.code == "0000") {
                    buildRankView(1, data.body)
                    requestAttentionRank()
                }
            }
            override fun failure(i: Int, message: String) {}
        }
        TrackerDataManager.getInstance(context!!).purchaseRateRank()
            .compose(RxSchedulers.compose())
            .subscribeWith(callback)
        addDisposable(callback)
    }

    private fun requestAttentionRank() {
        val body = TrackerDataManager.getRequestBody("{}")
        val callback = object : ResponseCallBack<ResponseModel<List<AmountRankBean>>>() {
            override fun success(data: ResponseModel<List<AmountRankBean>>) {
                if (data.code == "0000") {
                    // Attention data is averaged per title before display instead of going
                    // straight to buildRankView.
                    computeAttentionRankData(data.body)
                }
            }
            override fun failure(i: Int, message: String) {}
        }
        TrackerDataManager.getInstance(context!!).attentionRank(body)
            .compose(RxSchedulers.compose())
            .subscribeWith(callback)
        addDisposable(callback)
    }

    private fun computeAttentionRankData(attentionList: List<AmountRankBean>?) {
        // Grouping runs on Dispatchers.Default; buildRankView is called only after withContext
        // returns, back on the context that launch uses, because it touches views.
        launch {
            val mergedList = ArrayList<AmountRankBean>()
            withContext(Dispatchers.Default) {
                // A null list leaves mergedList empty, so no attention card is built.
                if (attentionList == null) return@withContext
                // group by title, then average the values of each group
                val map = HashMap<String, MutableList<AmountRankBean>>()
                attentionList.forEach { bean ->
                    if (map.containsKey(bean.title)) {
                        map[bean.title]?.add(bean)
                    } else {
                        map[bean.title] = mutableListOf(bean)
                    }
                }
                // Example: title A with values 0.2 and 0.4 and title B with 0.5 give A=0.3 and
                // B=0.5. The other fields of each merged bean are left as empty strings.
                map.forEach { (title, beans) ->
                    var sum = 0.0
                    beans.forEach { sum += it.`val` }
                    mergedList.add(AmountRankBean(title, "", "", sum / beans.size, "", ""))
                }
                // Sorts largest average first; buildRankView sorts again with the same order.
                if (mergedList.size > 1) mergedList.sortWith(AttentionValueComparator())
            }
            // An empty result adds no card at all.
            if (mergedList.size > 0) buildRankView(2, mergedList)
        }
    }

    /**
     * type picks the title, the icon set and the value format: 0 is a formatted amount, 1 a whole
     * count, and anything else a percentage.
     */
    private fun buildRankView(type: Int, rankList: List<AmountRankBean>?) {
        val filtered = ArrayList<AmountRankBean>()
        rankList?.forEach {
            // Zero values are dropped before ranking, so if every entry is zero the method returns
            // without adding a card.
            if (it.`val` != 0.0) {
                filtered.add(it)
            }
        }
        // Descending by value, so filtered[0] is the top entry.
        if (filtered.size > 1) filtered.sortWith(AmountRankComparator())
        if (filtered.isEmpty()) return

        // Only the attention card (type 2) uses the alternate icon drawables.
        val styleS = type == 2
        val titleStr = when (type) {
            0 -> "昨日签约金额TOP5"
            1 -> "昨日客户来访数TOP5"
            else -> "客户关注点TOP5"
        }

        val rootView = LayoutInflater.from(context!!)
            .inflate(LayoutIds.layout_rank_card, null, false)
        val titleTv = rootView.findViewById<TextView>(ViewIds.headerTv)
        val listContainer = rootView.findViewById<LinearLayout>(ViewIds.rankItemsLayout)
        titleTv.text = titleStr

        // Caps the rows at five, e.g. 8 entries show ranks 1 to 5.
        val displayCount = if (filtered.size > 5) 5 else filtered.size
        for (i in 0 until displayCount) {
            val item = filtered[i]
            val itemView = LayoutInflater.from(context!!)
                .inflate(LayoutIds.item_rank, null)
            val ivIcon = itemView.findViewById<ImageView>(ViewIds.numIv)
            val tvRank = itemView.findViewById<TextView>(ViewIds.numTv)
            val tvName = itemView.findViewById<TextView>(ViewIds.nameTv)
            val tvValue = itemView.findViewById<TextView>(ViewIds.valueTv)

            // Ranks 1 to 3 get an icon; from the fourth row on, numTv shows the rank as text, e.g.
            // i=3 shows "4".
            when (i) {
                0 -> ivIcon.setImageResource(if (styleS) DrawableIds.rank_first_alt else DrawableIds.rank_first)
                1 -> ivIcon.setImageResource(if (styleS) DrawableIds.rank_second_alt else DrawableIds.rank_second)
                2 -> ivIcon.setImageResource(if (styleS) DrawableIds.rank_third_alt else DrawableIds.rank_third)
                else -> tvRank.text = "${i + 1}"
            }

            when (type) {
                0 -> {
                    val formatted = NumberFormatter.formatAmount(item.`val`)
                    val unitName = NumberFormatter.unitName(item.`val`)
                    // The amount ranking reads projName, while the visit ranking below reads
                    // projname.
                    tvName.text = item.projName.toString()
                    tvValue.text = "$formatted$unitName"
                }
                1 -> {
                    tvName.text = item.projname.toString()
                    // The count is truncated toward zero, e.g. 12.7 shows as 12 followed by the
                    // unit.
                    tvValue.text = "${item.`val`.toInt()}组"
                }
                else -> {
                    tvName.text = item.title.toString()
                    // The value is treated as a fraction, e.g. 0.35 passes 35.0 to formatNumber
                    // before "%" is appended.
                    tvValue.text = "${NumberFormatter.formatNumber(item.`val` * 100)}%"
                }
            }

            // colour the value, leaving its last character (the unit) uncoloured
            val spanStr = SpannableString(tvValue.text.toString())
            val color = ContextCompat.getColor(context!!, ColorIds.rank_highlight)
            // The span covers all but the last character, e.g. "35%" colours only "35"; a
            // single-character text gets an empty span.
            spanStr.setSpan(
                ForegroundColorSpan(color),
                0,
                spanStr.length - 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            tvValue.text = spanStr
            listContainer.addView(itemView)
        }

        // Each call appends one card, so the order of the calls decides the order of the cards on
        // screen.
        requireView().findViewById<LinearLayout>(ViewIds.rankContainer).addView(rootView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reversed comparison orders larger values first; equal values compare as 0.
     */
    class AmountRankComparator : Comparator<AmountRankBean> {
        override fun compare(o1: AmountRankBean, o2: AmountRankBean): Int =
            o2.`val`.compareTo(o1.`val`)
    }

    /**
     * Same descending order by value as AmountRankComparator, used for the merged attention
     * averages.
     */
    class AttentionValueComparator : Comparator<AmountRankBean> {
        override fun compare(o1: AmountRankBean, o2: AmountRankBean): Int =
            o2.`val`.compareTo(o1.`val`)
    }

}
