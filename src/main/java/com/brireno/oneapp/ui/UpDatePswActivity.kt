/*
 * Change-password screen with three PassWordEditText fields (old, new, confirm), each paired with
 * an error Group. Focus-change, editor-action and text-change listeners show or hide those groups.
 * They also recompute whether the confirm button is enabled, based on group visibility and empty
 * fields. The groups' visibility is the shared state: upDatePsw re-runs every check, then stops if
 * any group is visible. Otherwise it builds a JSON body with AES-encrypted passwords, sends it
 * through DataManager.updateAccount, and on a true result goes to MainActivity.
 */
package com.brireno.oneapp.ui

import com.brireno.modulebase.net.ApiCode
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.AESCrypt
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.PassWordEditText
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.net.DataManager
import okhttp3.RequestBody
import okhttp3.MediaType
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class UpDatePswActivity : BaseActivity(), CoroutineScope by MainScope() {

    override fun getLayoutID() = R.layout.activity_updata_password

    override fun init() {
        // A click runs the full validation in upDatePsw again, so an error is still caught even if
        // the button state is stale.
        findViewById<Button>(ViewIds.confirmBt).setOnClickListenerWithTrigger {
            upDatePsw()
        }
        findViewById<ImageView>(ViewIds.backIv).setOnClickListenerWithTrigger {
            finish()
        }

        // 输入完旧密码时，失去焦点时，根据情况显示或隐藏旧的密码输入错误的提示
        findViewById<PassWordEditText>(ViewIds.oldPassEv).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Only emptiness is checked for the old password, on the raw text. A value of
                // spaces counts as filled here.
                val oldPsw = findViewById<PassWordEditText>(ViewIds.oldPassEv).text.toString()
                val group = findViewById<Group>(ViewIds.oldErrorGp)
                if (oldPsw.isEmpty()) {
                    group.visibility = View.VISIBLE
                } else {
                    group.visibility = View.GONE
                }
            }
        }

        // 输入完新密码时，失去焦点时，根据情况显示或隐藏新的密码输入错误的提示
        findViewById<PassWordEditText>(ViewIds.newPassEv).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val newPsw = findViewById<PassWordEditText>(ViewIds.newPassEv).text.toString()
                // newPasswordCheck both sets the error text and toggles newErrorGp. Nothing is
                // returned.
                newPasswordCheck(newPsw)
            }
        }

        // 输入完确认密码时，失去焦点时，根据情况显示或隐藏确认密码输入错误的提示
        findViewById<PassWordEditText>(ViewIds.confirmPassEv).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val confirmPsw = findViewById<PassWordEditText>(ViewIds.confirmPassEv).text.toString()
                val newPsw = findViewById<PassWordEditText>(ViewIds.newPassEv).text.toString()
                val group = findViewById<Group>(ViewIds.confirmGp)
                // Exact string comparison. If both fields are empty they match and the mismatch
                // hint is hidden.
                if (confirmPsw != newPsw) {
                    group.visibility = View.VISIBLE
                } else {
                    group.visibility = View.GONE
                }

            } else {
                // This branch runs when the confirm field gains focus. If the new password is
                // still empty, focus is sent back to the new-password field, so confirm cannot be
                // filled first. Moving focus away makes this listener run again with hasFocus
                // false.
                val newPsw = findViewById<PassWordEditText>(ViewIds.newPassEv).text.toString()
                // 当新密码为空
                if (newPsw.isEmpty()) {
                    findViewById<PassWordEditText>(ViewIds.newPassEv).requestFocus()
                    findViewById<PassWordEditText>(ViewIds.confirmPassEv).clearFocus()
                }
            }
        }

        // On NEXT or DONE the button state is recomputed. Returning false lets the IME's default
        // handling continue, such as moving focus on NEXT. That focus move, or the clearFocus
        // below, triggers this field's focus-loss check only after the button state has been set.
        findViewById<PassWordEditText>(ViewIds.confirmPassEv).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                val button = findViewById<Button>(ViewIds.confirmBt)
                // The button is enabled only when none of the three error groups is visible and
                // none of the three fields is empty. The same condition is written out four times
                // (in three editor listeners and the TextWatcher). All four copies must be kept in
                // step.
                if (findViewById<Group>(ViewIds.oldErrorGp).visibility == View.VISIBLE || findViewById<Group>(
                        ViewIds.newErrorGp
                    ).visibility == View.VISIBLE || findViewById<Group>(ViewIds.confirmGp).visibility == View.VISIBLE
                    || findViewById<PassWordEditText>(ViewIds.confirmPassEv).text.toString()
                        .isEmpty() || findViewById<PassWordEditText>(ViewIds.newPassEv).text.toString()
                        .isEmpty()
                    || findViewById<PassWordEditText>(ViewIds.oldPassEv).text.toString().isEmpty()
                ) {
                    button.isEnabled = false
                } else {
                    button.isEnabled = true
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // On DONE the keyboard is hidden and focus cleared. Clearing focus fires the
                    // focus-loss validation for this field.
                    AppUtils.hideSoftInputFromWindow(this@UpDatePswActivity)
                    findViewById<PassWordEditText>(ViewIds.confirmPassEv).clearFocus()
                }
            }
            return@setOnEditorActionListener false
        }

        // Same enable rule and DONE handling as the confirm field, applied to the old-password
        // field.
        findViewById<PassWordEditText>(ViewIds.oldPassEv).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                val button = findViewById<Button>(ViewIds.confirmBt)
                if (findViewById<Group>(ViewIds.oldErrorGp).visibility == View.VISIBLE || findViewById<Group>(
                        ViewIds.newErrorGp
                    ).visibility == View.VISIBLE || findViewById<Group>(ViewIds.confirmGp).visibility == View.VISIBLE
                    || findViewById<PassWordEditText>(ViewIds.confirmPassEv).text.toString()
                        .isEmpty() || findViewById<PassWordEditText>(ViewIds.newPassEv).text.toString()
                        .isEmpty()
                    || findViewById<PassWordEditText>(ViewIds.oldPassEv).text.toString().isEmpty()
                ) {
                    button.isEnabled = false
                } else {
                    button.isEnabled = true
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideSoftInputFromWindow(this@UpDatePswActivity)
                    findViewById<PassWordEditText>(ViewIds.oldPassEv).clearFocus()
                }
            }
            return@setOnEditorActionListener false
        }

        // Same enable rule and DONE handling, applied to the new-password field.
        findViewById<PassWordEditText>(ViewIds.newPassEv).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                val button = findViewById<Button>(ViewIds.confirmBt)
                if (findViewById<Group>(ViewIds.oldErrorGp).visibility == View.VISIBLE || findViewById<Group>(
                        ViewIds.newErrorGp
                    ).visibility == View.VISIBLE || findViewById<Group>(ViewIds.confirmGp).visibility == View.VISIBLE
                    || findViewById<PassWordEditText>(ViewIds.confirmPassEv).text.toString()
                        .isEmpty() || findViewById<PassWordEditText>(ViewIds.newPassEv).text.toString()
                        .isEmpty()
                    || findViewById<PassWordEditText>(ViewIds.oldPassEv).text.toString().isEmpty()
                ) {
                    button.isEnabled = false
                } else {
                    button.isEnabled = true
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideSoftInputFromWindow(this@UpDatePswActivity)
                    findViewById<PassWordEditText>(ViewIds.newPassEv).clearFocus()
                }
            }
            return@setOnEditorActionListener false
        }

        // Only the confirm field watches every keystroke. Typing in the old or new field changes
        // nothing until focus leaves it or an editor action fires.
        findViewById<PassWordEditText>(ViewIds.confirmPassEv).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The field text is read again instead of using s, so the comparison always uses
                // the current contents of both fields.
                val confirmPsw = findViewById<PassWordEditText>(ViewIds.confirmPassEv).text.toString()
                val newPsw = findViewById<PassWordEditText>(ViewIds.newPassEv).text.toString()
                val group = findViewById<Group>(ViewIds.confirmGp)
                if (confirmPsw != newPsw) {
                    group.visibility = View.VISIBLE
                } else {
                    group.visibility = View.GONE
                }
                val button = findViewById<Button>(ViewIds.confirmBt)
                if (findViewById<Group>(ViewIds.oldErrorGp).visibility == View.VISIBLE || findViewById<Group>(
                        ViewIds.newErrorGp
                    ).visibility == View.VISIBLE || findViewById<Group>(ViewIds.confirmGp).visibility == View.VISIBLE
                    || findViewById<PassWordEditText>(ViewIds.confirmPassEv).text.toString()
                        .isEmpty() || findViewById<PassWordEditText>(ViewIds.newPassEv).text.toString()
                        .isEmpty()
                    || findViewById<PassWordEditText>(ViewIds.oldPassEv).text.toString().isEmpty()
                ) {
                    button.isEnabled = false
                } else {
                    button.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    // 判断新密码格式是否正确
    private fun newPasswordCheck(newPassword: String) {
        // The checks run in order, and the first failure sets the message. Allowed characters are
        // ASCII letters, digits and CJK ideographs in U+4E00–U+9FA5, one or more. Because the
        // pattern uses +, an empty string fails here with the symbol message. For example,
        // "abc_123" fails on the underscore.
        if (!Pattern.matches("^[a-zA-Z0-9\\u4e00-\\u9fa5]+\$", newPassword)) {
            findViewById<TextView>(ViewIds.newErrorTv).text =
                resources.getString(R.string.error_new_hint_symbol)
        } else {
            // A password equal to the user's code is rejected. The comparison is exact and
            // case-sensitive.
            if (newPassword == UserHelper.getInstance().userCode) {
                findViewById<TextView>(ViewIds.newErrorTv).text =
                    resources.getString(R.string.error_new_hint_name)
            } else {
                // Length counts UTF-16 chars, so each CJK ideograph in the allowed range counts as
                // one. "ab12" (4) fails, while "ab1234" (6) passes this step.
                if (newPassword.length < 6 || newPassword.length > 16) {
                    findViewById<TextView>(ViewIds.newErrorTv).text =
                        resources.getString(R.string.error_new_hint_length)
                } else {
                    // Character.isLetter is also true for CJK ideographs, so "中abc12" passes and
                    // "1abcde" gets the start error. This is the only path that hides the group,
                    // and it returns early so the line at the end is skipped.
                    if (Character.isLetter(newPassword[0])) {
                        findViewById<Group>(ViewIds.newErrorGp).visibility = View.GONE
                        return
                    } else {
                        findViewById<TextView>(ViewIds.newErrorTv).text =
                            resources.getString(R.string.error_new_hint_start)
                    }
                }
            }
        }
        // Every failed check falls through to here, so the error group is shown with whichever
        // message was set last.
        findViewById<Group>(ViewIds.newErrorGp).visibility = View.VISIBLE
    }

    /**
     * 修改密码
     */
    private fun upDatePsw() {
        // The new password is used exactly as typed, while the old password is trimmed before
        // encryption.
        val newPsw = findViewById<PassWordEditText>(ViewIds.newPassEv).text.toString()
        val oldPsw = findViewById<PassWordEditText>(ViewIds.oldPassEv).text.trim().toString()
        // Must run before the newErrorGp check below, because that check reads the visibility this
        // call sets.
        newPasswordCheck(newPsw)
        val confirmGroup = findViewById<Group>(ViewIds.confirmGp)
        confirmGroup.visibility =
            if (findViewById<PassWordEditText>(ViewIds.confirmPassEv).text.toString() != newPsw) View.VISIBLE else View.GONE
        val oldGroup = findViewById<Group>(ViewIds.oldErrorGp)
        oldGroup.visibility =
            if (findViewById<PassWordEditText>(ViewIds.oldPassEv).text.toString().isEmpty()) View.VISIBLE else View.GONE
        // If any group is visible the method stops without a request. The user sees only the
        // inline error groups.
        if (findViewById<Group>(ViewIds.newErrorGp).visibility == View.VISIBLE ||
            confirmGroup.visibility == View.VISIBLE || oldGroup.visibility == View.VISIBLE
        ) {
            return
        }
        // Both passwords go through AESCrypt.encrypt, and ifEncrypt is sent as true alongside
        // them. The username is the same userCode used in newPasswordCheck.
        val mJsonObject = JsonObject()
        mJsonObject.addProperty(
            "source",
            "XH"
        )
        mJsonObject.addProperty(
            "username",
            UserHelper.getInstance().userCode
        )
        mJsonObject.addProperty(
            "newPassword",
            AESCrypt.encrypt(newPsw)
        )
        mJsonObject.addProperty(
            "oldPassword",
            AESCrypt.encrypt(oldPsw)
        )
        mJsonObject.addProperty("ifEncrypt", true)

        // The JSON object is serialised with toString and sent as a UTF-8 JSON request body.
        val mRequestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mJsonObject.toString())
        // The loading dialog is shown before the request. Both failure and success dismiss it.
        showLoadingDialog()
        val responseModelFlow = DataManager.getInstance(this).updateAccount(mRequestBody)
            .compose(RxSchedulers.compose())
        // The callback object is both the subscriber to the request and the value passed to
        // addDisposable.
        object : ResponseCallBack<ResponseModel<Boolean>>() {
            override fun failure(errorCode: Int, message: String) {
                dismissLoadingDialog()
                // Only a gateway timeout shows the error message here. Other failure codes just
                // close the dialog in this method.
                if (errorCode == ApiCode.GATEWAY_TIMEOUT) {
                    toast(message)
                }
            }

            override fun success(data: ResponseModel<Boolean>) {
                dismissLoadingDialog()
                // Code "0000" with body true leads to MainActivity, and body false toasts the
                // server message. A null body only closes the dialog. Any other code toasts the
                // server message.
                if (data.code == "0000") {
                    data.body?.let {
                        if (it) {
                            navigateToMain()
                        } else {
                            toast(data.message)
                        }
                    }
                } else {
                    toast(data.message)
                }
            }
        }.apply {
            // The request is subscribed first, then the subscription is registered through
            // addDisposable.
            responseModelFlow.subscribe(this)
            addDisposable(this)
        }
    }

    /**
     * 跳转到MainActivity
     */
    private fun navigateToMain() {
        // MainActivity is started with the extra msgType set to "0002", and this screen is
        // finished. overridePendingTransition is called after finish so the fade animations apply
        // to this switch.
        startActivity(Intent(this@UpDatePswActivity, MainActivity::class.java).apply {
            putExtra("msgType", "0002")
        })
        finish()
        overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
    }
}
