/*
 * Lists attached files in a RecyclerView; each row shows a numbered name, a formatted size and an
 * icon picked from the file type. With showDelete true, rows show a delete control that removes
 * the entry from the list passed in. Otherwise, tapping a row downloads the file into the public
 * Downloads folder through DownloadManager, and if a file of that name already exists there it
 * asks before overwriting. isInsideDir checks the local path before any download is queued.
 */
package com.brireno.modulecommand.ui.warning.adapter

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.warning.FileBean
import java.io.File
import java.util.Locale

/**
 * fileBeans is edited in place on delete, so the caller's list reflects the removals.
 */
class FileAdapter(
    private val context: Context,
    private val fileBeans: MutableList<FileBean>,
    private val showDelete: Boolean = false
) : RecyclerView.Adapter<FileAdapter.FileViewHolder>() {
    override fun getItemCount(): Int {
        return fileBeans.size
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        holder.init(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val rootView = LayoutInflater.from(context).inflate(
            R.layout.item_new_task_file, parent, false
        )
        return FileViewHolder(rootView)
    }

    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarView: ImageView = itemView.findViewById(R.id.avatarIv)
        private val nameView: TextView = itemView.findViewById(R.id.nameTv)
        private val countView: TextView = itemView.findViewById(R.id.countTv)
        private val deleteView: View = itemView.findViewById(R.id.deleteIv)

        /**
         * Compares canonical paths, so ".." segments and links are resolved before the check, and
         * the added separator stops a sibling folder from matching. With base .../Download, the
         * name "a.pdf" passes, while "../a.pdf" resolves outside the folder and fails. Any
         * exception yields false.
         */
        private fun isInsideDir(baseDir: File, file: File): Boolean {
            return try {
                file.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)
            } catch (e: Exception) {
                false
            }
        }

        // Queues the file in the system download manager, into the public Downloads folder
        private fun download(fileName: String, downUrl: String) {
            // DownloadManager.Request throws for URIs that are not http or https; that exception
            // lands in the catch and shows the invalid-address toast.
            try {
                val request = DownloadManager.Request(Uri.parse(downUrl))
                    .apply {
                        setDescription("文件下载中")
                        setTitle(fileName)
                        allowScanningByMediaScanner()
                        setNotificationVisibility(
                            DownloadManager.Request.VISIBILITY_VISIBLE
                        )
                        // The destination is the same folder and name that the click handler
                        // checked, so the exists check and the overwrite dialog refer to this
                        // file.
                        setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            fileName
                        )
                        setVisibleInDownloadsUi(true)
                    }
                val downloadManager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // enqueue returns at once; the system service does the transfer and shows progress
                // in its notification.
                downloadManager.enqueue(request)
                Toast.makeText(context, "文件下载中", Toast.LENGTH_SHORT)
                    .show()
            } catch (e: Exception) {
                Toast.makeText(context, "下载地址有误，无法下载！", Toast.LENGTH_SHORT).show()
            }
        }

        fun init(position: Int) {
            try {
                val fileBean = fileBeans[position]
                // Numbering is 1-based: position 0 shows as attachment 1.
                nameView.text = "附件${position + 1}：${fileBean.name}"
                countView.text = AppUtils.getFormatSize(fileBean.size)
                // Matching on the lower-cased type with Locale.ROOT gives "PDF" and "pdf" the same
                // icon on any device locale; unlisted types get the generic icon.
                when (fileBean.type.lowercase(Locale.ROOT)) {
                    "doc", "docx", "docm", "dotx", "dotm" -> {
                        avatarView.setImageResource(R.drawable.icon_doc)
                    }
                    "pdf" -> {
                        avatarView.setImageResource(R.drawable.icon_pdf)
                    }
                    "xls", "xlsx", "xlsm", "xlsb", "xltx" -> {
                        avatarView.setImageResource(R.drawable.icon_xlsx)
                    }
                    "ppt", "pptx", "pptm", "potx", "potm", "ppsx" -> {
                        avatarView.setImageResource(R.drawable.icon_ppt)
                    }
                    "jpg", "jpeg", "png" -> {
                        avatarView.setImageResource(R.drawable.icon_jpg)
                    }
                    "txt" -> {
                        avatarView.setImageResource(R.drawable.icon_txt)
                    }
                    "cad" -> {
                        avatarView.setImageResource(R.drawable.icon_cad)
                    }
                    else -> {
                        avatarView.setImageResource(R.drawable.icon_other)
                    }
                }

                if (showDelete) {
                    deleteView.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the row's layout space, so rows line up the
                    // same in both modes.
                    deleteView.visibility = View.INVISIBLE

                    itemView.setOnClickListenerWithTrigger {
                        val fileName = fileBean.name
                        val downUrl = fileBean.url
                        run {
                            // A row without a name or a URL does nothing when tapped.
                            if (!fileName.isNullOrEmpty() && !downUrl.isNullOrEmpty()) {
                                val downloadDir = File(
                                    Environment.getExternalStorageDirectory(),
                                    Environment.DIRECTORY_DOWNLOADS
                                )
                                val localFile = File(downloadDir, fileName)
                                if (!isInsideDir(downloadDir, localFile)) {
                                    Toast.makeText(context, "下载地址有误，无法下载！", Toast.LENGTH_SHORT).show()
                                } else if (localFile.exists()) {
                                    val builder = ConfirmDialog.ConfirmDialogBuilder(context)
                                    builder.apply {
                                        setTitle("系统下载目录已存在该文件，\n是否重新下载？")
                                        setOnRightAction {
                                            // The existing copy is removed before queuing, so the
                                            // destination name is free for the new download.
                                            localFile.delete()
                                            download(fileName, downUrl)
                                        }
                                        setConfirmLabel("确认")
                                        setCancelLabel("取消")
                                    }
                                    builder.create().show()
                                } else {
                                    download(fileName, downUrl)
                                }
                            }
                        }
                    }
                }

                deleteView.setOnClickListenerWithTrigger {
                    // Removes the bean at the position captured when this row was bound. Redrawing
                    // the whole list then renumbers the rows after it.
                    fileBeans.removeAt(position)
                    notifyDataSetChanged()
                }
            } catch (e: Exception) {
                avatarView.setImageResource(R.drawable.icon_other)
                nameView.text = "附件${position + 1}：无法识别"
                countView.text = "0kb"
            }
        }
    }

}
