/*
 * Full-screen drawing dialog for marking up a captured view before dispatching a task. toggle
 * shows the dialog and then copies the target view into PaletteView as its bitmap. The radio group
 * switches pen colour or the eraser, and undo defers to PaletteView's history. Finishing snapshots
 * the content layout into a JPEG in the cache directory and starts TaskDispatchActivity with its
 * path. Closing or pressing back asks for confirmation first.
 */
package com.brireno.modulecommand.dialog

import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.Toast
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.modulecommand.R
import com.brireno.modulecommand.ui.task.TaskDispatchActivity
import com.brireno.modulecommand.widget.PaletteView
import java.io.File
import java.io.FileOutputStream

class TaskDispatchEditDialog(context: Context) : Dialog(context) {

    private lateinit var dataView: View
    private lateinit var paletteView: PaletteView
    private lateinit var penRadioGroup: RadioGroup
    /**
     * On API 28 and above this context must be an Activity, because captureViewBitmap casts it to
     * reach the window. The toast and the confirm dialog use it as well.
     */
    private val hostContext = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_task_dispatch_edit)
        // A transparent window background plus MATCH_PARENT layout make the dialog cover the
        // screen without the default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        dataView = findViewById(R.id.content_lt)
        paletteView = findViewById(R.id.paletteView)
        penRadioGroup = findViewById(R.id.pen_rg)
        penRadioGroup.setOnCheckedChangeListener { group, radioId ->
            if (radioId == R.id.red_rb) {
                paletteView.setPenColor(Color.parseColor("#FF4E36"))
            } else if (radioId == R.id.green_rb) {
                paletteView.setPenColor(Color.parseColor("#4DAB6D"))
            } else if (radioId == R.id.black_rb) {
                paletteView.setPenColor(Color.parseColor("#000000"))
            } else if (radioId == R.id.blue_rb) {
                paletteView.setPenColor(Color.parseColor("#427CFF"))
            } else if (radioId == R.id.orange_rb) {
                paletteView.setPenColor(Color.parseColor("#FF6A06"))
            } else if (radioId == R.id.eraser_rb) {
                paletteView.useEraser()
            }
        }
        // Checking a button after the listener is attached fires the listener, so the palette
        // starts with the green_rb colour rather than PaletteView's own default.
        penRadioGroup.check(R.id.green_rb)

        findViewById<View>(R.id.close_iv).setOnClickListener {
            showExitConfirm()
        }
        findViewById<View>(R.id.undo_iv).setOnClickListener {
            // When there is nothing to undo, the user gets a toast instead of a silent no-op.
            if (paletteView.canUndo()) {
                paletteView.undo()
            } else {
                Toast.makeText(hostContext, "当前无可撤销的操作", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<View>(R.id.finish_tv).setOnClickListener {
            captureDataView()
        }

        // Outside touches do not cancel the dialog; it closes only through the close icon, back or
        // finish.
        setCanceledOnTouchOutside(false)
    }

    @TargetApi(Build.VERSION_CODES.P)
    private fun captureViewBitmap(view: View) {
        // @TargetApi only silences lint. This run-time SDK_INT check is what keeps PixelCopy off
        // devices below P.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            val srcLocation = IntArray(2)
            view.getLocationInWindow(srcLocation)
            // Window-relative bounds of the view. For example, a 1080×600 view at (0, 200) copies
            // window pixels from (0, 200) to (1080, 800).
            val srcRect = Rect(
                srcLocation[0],
                srcLocation[1],
                srcLocation[0] + view.width,
                srcLocation[1] + view.height
            )
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888, true)
            // PixelCopy is asynchronous. The bitmap reaches the palette only when the callback,
            // run on the view's handler, reports SUCCESS; any other result leaves the palette
            // unchanged.
            PixelCopy.request((hostContext as Activity).window, srcRect, bitmap, { result ->
                if (result == PixelCopy.SUCCESS) {
                    paletteView.setImageBitmap(bitmap)
                }
            }, view.handler)
        } else {   //Android P 以下通过 DrawingCache 获取 bitmap
            // Destroying first forces a fresh cache so an earlier snapshot is not reused.
            // createBitmap copies the cache so the bitmap stays usable after caching is switched
            // off.
            view.destroyDrawingCache()
            view.isDrawingCacheEnabled = true
            val bitmap = Bitmap.createBitmap(view.drawingCache)
            paletteView.setImageBitmap(bitmap)
            view.isDrawingCacheEnabled = false
        }
    }

    private fun saveBitmap(bitmap: Bitmap) {
        // The timestamped name is only the prefix. With a null suffix, createTempFile appends a
        // random part and ".tmp", for example "1700.jpg12345.tmp", so names do not collide within
        // one millisecond.
        val input = File.createTempFile("${System.currentTimeMillis()}.jpg", null, hostContext.cacheDir)
        try {
            val os = FileOutputStream(input)
            // Writes at maximum JPEG quality. The bitmap is recycled afterwards and must not be
            // touched again.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
            os.flush()
            os.close()
            bitmap.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        TaskDispatchActivity.startWithPath(hostContext, input.absolutePath)
        dismiss()
    }

    /**
     * Unlike captureViewBitmap, this always uses the drawing cache on every API level. The copied
     * bitmap belongs to saveBitmap, which recycles it.
     */
    private fun captureDataView() {
        dataView.destroyDrawingCache()
        dataView.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(dataView.drawingCache)
        saveBitmap(bitmap)
        dataView.isDrawingCacheEnabled = false
    }

    private fun showExitConfirm() {
        val builder = ConfirmDialog.ConfirmDialogBuilder(hostContext)
        builder.setTitle("退出后内容将无法保存，确认退出？")
        // Only the confirm (right) action closes this dialog; cancelling keeps the drawing.
        builder.setOnRightAction(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        builder.setConfirmLabel("确认")
        builder.setCancelLabel("取消")
        builder.create().show()
    }

    /**
     * show() must come first: paletteView is only assigned in onCreate, which runs during the
     * first show, and the capture writes into it.
     */
    fun toggle(targetView: View) {
        if (!isShowing) {
            show()
            captureViewBitmap(targetView)
        } else {
            dismiss()
        }
    }

    /**
     * Back goes through the same confirmation as the close icon instead of dismissing directly.
     */
    override fun onBackPressed() {
        showExitConfirm()
    }

}
