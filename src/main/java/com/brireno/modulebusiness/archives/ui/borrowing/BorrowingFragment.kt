/*
 * A form fragment that edits a single BorrowingData record. It reads the record from its
 * arguments, fills the views from it, and then writes every checkbox and text edit straight back
 * into that same object. initView fills the views in bindData before bindListeners attaches any
 * listener, so the prefill itself never triggers a write-back. The borrow-type string is rebuilt
 * from three cached checkbox texts. The delete icon reports to the host activity through the
 * FragmentListener captured in onAttach.
 */
package com.brireno.modulebusiness.archives.ui.borrowing

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import module.archives.res.ColorIds
import module.archives.res.LayoutIds
import module.archives.res.StringIds
import module.archives.res.ViewIds

import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.TransitionPx
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.modulebusiness.archives.FragmentListener
import com.brireno.modulebusiness.archives.net.data.BorrowingData
import com.brireno.modulebusiness.archives.ui.activity.BorrowingActivity

class BorrowingFragment :BaseFragment(), CompoundButton.OnCheckedChangeListener{
    /**
     * These three fields hold the label of the inside, outside and copy checkboxes while each one
     * is checked, and are empty otherwise. bindData seeds them from the stored brrows, and
     * onCheckedChanged keeps them current so updateBrrows can rebuild the joined string.
     */
    private var insideText=""
    private var outsideText=""
    private var copyText=""
    /**
     * This is the record being edited. Every listener below writes into it directly; while it is
     * null, those writes do nothing.
     */
    private var borrowingData : BorrowingData?=null
    /**
     * This is set only when the host is a BorrowingActivity. With any other host it stays null,
     * and tapping the delete icon has no effect.
     */
    private var listener : FragmentListener?=null


