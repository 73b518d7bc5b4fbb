/*
 * Lists FileData entries in a RecyclerView, each row showing the file name and an icon picked from
 * text found in that name. Rows are inflated in onCreateViewHolder and filled by
 * FileViewHolder.bind through onBindViewHolder. Taps go to an optional listener set through
 * setItemClickListener.
 */
package com.brireno.modulebusiness.archives.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebusiness.LayoutIds
import com.brireno.modulebusiness.ResDrawable
import com.brireno.modulebusiness.ViewIds
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebusiness.archives.net.data.FileData

/**
 *
 * @desc 文件列表
 */
class FileAdapter constructor(private val context: Context, private val files: ArrayList<FileData>) : RecyclerView.Adapter<FileAdapter.FileViewHolder>() {

    /**
     * Null until set, and taps made before then are dropped.
     */
    private var itemClickListener: RcyclerViewAdapter.OnItemClickListener<FileData>? = null

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        // The index and item are captured at bind time and handed to the click handler.
        holder.bind(position, files[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutIds.item_file, parent, false)
        return FileViewHolder(view)
    }

    override fun getItemCount(): Int {
        return files.size
    }

    fun setItemClickListener(itemClickListener: RcyclerViewAdapter.OnItemClickListener<FileData>) {
        this.itemClickListener = itemClickListener
    }

    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconView: ImageView = itemView.findViewById(ViewIds.iconIv)
        private val nameView: TextView = itemView.findViewById(ViewIds.nameTv)
        private val fileLayout: ConstraintLayout = itemView.findViewById(ViewIds.fileCl)

        fun bind(index: Int, file: FileData) {
            nameView.text = file.fileName
            // Each test is a case-sensitive substring match anywhere in the name, tried in order,
            // so the first hit wins. For example, "scan_png.jpg" gets icon_png, and "Report.PDF"
            // falls through to icon_file.
            val iconDrawableId: Int = when {
                file.fileName.contains("pdf") -> {
                    ResDrawable.icon_pdf//pdf
                }
                file.fileName.contains("word") -> ResDrawable.icon_word
                file.fileName.contains("png") -> ResDrawable.icon_png
                file.fileName.contains("jpg") -> ResDrawable.icon_jpg
                else -> ResDrawable.icon_file
            }
            iconView.setImageResource(iconDrawableId)
            // itemClickListener is read when the tap happens, so a listener set after binding
            // still receives clicks.
            fileLayout.setOnClickListenerWithTrigger {
                itemClickListener?.onItemClicked(index, file)
            }
        }
    }
}
