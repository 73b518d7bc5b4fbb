/*
 * Shows a centered full-screen card for an optional person; when person is null, an empty message
 * replaces the name, path, avatar and call row. showAtCenter displays the popup, then renders the
 * given view into a bitmap shown in content_iv as a preview. The dispatch action snapshots
 * captureView through its drawing cache and writes it as a JPEG in cacheDir. It then starts
 * TaskDispatchActivity with that path, adding the person's id and name when there is a person, and
 * dismisses. The call row asks for CALL_PHONE and dials only if the permission is granted.
 */
package com.brireno.modulecommand.dialog

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.ResourcePerson
import com.brireno.modulecommand.ui.task.TaskDispatchActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.io.FileOutputStream

/**
 * context must be an AppCompatActivity, because dialPhone casts it to one when the call row is
 * tapped.
 */
class ShareCardPopup(private val context: Context, private val person: ResourcePerson?) : PopupWindow() {
    private val imageView: ImageView
    private val captureView: View

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.popup_share_card, null)
        contentView = view
        imageView = contentView.findViewById(R.id.content_iv)
        captureView = contentView.findViewById(R.id.content_image_lt)

        if (person == null) {
            contentView.findViewById<View>(R.id.personLt).visibility = View.GONE
            contentView.findViewById<View>(R.id.emptyTv).visibility = View.VISIBLE
        } else {
            contentView.findViewById<View>(R.id.personLt).visibility = View.VISIBLE
            contentView.findViewById<View>(R.id.emptyTv).visibility = View.GONE
            val nameTv = contentView.findViewById<TextView>(R.id.nameTv)
            val pathNameTv = contentView.findViewById<TextView>(R.id.pathNameTv)
            val avatarIv = contentView.findViewById<ImageView>(R.id.avatarIv)
            // A null name or pathName is shown as empty text rather than "null".
            nameTv.text = person.name ?: ""
            pathNameTv.text = person.pathName ?: ""
            GlideImageLoader.displayImage(
                context,
                person.avatar,
                avatarIv,
                R.mipmap.default_avatar
            )

            contentView.findViewById<View>(R.id.callLt).setOnClickListener {
                dialPhone(person.phone)
            }
        }

        contentView.findViewById<View>(R.id.dispatchLt).setOnClickListener {
            // Any exception from capturing, writing or starting the activity becomes a toast, and
            // the popup stays open.
            try {
                captureContent()
            } catch (exception: Exception) {
                Toast.makeText(context, "操作出现错误", Toast.LENGTH_SHORT).show()
            }
        }

        // Dismiss when touching above or below the content area
        contentView.setOnTouchListener { v, event ->
            val touchY = event.y
            // Only touches inside the vertical band of content_lt are kept. With y 300 and height
            // 500, touches at 250 or 850 dismiss and a touch at 600 does not.
            if (touchY < contentView.findViewById<View>(R.id.content_lt).y || touchY > contentView.findViewById<View>(
                    R.id.content_lt
                ).y + contentView.findViewById<View>(R.id.content_lt).height
            ) {
                dismiss()
            }
            true
        }

        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        isTouchable = true
        isFocusable = true
        update()
    }

    private fun showPreview(view: View) {
        // The bitmap is null when the view has not been measured or allocation failed twice; the
        // preview is then left unchanged.
        val bitmap = createViewBitmap(view)
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap)
        }
    }

    private fun dialPhone(phone: String?) {
        RxPermissions(context as AppCompatActivity).request(Manifest.permission.CALL_PHONE).subscribe { granted ->
            if (granted) {
                val intent = Intent(Intent.ACTION_CALL)
                intent.data = Uri.parse("tel:${phone}")
                context.startActivity(intent)
            }
        }
    }

    private fun saveBitmap(bitmap: Bitmap) {
        // The timestamp name is only the prefix. With a null suffix the created file ends in
        // ".tmp", and its path is what is passed on.
        val tempFile = File.createTempFile(
            "${System.currentTimeMillis()}.jpg", null, context.cacheDir
        )
        try {
            val out = FileOutputStream(tempFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
            // Recycling frees the copy made in captureContent after it has been written; the
            // drawing cache itself is not touched here.
            bitmap.recycle()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // With a person, the activity also receives the person's id and name; otherwise only the
        // image path is passed.
        if (person != null) {
            TaskDispatchActivity.startWithExecutor(
                context,
                tempFile.absolutePath,
                person.id,
                person.name
            )
        } else {
            TaskDispatchActivity.startWithPath(context, tempFile.absolutePath)
        }
        dismiss()
    }

    private fun captureContent() {
        // Destroying the old cache makes drawingCache rebuild from the current content.
        // createBitmap copies it so the copy outlives disabling the cache below.
        captureView.destroyDrawingCache()
        captureView.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(captureView.drawingCache)
        saveBitmap(bitmap)
        captureView.isDrawingCacheEnabled = false
    }

    private fun createViewBitmap(v: View?): Bitmap? {
        if (v == null) {
            return null
        }
        var bitmap: Bitmap? = null
        v.destroyDrawingCache()
        v.isDrawingCacheEnabled = true
        // A view with zero measured width or height skips drawing and returns null.
        if (v.measuredWidth > 0 && v.measuredHeight > 0) {
            try {
                bitmap = Bitmap.createBitmap(
                    v.measuredWidth,
                    v.measuredHeight,
                    Bitmap.Config.ARGB_8888
                )
            } catch (error: OutOfMemoryError) {
                // Free memory and retry once
                System.gc()
                // This is the second and last allocation attempt; if it also fails, bitmap is
                // still null and null is returned.
                try {
                    bitmap = Bitmap.createBitmap(
                        v.measuredWidth,
                        v.measuredHeight,
                        Bitmap.Config.ARGB_8888
                    )
                } catch (error1: OutOfMemoryError) {
                    return bitmap
                }
            }

            val canvas = Canvas(bitmap!!)
            val paint = Paint()
            canvas.drawBitmap(bitmap!!, 0f, bitmap!!.height.toFloat(), paint)
            // The view draws itself into the bitmap at its measured size, producing the snapshot
            // used for the preview.
            v.draw(canvas)
            v.isDrawingCacheEnabled = false
        }
        return bitmap
    }

    fun showAtCenter(targetView: View) {
        if (!isShowing) {
            // The preview is built from the target view passed in here, after the popup is shown.
            showAtLocation(targetView, Gravity.CENTER, 0, 0)
            showPreview(targetView)
        } else {
            // Calling again while showing dismisses instead, so this method toggles the popup.
            dismiss()
        }
    }
}
