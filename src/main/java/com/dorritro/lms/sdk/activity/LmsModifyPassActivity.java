/*
 * Changes the signed-in user's password using an emailed verification code of type "2". The
 * get-code flow mirrors account deletion: the view is disabled, a countdown runs on
 * mCountdownHandler, and a failed request re-enables it. submit() checks the network, then
 * validates the fields in a fixed order and stops at the first problem, showing it in the shared
 * mDialog. Only when all checks pass does it show a loading dialog and call setPassword with the
 * plain new password and the code; success shows a toast and closes the screen, and failure shows
 * the server's message.
 */
package com.dorritro.lms.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.bean.CommonBean;
import com.dorritro.lms.sdk.encryption.Encryption;
import com.dorritro.lms.sdk.listener.ICommonCallback;
import com.dorritro.lms.sdk.network.IResponseCallback;
import com.dorritro.lms.sdk.utils.NetworkUtil;
import com.dorritro.lms.sdk.utils.StringUtils;
import com.dorritro.lms.sdk.weiget.ExpandEditText;
import com.dorritro.lms.sdk.weiget.LmsClassicDialog;
import com.dorritro.lms.sdk.weiget.LmsLoadDialog;
import com.dorritro.lms.sdk.weiget.TToast;

/**
 * @desc 修改密码
 */
public class LmsModifyPassActivity extends LmsBaseActivity implements TextWatcher {

    private TextView mTvGetCode;
    /**
     * These fields return a String from getText(), unlike the plain EditText for the code, which
     * needs toString().
     */
    private ExpandEditText mEtOldPass, mEtNewPass, mEtConfirmPass;
    private EditText mEtCode;
    private Button mBtnConfirm;

    /**
     * Loading dialog shown only while setPassword is in flight and dismissed first in its
     * callback.
     */
    private LmsLoadDialog mLoadDialog;
    private LmsClassicDialog mDialog;

