/*
 * Shows a fixed, in-code list of contacts in a vertical RecyclerView, grouped under sticky headers
 * by each entry's group field. init builds the list, makes the title bar's left image close the
 * screen, and hands the list to setLinkMansAdapter. setLinkMansAdapter gives that same list to
 * both the header decoration and the adapter, so a row position always resolves to the same
 * entry's group. Tapping a phone number goes to ContactUtils.callPhone, and the companion start
 * method opens the screen from any Context.
 */
package com.brireno.moduleuser.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gavin.com.library.StickyDecoration
import com.gavin.com.library.listener.GroupListener
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.LinkMansData
import com.brireno.moduleuser.ui.adapter.LinkManAdapter
import com.brireno.moduleuser.until.ContactUtils

class LinkMansActivity : BaseActivity() {
    /**
     * Stays null until setLinkMansAdapter runs during init.
     */
    private var adapter: LinkManAdapter? = null
    override fun getLayoutID(): Int {
        return R.layout.activity_link_mans
    }

    override fun init() {
        // The list order is the display order, and entries with the same group are kept next to
        // each other. The same person can appear under several groups as separate rows.
        val linkMans = ArrayList<LinkMansData>()
        linkMans.add(LinkMansData("OA系统(开发)", "赵一", "13800000001", "contact01@company.example"))
        linkMans.add(LinkMansData("OA系统(开发)", "钱二", "13800000002", "contact02@company.example"))
        linkMans.add(LinkMansData("OA系统(资产)", "孙三", "13800000003", "contact03@company.example"))
        linkMans.add(LinkMansData("销售、营销费用系统", "周四", "13800000004", "contact04@company.example"))
        linkMans.add(LinkMansData("成本管理系统", "吴五", "13800000005", "contact05@company.example"))
        linkMans.add(LinkMansData("采招管理系统", "郑六", "13800000006", "contact06@company.example"))
        linkMans.add(LinkMansData("工程管理系统", "郑六", "13800000006", "contact06@company.example"))
        linkMans.add(LinkMansData("计划管理系统", "冯七", "13800000007", "contact07@company.example"))
        linkMans.add(LinkMansData("HR管理系统", "赵一", "13800000001", "contact01@company.example"))
        linkMans.add(LinkMansData("EBS财务系统", "陈八", "13800000008", "contact08@company.example"))
        linkMans.add(LinkMansData("EBS财务系统", "褚九", "13800000009", "contact09@company.example"))
        linkMans.add(LinkMansData("JDE财务系统", "卫十", "13800000010", "contact10@company.example"))
        linkMans.add(LinkMansData("JDE租赁系统", "孙三", "13800000003", "contact03@company.example"))
        linkMans.add(LinkMansData("天问物业系统", "孙三", "13800000003", "contact03@company.example"))
        linkMans.add(LinkMansData("视频会议系统", "钱二", "13800000002", "contact02@company.example"))
        linkMans.add(LinkMansData("视频会议系统", "韩十一", "13800000011", "contact11@company.example"))
        linkMans.add(LinkMansData("企业邮箱系统", "朱十二", "13800000012", "contact12@company.example"))
        linkMans.add(LinkMansData("企业邮箱系统", "钱二", "13800000002", "contact02@company.example"))
        // Pressing the left image of the title bar just finishes the activity.
        findViewById<TitleBar>(R.id.title_bar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }
        })
        setLinkMansAdapter(linkMans)
    }

    /**
     * Each call appends a new StickyDecoration to the RecyclerView through addItemDecoration and
     * replaces the adapter, so it is meant to run once per screen.
     */
    @SuppressLint("WrongConstant")
    fun setLinkMansAdapter(list: List<LinkMansData>) {
        // 以每条数据的 group 作为分组标题
        val builder = StickyDecoration.Builder.init(object : GroupListener {
            override fun getGroupName(position: Int): String? {
                // Out-of-range positions return null instead of throwing. With the 18 entries
                // built in init, positions -1 and 18 both give null, while 0 to 17 give a group
                // name.
                return if (list.size > position && position > -1) {
                    list[position].group
                } else null
            }
        })
        // The header colours are fixed hex values. Height, text size and side margin are read as
        // pixel sizes from dimension resources.
        builder.setGroupBackground(Color.parseColor("#F5F5F5"))
        builder.setGroupHeight(resources.getDimensionPixelSize(R.dimen.linkmans_group_height))
        builder.setGroupTextColor(Color.parseColor("#8F8F8F"))
        builder.setGroupTextSize(resources.getDimensionPixelSize(R.dimen.linkmans_group_text_size))
        builder.setTextSideMargin(resources.getDimensionPixelSize(R.dimen.linkmans_group_padding))
        val decoration = builder.build()
        // The adapter receives the same list the decoration indexes. Phone taps call
        // ContactUtils.callPhone with this activity as the context.
        adapter = LinkManAdapter(this, list, object : LinkManAdapter.PhoneClickListener {
            override fun onPhoneClick(phone: String) {
                ContactUtils.callPhone(phone, this@LinkMansActivity)
            }
        })
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val recycleView = findViewById<RecyclerView>(R.id.linkmans_recycle)
        recycleView.layoutManager = layoutManager
        recycleView.addItemDecoration(decoration)
        recycleView.adapter = adapter
    }

    companion object {
        fun start(context: Context) {
            // A plain Intent with no extras, because the screen builds its own data.
            val i = Intent(context, LinkMansActivity::class.java)
            context.startActivity(i)
        }
    }
}
