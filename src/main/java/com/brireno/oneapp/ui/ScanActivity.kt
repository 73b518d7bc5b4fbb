/*
 * Runs a ZBar camera scanner that passes the first non-empty decoded text to ScanResultActivity
 * and then closes. Camera use follows the activity lifecycle: onStart opens the camera and starts
 * recognition with the scan rectangle drawn, onStop releases the camera, and onDestroy releases
 * the scanner view. An empty decode restarts recognition instead of leaving the screen.
 */
package com.brireno.oneapp.ui

import android.app.Service
import android.os.Vibrator
import android.widget.ImageView
import androidx.drawerlayout.widget.DrawerLayout
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zbar.ZBarView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds

class ScanActivity : BaseActivity() {

    /**
     * Gives a 200 ms vibration as feedback once a code has been read.
     */
    private fun vibrate2() {
        val vibrator = getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }

    override fun init() {
        findViewById<ImageView>(ViewIds.backIv).setOnClickListenerWithTrigger {
            finish()
        }
        findViewById<ZBarView>(ViewIds.zbarView).setDelegate(object : QRCodeView.Delegate {
            override fun onScanQRCodeOpenCameraError() {

            }

            override fun onCameraAmbientBrightnessChanged(result: Boolean) {

            }


            override fun onScanQRCodeSuccess(result: String?) {
                if (result.isNullOrEmpty()) {
                    // Nothing recognized, keep scanning
                    findViewById<ZBarView>(ViewIds.zbarView).startSpot()
                    return
                }
                // Only a non-empty result gets here: it vibrates, opens ScanResultActivity with
                // the raw text, and finishes, so back does not return to the scanner.
                vibrate2()
                ScanResultActivity.start(this@ScanActivity,result)
                finish()
            }

        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Looked up as nullable so a missing view does not throw during teardown.
        findViewById<ZBarView?>(ViewIds.zbarView)?.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        findViewById<ZBarView>(ViewIds.zbarView).startCamera()
        findViewById<ZBarView>(ViewIds.zbarView).startSpotAndShowRect()
    }

    override fun onStop() {
        super.onStop()
        findViewById<ZBarView>(ViewIds.zbarView).stopCamera()
    }

    override fun setStatusBar() {
        val drawerLayout = findViewById<DrawerLayout>(ViewIds.drawerLayout)
        StatusBarUtils.setTransparentForDrawerLayout(this, drawerLayout)
        StatusBarUtils.setLightMode(this)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_scan
    }

}