    private Handler mCountdownHandler = new Handler();
    /**
     * Countdown value shared by the get-code failure path and mCountdownRunnable; both reset it to
     * 60.
     */
    private int mCountDown = 60;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LmsModifyPassActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.lms_activity_modify_pass;
    }

    @Override
    public void initView() {
        setTitle(R.string.lms_person_change_password);
        mLoadDialog = new LmsLoadDialog(mContext);
        mDialog = new LmsClassicDialog(mContext);
        mTvGetCode = findViewById(R.id.tv_get_code);
        mEtOldPass = findViewById(R.id.et_old_pass);
        mEtNewPass = findViewById(R.id.et_new_pass);
        mEtCode = findViewById(R.id.et_code);
        mEtConfirmPass = findViewById(R.id.et_confirm_pass);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        // Sets the confirm button's starting style before the text listeners from setListener are
        // attached.
        check();
    }

    @Override
    public void setListener() {
        super.setListener();
        // All four inputs share this activity as their watcher, so any edit re-runs check() over
        // every field.
        mEtOldPass.addTextChangedListener(this);
        mEtNewPass.addTextChangedListener(this);
        mEtCode.addTextChangedListener(this);
        mEtConfirmPass.addTextChangedListener(this);
        mTvGetCode.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_get_code) {
            if (!NetworkUtil.isConnected(mContext)) {
                TToast.shortToast(mContext, R.string.lms_setting_http_error);
                return;
            }
            // Removing pending posts before post() keeps one countdown chain; the immediate run
            // shows "59S" at once.
            mTvGetCode.setEnabled(false);
            mCountdownHandler.removeCallbacks(mCountdownRunnable);
            mCountdownHandler.post(mCountdownRunnable);
            // 3-注销账户验证码，2-修改密码验证码
            LMS.getInstance().sendVerifyCode(LMS.getInstance().getLoginName(), "2", new IResponseCallback() {
                @Override
                public void onResponse(String result) {
                    int code = JSON.parseObject(result).getIntValue("code");
                    if (LMS.SUCCESS == code) {
                        showDialog(getString(R.string.lms_send_email_tip));
                    } else {
                        // A non-success code goes through onFail, so the view and counter reset
                        // the same way as a failed request.
                        onFail(new Exception("Code:" + code));
                    }
                }

                @Override
                public void onFail(Exception e) {
                    mTvGetCode.setEnabled(true);
                    mTvGetCode.setText(R.string.lms_sign_get_code);
                    mCountdownHandler.removeCallbacks(mCountdownRunnable);
                    mCountDown = 60;
                    showDialog(getString(R.string.lms_request_fail));
                }
            });
        } else if (id == R.id.btn_confirm) {
            submit();
        }
    }

    /**
     * Validation order matters: the old password must match the stored one before the new
     * password's format, its difference from the old one, confirmation equality and the code are
     * checked, and only the first failing rule is shown.
     */
    private void submit() {
        if (!check()) {
            return;
        }
        if (!NetworkUtil.isConnected(mContext)) {
            TToast.shortToast(mContext, R.string.lms_setting_http_error);
            return;
        }
        // The old password is run through Encryption.encodeKey so it can be compared with the
        // value stored under "PASS" in the account manager.
        String oldPass = Encryption.encodeKey(mEtOldPass.getText());
        String newPass = mEtNewPass.getText();
        String confirmPass = mEtConfirmPass.getText();
        String code = mEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(mEtOldPass.getText())) {
            showDialog(getString(R.string.lms_tip_enter_password));
            return;
        }
        if (!oldPass.equals(LMS.getInstance().getAccountManagerHelper().getAccountDataByKey("PASS", true))) {
            showDialog(getString(R.string.lms_tip_change_password_error));
            return;
        }
        if (TextUtils.isEmpty(newPass)) {
            showDialog(getString(R.string.lms_tip_enter_password));
            return;
        }
        // The new password must pass StringUtils.isRegisterPassword before the confirm field is
        // even looked at.
        if (!StringUtils.isRegisterPassword(newPass)) {
            showDialog(getString(R.string.lms_login_password_error_tip));
            return;
        }
        if (TextUtils.isEmpty(confirmPass)) {
            showDialog(getString(R.string.lms_sign_confirm_password));
            return;
        }
        // Compares the plain old and new text, so reusing the old password is rejected before the
        // confirmation mismatch check below.
        if (mEtOldPass.getText().equals(newPass)) {
            showDialog(getString(R.string.lms_ui_same_as_old_noes));
            return;
        }
        if (!newPass.equals(confirmPass)) {
            showDialog(getString(R.string.lms_tip_password_inconsistency));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showDialog(getString(R.string.lms_tip_enter_code));
            return;
        }
        mLoadDialog.setMessage(R.string.lms_tip_loading);
        mLoadDialog.show();
        // The new password and the trimmed code are sent as typed; the account check above is the
        // only place the encoded form is used.
        LMS.getInstance().setPassword(newPass, code, new ICommonCallback() {
            @Override
            public void callback(CommonBean item) {
                mLoadDialog.dismiss();
                if (item.code == LMS.SUCCESS) {
                    TToast.shortToast(mContext, R.string.lms_forget_result_msg);
                    finish();
                } else {
                    // Failures show the server-supplied message with only an OK button, via the -1
                    // sentinel for the right button.
                    showDialog(item.msg, R.string.lms_app_ok, -1, null, null);
                }
            }
        });
    }

    private void showDialog(String msg) {
        showDialog(msg, R.string.lms_app_ok, -1, null, null);
    }

    /**
     * A button id of -1 skips that button, so the reused mDialog keeps whatever that side had from
     * an earlier call.
     */
    private void showDialog(String msg, int tvLeft, int tvRight, View.OnClickListener listenerLeft, View.OnClickListener listenerRight) {
        mDialog.setMessage(msg);
        if (tvLeft != -1) {
            mDialog.setLeftListener(tvLeft, listenerLeft);
        }
        if (tvRight != -1) {
            mDialog.setRightListener(tvRight, listenerRight);
        }
        mDialog.show();
    }

    /**
     * Runnable * 开启获取验证码倒计时
     */
    private Runnable mCountdownRunnable = new Runnable() {
        // Same countdown as get-code: 60 drops to 59 on the first run and is re-posted every 1000
        // ms until it hits 0, then resets to 60 and re-enables the view.
        public void run() {
            mCountDown--;
            if (mCountDown > 0) {
                mCountdownHandler.postDelayed(mCountdownRunnable, 1000);
                mTvGetCode.setText(String.format("%1$dS", mCountDown));
            } else {
                mCountDown = 60;
                mTvGetCode.setEnabled(true);
                mTvGetCode.setText(R.string.lms_sign_get_code);
                mCountdownHandler.removeCallbacks(mCountdownRunnable);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself hide the soft keyboard for the three password
        // fields before the default handling runs.
        InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(mEtOldPass.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEtNewPass.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEtConfirmPass.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        check();
    }

    /**
     * Only styles the confirm button; all four fields must be non-empty for the active drawable,
     * and submit() uses the returned value to stop early.
     */
    private boolean check() {
        String oldPass = Encryption.encodeKey(mEtOldPass.getText());
        String newPass = mEtNewPass.getText();
        String confirmPass = mEtConfirmPass.getText();
        String code = mEtCode.getText().toString().trim();
        boolean click = !TextUtils.isEmpty(oldPass)
                && !TextUtils.isEmpty(newPass)
                && !TextUtils.isEmpty(confirmPass)
                && !TextUtils.isEmpty(code);
        mBtnConfirm.setBackgroundResource(click ? R.drawable.lms_btn_bg : R.drawable.shape_gray_aaaaaa_bg);
        return click;
    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown posts so none run against this activity's views after it is
        // destroyed.
        mCountdownHandler.removeCallbacks(mCountdownRunnable);
        super.onDestroy();
    }
}
