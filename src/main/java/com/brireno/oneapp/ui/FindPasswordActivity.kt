/*
 * Lets a user reset a password in two network steps: one request sends an SMS verification code
 * for the entered phone number, and a second submits the phone, code and new password. The
 * get-code label is disabled while its request is in flight. After a successful send, a Handler
 * ticks once per second through the shared countdown field and re-enables the label when it
 * reaches zero. Focus listeners flag the phone, code and password fields when their lengths fall
 * outside each field's range, and the submit handler checks lengths again before any request is
 * sent.
 */
package com.brireno.oneapp.ui

import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.android.material.textfield.TextInputLayout
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.AESCrypt
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.ClearEditText
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.net.DataManager
import okhttp3.MediaType
import okhttp3.RequestBody

class FindPasswordActivity : BaseActivity() {

    /**
     * Seconds left before another code can be requested; it is read for the label text after a
     * successful send, decremented by the Handler, and reset to 60 once it runs out.
     */
    private var countdown = 60
    /**
     * Each message with what 1 is one tick: starting from 60, the first tick shows 59 and posts
     * the next, and the tick that brings the value to 0 stops the loop, so the label counts 60
     * down to 1 over about a minute.
     */
    private val handler = Handler(Handler.Callback { msg ->
        if (msg.what == 1) {
            countdown--
            if (countdown > 0) {
                findViewById<TextView>(ViewIds.find_get_code).isEnabled = false
                findViewById<TextView>(ViewIds.find_get_code).text = "重新获取($countdown)"
                startCountdown()
            } else {
                cancelCountdown()
                // restart from the full length for the next request
                countdown = 60
                findViewById<TextView>(ViewIds.find_get_code).isEnabled = true
                findViewById<TextView>(ViewIds.find_get_code).text = "获取验证码"
            }
        }
        // Returning true marks the message as handled by this callback.
        true
    })

    override fun getLayoutID(): Int {
        return R.layout.activity_findpassword
    }

    override fun init() {
        findViewById<TextView>(ViewIds.find_get_code).setOnClickListenerWithTrigger {
            // Disabled before the request so repeated taps cannot queue several code requests;
            // each path of sendVerifyCode either re-enables it or starts the countdown.
            findViewById<TextView>(ViewIds.find_get_code).isEnabled = false
            val phone = findViewById<ClearEditText>(ViewIds.find_user_edit).editableText.toString().trim()
            sendVerifyCode(phone)
        }
        findViewById<ImageView>(ViewIds.backIv).setOnClickListenerWithTrigger {
            finish()
        }
        findViewById<EditText>(ViewIds.find_password_edit).filters = arrayOf(EmojiExcludeFilter())

        // The phone field accepts 6 to 13 characters here: leaving it with a length outside that
        // range sets the layout error, and refocusing with a length inside the range clears it.
        findViewById<ClearEditText>(ViewIds.find_user_edit).setOnFocusChangeListener { _, hasFocus ->
            findViewById<ClearEditText>(ViewIds.find_user_edit).sethasFocus(hasFocus)
            if (!hasFocus) {
                findViewById<ClearEditText>(ViewIds.find_user_edit).setClearIconVisible(false)
                val len = findViewById<ClearEditText>(ViewIds.find_user_edit).editableText.length
                if (6 > len || 13 < len) {
                    findViewById<TextInputLayout>(ViewIds.find_til_phone).run {
                        error = "请检查你的账号是否为11位数"
                        isErrorEnabled = true
                    }
                }
            } else if (hasFocus) {
                findViewById<ClearEditText>(ViewIds.find_user_edit).setClearIconVisible(findViewById<ClearEditText>(ViewIds.find_user_edit).text.isNotEmpty())
                val len = findViewById<ClearEditText>(ViewIds.find_user_edit).editableText.length
                if (6 <= len && 13 >= len) {
                    findViewById<TextInputLayout>(ViewIds.find_til_phone).run {
                        isErrorEnabled = false
                    }
                }
            }
        }
        // The code must be exactly 6 characters and the new password 6 to 16; assigning these
        // listeners replaces any focus listener set on those fields before.
        bindInputValidator("请输入正确验证码",findViewById(ViewIds.find_code_edit),findViewById(ViewIds.find_code_til),6,6)
        bindInputValidator("请输入6-16位新密码",findViewById(ViewIds.find_password_edit),findViewById(ViewIds.find_password_til),6,16)
        findViewById<Button>(ViewIds.find_submit_btn).setOnClickListener {
            val pwd = findViewById<EditText>(ViewIds.find_password_edit).editableText.toString().trim()
            val phone = findViewById<ClearEditText>(ViewIds.find_user_edit).editableText.toString().trim()
            val code = findViewById<EditText>(ViewIds.find_code_edit).editableText.toString().trim()
            // Checks run password, then phone (11 to 13 characters), then code; the first failure
            // shows its toast and returns before any request is made.
            if (pwd.length < 6 || pwd.length > 16) {
                toast("请输入6-16位密码")
                return@setOnClickListener
            }
            if (phone.length < 11||phone.length>13) {
                toast("请输入11位到13位账号")
                return@setOnClickListener
            }
            if (code.length != 6) {
                toast("请输入6位验证码")
                return@setOnClickListener
            }
            changePassword(phone, code, pwd)
        }
    }

