/*
 * Shows an editable list of up to seven contacts, each with name, phone and job fields, in a
 * RecyclerView. The adapter copies the given list into its own linkMen, and getLinkMen hands out
 * that live list. In edit mode, each field's TextWatcher writes typed text straight into the bound
 * LinkManData and reports it through LinkManListener. Deleting a row removes it from linkMen,
 * renumbers the rows after it and reports whether another contact may be added.
 */
package app.travel.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.moduletravel.R
import com.brireno.moduletravel.net.data.resource.LinkManData

class LinkManAdapter(content: Context, list: List<LinkManData>) : RecyclerView.Adapter<LinkManAdapter.LinkManViewHolder>() {
    private val context = content
    /**
     * Filled from the constructor list in init, so later changes here leave the caller's list
     * untouched.
     */
    private val linkMen = mutableListOf<LinkManData>()
    private var editable: Boolean = false
    private var listener: LinkManListener? = null

    init {
        linkMen.addAll(list)
    }

    fun getLinkMen(): MutableList<LinkManData> = linkMen

    /**
     * Read only when rows bind and nothing is notified here, so call this before the rows are
     * shown.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun setListener(listener: LinkManListener) {
        this.listener = listener
    }

    fun addLinkMan(linkManData:LinkManData){
        // With seven contacts already present, a toast is shown and nothing is added or reported
        // to the listener.
        if(linkMen.size>=7){
            Toast.makeText(context, "最多添加7位联系人", Toast.LENGTH_SHORT).show()
            return
        }
        linkMen.add(linkManData)
        notifyItemInserted(linkMen.size - 1)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkManViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_link_man, parent, false)
        return LinkManViewHolder(view)
    }

    override fun onBindViewHolder(holder: LinkManViewHolder, i: Int) {
        val data = linkMen[i]
        holder.bind(data, i)
    }

    override fun getItemCount(): Int {
        return linkMen.size
    }

    inner class LinkManViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView = view.findViewById<TextView>(R.id.nameTv1)
        private val nameEdit = view.findViewById<EditText>(R.id.nameTv)
        private val phoneEdit = view.findViewById<EditText>(R.id.phoneTv)
        private val jobEdit = view.findViewById<EditText>(R.id.positionTv)
        private val deleteIcon = view.findViewById<ImageView>(R.id.deleteIv)

        private fun bindTextWatcher(editText: EditText, data: LinkManData, editable: Boolean) {
            if (editable) {
                // The watcher is kept in the view's tag so the next bind can detach it. It reports
                // adapterPosition at the moment of typing rather than the position from bind.
                editText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {
                        // One watcher type serves all three fields and picks the property to write
                        // from the EditText's id.
                        when (editText.id) {
                            R.id.nameTv -> data.name = editable.toString()
                            R.id.phoneTv -> data.phone = editable.toString()
                            R.id.positionTv -> data.job = editable.toString()
                        }
                        listener?.onLinkManChanged(data, adapterPosition)
                    }

                    override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                    override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                }.also { editText.tag = it })
            }
        }

        fun bind(data: LinkManData, position: Int) {
            jobEdit.isEnabled = editable
            phoneEdit.isEnabled = editable
            nameEdit.isEnabled = editable
            // Assigning a new array replaces the filters each bind instead of stacking them.
            jobEdit.filters = arrayOf(EmojiExcludeFilter())
            phoneEdit.filters = arrayOf(EmojiExcludeFilter())
            nameEdit.filters = arrayOf(EmojiExcludeFilter())
            // The watchers of the contact this holder showed before go first, so the texts set
            // below are not written into that contact.
            listOf(jobEdit, phoneEdit, nameEdit).forEach { (it.tag as? TextWatcher)?.let(it::removeTextChangedListener) }

            // Texts are set before the new watchers attach, so loading a contact does not fire
            // onLinkManChanged.
            nameEdit.setText(data.name)
            phoneEdit.setText(data.phone)
            jobEdit.setText(data.job)

            bindTextWatcher(jobEdit, data, editable)
            bindTextWatcher(phoneEdit, data, editable)
            bindTextWatcher(nameEdit, data, editable)

            // The first contact never gets a delete icon, and the others get one only in edit
            // mode.
            deleteIcon.visibility = if (!editable || position <= 0) View.GONE else View.VISIBLE

            deleteIcon.setOnClickListenerWithTrigger {
                // The position is the one captured at bind. The range update rebinds the rows
                // after it so their captured positions and titles shift. For example, deleting
                // index 1 of 4 rebinds indexes 1 and 2 as contacts 2 and 3.
                linkMen.removeAt(position)
                notifyItemRemoved(position)
                notifyItemRangeChanged(position,linkMen.size-position)
                if(linkMen.size<7){
                    listener?.onLimitChanged(true)
                }else{
                    listener?.onLimitChanged(false)
                }

            }

            // Numbered from 1 for display.
            titleView.text = "企业联系人" + (position + 1)
        }


    }

    /**
     * Both callbacks are optional, because the adapter calls them only when a listener has been
     * set.
     */
    interface LinkManListener {
        fun onLinkManChanged(linkManData: LinkManData, position: Int)

        fun onLimitChanged(add:Boolean )
    }

}