    companion object BorrowingFragmentFactory{
        /**
         * The record is packed under "data" and the delete-icon flag under "show", which are the
         * keys initView reads back.
         */
        fun newInstance(borrowingData: BorrowingData,show:Boolean): BorrowingFragment {
            val bundle = Bundle()
            bundle.putParcelable("data",borrowingData)
            bundle.putBoolean("show",show)
            val fragment = BorrowingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutID(): Int {
        return LayoutIds.fragmentBorrowing
    }

    override fun initView() {
        borrowingData = arguments?.getParcelable("data")
        // show is a nullable Boolean, so missing arguments and false both hide the delete icon;
        // only true shows it.
        val show = arguments?.getBoolean("show")
        requireView().findViewById<ImageView>(ViewIds.deleteIv).apply {
            visibility = if (show == true) View.VISIBLE else View.GONE
            setOnClickListenerWithTrigger {
                listener?.deleteFragment(this@BorrowingFragment)
            }
        }
        // bindData must run before bindListeners. Setting isChecked and text before the listeners
        // exist keeps the stored values from being overwritten during prefill. This is also why
        // bindData caches the checkbox texts itself.
        bindData()
        bindListeners()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is checked against the concrete activity class but used only through the
        // FragmentListener interface.
        if (activity is  BorrowingActivity){
            listener = activity as FragmentListener
        }
    }

    private fun bindListeners(){
        requireView().findViewById<CheckBox>(ViewIds.netCb).setOnCheckedChangeListener(this)
        requireView().findViewById<CheckBox>(ViewIds.insideCb).setOnCheckedChangeListener(this)
        requireView().findViewById<CheckBox>(ViewIds.outsideCb).setOnCheckedChangeListener(this)
        requireView().findViewById<CheckBox>(ViewIds.copyCb).setOnCheckedChangeListener(this)

        // The day count is capped at 5 and an empty field stores 0. For example, typing "7" shows
        // the toast, replaces the text with "5" and stores 5. The setText call re-enters this
        // watcher with "5", which passes the check and stores 5 again.
        requireView().findViewById<EditText>(ViewIds.borrowDayTv).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()
                if (!text.isNullOrEmpty()){
                    if (text.toInt() > 5) {
                        toast("借阅天数大于实际可借阅天数(5天)!")
                        requireView().findViewById<EditText>(ViewIds.borrowDayTv).setText("5")
                        // Replacing the text would otherwise leave the cursor at a stale position,
                        // so it is moved to the end.
                        requireView().findViewById<EditText>(ViewIds.borrowDayTv).setSelection(requireView().findViewById<EditText>(ViewIds.borrowDayTv).length())
                        borrowingData?.brrowDay = 5
                    }else{
                        borrowingData?.brrowDay = text.toInt()
                    }
                }else{
                    borrowingData?.brrowDay = 0
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        requireView().findViewById<EditText>(ViewIds.borrowNumTv).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()
                if (!text.isNullOrEmpty()){
                    // The cap applies only when the record is not a renewal, or when there is no
                    // record, in which case the cap is 0. For example, with borrowNum 3, typing
                    // "4" resets the field to "3" and stores 3. For a renewal any number is
                    // accepted, although bindData disables this field.
                    if (borrowingData == null || !borrowingData!!.isRenew){
                        if (text.toInt() > (borrowingData?.borrowNum ?: 0)){
                            toast("借阅数量大于实际可借阅数量${borrowingData?.borrowNum ?: 0}!")
                            requireView().findViewById<EditText>(ViewIds.borrowNumTv).setText((borrowingData?.borrowNum ?: 0).toString())
                            requireView().findViewById<EditText>(ViewIds.borrowNumTv).setSelection(requireView().findViewById<EditText>(ViewIds.borrowNumTv).length())
                            borrowingData?.brrowNum = borrowingData?.borrowNum ?: 0
                            // The return skips the assignment below, so the oversized value is
                            // never stored. The re-entrant watcher call caused by setText stores
                            // the capped value.
                            return
                        }
                    }
                    borrowingData?.brrowNum = text.toInt()
                }else{
                    borrowingData?.brrowNum = 0
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        requireView().findViewById<EditText>(ViewIds.reasonEv).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The reason is saved on every change, and the counter shows the current length
            // against the 100-character limit set below.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                borrowingData?.brrowReason = s?.toString()
                requireView().findViewById<TextView>(ViewIds.textCountTv).text = "${s?.length}/100"
            }

        })

        // The emoji filter and a 100-character length filter run on every input, so the counter
        // can never exceed 100/100.
        requireView().findViewById<EditText>(ViewIds.reasonEv).filters = arrayOf(EmojiExcludeFilter(),
            InputFilter.LengthFilter(100))
    }

    private fun bindData(){
        borrowingData?.let {
            // The carrier value decides which rows are shown. "实体" hides the network row and its
            // divider and pushes the entity block down. "电子" always hides the entity and number
            // rows. "混合" hides them only under the condition below. Any other value leaves the
            // layout unchanged.
            when(it.carrier){
                "实体" ->{
                    requireView().findViewById<RelativeLayout>(ViewIds.netRL).visibility = View.GONE
                    requireView().findViewById<View>(ViewIds.lineNet).visibility = View.GONE
                    // The existing layout params are copied so that only the top margin changes.
                    // 62dp is converted to pixels for the current screen density.
                    val params = LinearLayout.LayoutParams(requireView().findViewById<LinearLayout>(ViewIds.entityLl).layoutParams)
                    params.topMargin = TransitionPx.dip2px(requireContext(),62f)
                    requireView().findViewById<LinearLayout>(ViewIds.entityLl).layoutParams = params
                }

                "混合" ->{
                    // ifInbound must be exactly false to hide the rows here; a null value keeps
                    // them visible unless borrowNum is zero or less.
                    if (it.borrowNum <= 0 || it.ifInbound == false){
                        requireView().findViewById<LinearLayout>(ViewIds.entityLl).visibility = View.GONE
                        requireView().findViewById<View>(ViewIds.lineEntity).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(ViewIds.numberLl).visibility = View.GONE
                        requireView().findViewById<View>(ViewIds.lineNumber).visibility = View.GONE
                    }
                }

                "电子" ->{
                    requireView().findViewById<LinearLayout>(ViewIds.entityLl).visibility = View.GONE
                    requireView().findViewById<View>(ViewIds.lineEntity).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(ViewIds.numberLl).visibility = View.GONE
                    requireView().findViewById<View>(ViewIds.lineNumber).visibility = View.GONE
                }
            }

            requireView().findViewById<TextView>(ViewIds.allNameTv).text = it.sectName ?: "--"
            requireView().findViewById<TextView>(ViewIds.nameTv).text = it.name ?: "--"
            requireView().findViewById<TextView>(ViewIds.typeTv).text = it.archTypeName ?: "--"
            // The network checkbox is checked whenever brrowe is non-empty. No listener is
            // attached yet, so brrowe keeps its stored text.
            if (!it.brrowe.isNullOrEmpty()){
                requireView().findViewById<CheckBox>(ViewIds.netCb).isChecked = true
            }
            if (!it.brrows.isNullOrEmpty()){
                // brrows is split on commas, and each piece is matched against the three
                // borrow-type resource strings. A match checks its box and caches the box's label,
                // because onCheckedChanged will not fire during prefill. Pieces that match nothing
                // are ignored.
                val brrows = it.brrows!!.split(",")
                for (brr in brrows) {
                    when(brr){
                        resources.getString(StringIds.insideBorrow) ->{
                            requireView().findViewById<CheckBox>(ViewIds.insideCb).isChecked = true
                            insideText = requireView().findViewById<CheckBox>(ViewIds.insideCb).text.toString()
                        }
                        resources.getString(StringIds.outsideBorrow) ->{
                            requireView().findViewById<CheckBox>(ViewIds.outsideCb).isChecked = true
                            outsideText = requireView().findViewById<CheckBox>(ViewIds.outsideCb).text.toString()
                        }
                        resources.getString(StringIds.copyBorrow) ->{
                            requireView().findViewById<CheckBox>(ViewIds.copyCb).isChecked = true
                            copyText = requireView().findViewById<CheckBox>(ViewIds.copyCb).text.toString()
                        }

                    }
                }
            }
            // Zero is treated as unset, so the field stays empty instead of showing "0". The same
            // applies to the number field below.
            if (it.brrowDay != 0){
                requireView().findViewById<EditText>(ViewIds.borrowDayTv).setText(it.brrowDay.toString())
            }
            if (it.brrowNum != 0){
                requireView().findViewById<EditText>(ViewIds.borrowNumTv).setText(it.brrowNum.toString())
            }

            if (!it.brrowReason.isNullOrEmpty()){
                requireView().findViewById<EditText>(ViewIds.reasonEv).setText(it.brrowReason)
            }

            // A renewal locks the four borrow-type checkboxes and disables the number field with a
            // greyed text color. The days and reason fields stay editable.
            it.isRenew.let {fit ->
                if (fit){
                    requireView().findViewById<CheckBox>(ViewIds.netCb).isClickable = false
                    requireView().findViewById<CheckBox>(ViewIds.insideCb).isClickable = false
                    requireView().findViewById<CheckBox>(ViewIds.outsideCb).isClickable = false
                    requireView().findViewById<CheckBox>(ViewIds.copyCb).isClickable = false
                    requireView().findViewById<EditText>(ViewIds.borrowNumTv).isEnabled = false

                    requireView().findViewById<EditText>(ViewIds.borrowNumTv).setTextColor(ContextCompat.getColor(requireContext(),ColorIds.disabledText))
                }
            }
        }

    }

    /**
     * The network box writes brrowe directly. The other three boxes update their cached label and
     * then rebuild brrows, so an unchecked box drops out of the string.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(buttonView?.id){
            ViewIds.netCb ->{
                borrowingData?.brrowe = if (isChecked){ buttonView.text.toString() }else{""}
            }
            ViewIds.insideCb ->{
                insideText = if (isChecked){ buttonView.text.toString() }else{""}
                updateBrrows()
            }
            ViewIds.outsideCb ->{
                outsideText = if (isChecked){ buttonView.text.toString() }else{""}
                updateBrrows()
            }
            ViewIds.copyCb ->{
                copyText = if (isChecked){ buttonView.text.toString() }else{""}
                updateBrrows()
            }
        }
    }

    // Joins the checked borrow types into a comma-separated list
    private fun updateBrrows(){
        // The string is rebuilt from scratch in a fixed order (inside, outside, copy), whatever
        // order the boxes were clicked in. For example, with only outside and copy checked, the
        // result is "outside-label,copy-label". With nothing checked, it is the empty string.
        borrowingData?.brrows = ""
        if (insideText.isNotEmpty()){
            borrowingData?.brrows = insideText
        }

        if (outsideText.isNotEmpty()){
            borrowingData?.brrows = if (borrowingData?.brrows.isNullOrEmpty()){
                outsideText
            }else{
                "${borrowingData?.brrows},$outsideText"
            }

        }

        if (copyText.isNotEmpty()){
            borrowingData?.brrows = if (borrowingData?.brrows.isNullOrEmpty()){
                copyText
            }else{
                "${borrowingData?.brrows},$copyText"
            }
        }
    }
}