    private fun bindInputValidator(message: String, editText: EditText, layout: TextInputLayout, min: Int, max: Int) {
        editText.onFocusChangeListener = FocusValidator(min, max, editText, layout, message)
    }
    private fun changePassword(phoneNumber: String, verifyCode: String, newPwd: String) {

        val body = JsonObject()
        body.addProperty("fieldName", phoneNumber)
        body.addProperty("notify", "SMS")
        body.addProperty("codeNumber", verifyCode)
        // The new password is passed through AESCrypt.encrypt before it is sent, and ifEncrypt is
        // set to true alongside it.
        body.addProperty("newPassword", AESCrypt.encrypt(newPwd))
        body.addProperty("ifEncrypt", true)
        body.addProperty("source", "XH")
        val requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body.toString())
        // Both callbacks dismiss the dialog, so it stays up until the request either succeeds or
        // fails.
        showLoadingDialog()
        val rxDisposable = DataManager.getInstance(this).findPassword(requestBody)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<Boolean>>() {

                    override fun failure(errType: Int, errMsg: String) {
                        dismissLoadingDialog()
                        toast(errMsg)
                    }

                    override fun success(responseModel: ResponseModel<Boolean>) {
                        L.i("changePassword ${Gson().toJson(responseModel)}")
                        dismissLoadingDialog()
                        // Only a body of exactly true counts as success and closes the screen; a
                        // null or false body shows the server message instead.
                        if (responseModel.body != null && responseModel.body == true) {
                            toast("设置密码成功")
                            finish()
                        } else {
                            toast(responseModel.message)
                        }
                    }
                })
        addDisposable(rxDisposable)
    }

    private fun cancelCountdown() {
        // Removing pending tick messages ends the loop; the callback calls this at zero, and
        // onDestroy calls it so that no queued tick touches views after the activity is gone.
        handler.removeMessages(1)
    }

    private fun startCountdown() {
        handler.sendEmptyMessageDelayed(1, 1000)
    }

    /**
     * Empty input, and input whose trimmed length is not exactly 11, are rejected locally, and the
     * label is re-enabled so the user can retry.
     */
    private fun sendVerifyCode(phone: String) {
        if (phone.isEmpty()) {
            toast("请输入电话号码")
            findViewById<TextView>(ViewIds.find_get_code).isEnabled = true
            return
        }
        if (phone.trim().length != 11) {
            toast("请输入正确电话号码")
            findViewById<TextView>(ViewIds.find_get_code).isEnabled = true
            return
        }
        val body = JsonObject()
        body.addProperty("fieldName", phone.trim())
        body.addProperty("notify", "SMS")
        val requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body.toString())
        val rxDisposable = DataManager.getInstance(this).verifyAccount(requestBody)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<Boolean>>() {

                    override fun success(resp: ResponseModel<Boolean>) {
                        // Re-enabled first so that a false body leaves the label usable; on true
                        // it is disabled again, shows the current countdown (60 on a first send),
                        // and schedules the first tick one second later.
                        findViewById<TextView>(ViewIds.find_get_code).isEnabled = true
                        if (resp.body != null && resp.body == true) {
                            //验证码已发送
                            findViewById<TextView>(ViewIds.find_get_code).isEnabled = false
                            findViewById<TextView>(ViewIds.find_get_code).text = "重新获取($countdown)"
                            startCountdown()
                        } else {
                            toast(resp.message.toString())
                        }
                    }

                    override fun failure(errType: Int, errMsg: String) {
                        findViewById<TextView>(ViewIds.find_get_code).isEnabled = true
                        toast(errMsg)
                    }
                })
        addDisposable(rxDisposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelCountdown()
    }
}
