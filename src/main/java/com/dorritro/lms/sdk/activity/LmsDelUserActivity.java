/*
 * Deletes the signed-in account using a verification code. Tapping the get-code view disables it,
 * starts a once-per-second countdown on mCountdownHandler and requests a code of type "3" for the
 * login name. Confirming runs check(), then asks once more in a separate dialog, then sends the
 * typed code to delUser; success logs out and closes the screen, and any other result code is
 * shown as a message. Text edits only restyle the confirm button through check().
 */
package com.dorritro.lms.sdk.activity;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.bean.CommonBean;
import com.dorritro.lms.sdk.listener.ICommonCallback;
import com.dorritro.lms.sdk.network.IResponseCallback;
import com.dorritro.lms.sdk.utils.NetworkUtil;
import com.dorritro.lms.sdk.utils.StringUtils;
import com.dorritro.lms.sdk.weiget.LmsClassicDialog;
import com.dorritro.lms.sdk.weiget.TToast;

public class LmsDelUserActivity extends LmsBaseActivity implements TextWatcher {

    private TextView mTvName, mTvGetCode;
    private EditText mEtCode;
    private Button mBtnConfirm;

    /**
     * Shared result dialog reused by both dialog() overloads; each call overwrites its message and
     * left button before showing it.
     */
    private LmsClassicDialog mDialog;

    /**
     * A Handler built without an explicit looper binds to the thread that creates the activity, so
     * the countdown runnable runs there.
     */
    private Handler mCountdownHandler = new Handler();
    /**
     * Countdown state shared by onClick's failure path and mCountdownRunnable; both put it back to
     * 60 when the countdown ends or is cancelled.
     */
    private int mCountDown = 60;

    @Override
    public int setLayoutResID() {
        return R.layout.lms_del_user;
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(R.string.lms_del_user);
        mDialog = new LmsClassicDialog(mContext);

        mTvName = findViewById(R.id.tv_name);
        mTvGetCode = findViewById(R.id.tv_getcode);
        mEtCode = findViewById(R.id.et_code);
        mBtnConfirm = findViewById(R.id.btn_confirm);

        mTvName.setText(getString(R.string.lms_sign_email) + ": " + LMS.getInstance().getLoginName());
        // Applies the confirm button's style once before any text listener is attached, so it
        // matches the field's starting text.
        check();
    }

    @Override
    public void setListener() {
        super.setListener();
        mTvGetCode.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mEtCode.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_getcode) {
            if (!NetworkUtil.isConnected(mContext)) {
                TToast.shortToast(mContext, R.string.lms_setting_http_error);
                return;
            }
            mTvGetCode.setEnabled(false);
            // Removing pending posts first keeps a single countdown chain; post() then runs the
            // runnable at once, so the label shows "59S" immediately.
            mCountdownHandler.removeCallbacks(mCountdownRunnable);
            mCountdownHandler.post(mCountdownRunnable);
            // 3-注销账户验证码，2-修改密码验证码
            LMS.getInstance().sendVerifyCode(LMS.getInstance().getLoginName(), "3", new IResponseCallback() {
                @Override
                public void onResponse(String result) {
                    int code = JSON.parseObject(result).getIntValue("code");
                    if (LMS.SUCCESS == code) {
                        dialog(R.string.lms_send_email_tip);
                    } else {
                        // A non-success code is routed through onFail, so the view is re-enabled
                        // and the countdown reset exactly as for a network failure.
                        onFail(new Exception("Code:" + code));
                    }
                }

                @Override
                public void onFail(Exception e) {
                    mTvGetCode.setEnabled(true);
                    mTvGetCode.setText(R.string.lms_sign_get_code);
                    mCountdownHandler.removeCallbacks(mCountdownRunnable);
                    mCountDown = 60;
                    dialog(R.string.lms_request_fail);
                }
            });
        } else if (id == R.id.btn_confirm) {
            // With an empty code field check() returns false, so the tap only re-applies the grey
            // style and does nothing else.
            if (!check()) {
                return;
            }
            String code = mEtCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                TToast.shortToast(mContext, R.string.lms_tip_enter_code);
                return;
            }
            // A fresh confirmation dialog, separate from mDialog, which stays free for the result
            // message shown from the delUser callback.
            LmsClassicDialog dialog = new LmsClassicDialog(mContext);
            dialog.setMessage(LMS.getInstance().getLoginName() + "\n" + getString(R.string.lms_person_delete_user_tip), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            dialog.setLeftListener(R.string.lms_app_cancel, null);
            dialog.setRightListener(R.string.lms_app_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isConnected(mContext)) {
                        TToast.shortToast(mContext, R.string.lms_setting_http_error);
                        return;
                    }
                    LMS.getInstance().delUser(code, new ICommonCallback() {
                        @Override
                        public void callback(CommonBean item) {
                            if (item.code == LMS.SUCCESS) {
                                TToast.shortToast(mContext, R.string.lms_person_delete_user_success);
                                // Logout happens before finish(), so the session is already ended
                                // when the screen closes.
                                LMS.getInstance().logout();
                                finish();
                            } else {
                                dialog(StringUtils.getResString(mContext, item.code));
                            }
                        }
                    });
                    // Dismissal runs as soon as the request is sent, not when the callback
                    // arrives; if the network check above fails the confirmation dialog stays
                    // open.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void dialog(int res) {
        dialog(getString(res));
    }

    private void dialog(String msg) {
        mDialog.setMessage(msg);
        mDialog.setLeftListener(R.string.lms_app_ok, null);
        mDialog.show();
    }

    /**
     * Runnable * 开启获取验证码倒计时
     */
    Runnable mCountdownRunnable = new Runnable() {
        public void run() {
            // Each run counts down one step: 60 becomes 59 and shows "59S", and a run is re-posted
            // every 1000 ms until the value reaches 0, about 59 seconds after the tap.
            mCountDown--;
            if (mCountDown > 0) {
                mCountdownHandler.postDelayed(mCountdownRunnable, 1000);
                mTvGetCode.setText(String.format("%1$dS", mCountDown));
            } else {
                // On reaching 0 the count returns to 60 and the view is re-enabled, ready for the
                // next request.
                mCountDown = 60;
                mTvGetCode.setEnabled(true);
                mTvGetCode.setText(R.string.lms_sign_get_code);
                mCountdownHandler.removeCallbacks(mCountdownRunnable);
            }
        }
    };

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
     * Only switches the confirm button's background between the active and grey drawables; it
     * never disables the button, so onClick uses the returned value to block empty submissions.
     */
    private boolean check() {
        boolean click = !TextUtils.isEmpty(mEtCode.getText().toString());
        mBtnConfirm.setBackgroundResource(click ? R.drawable.lms_btn_bg : R.drawable.shape_gray_aaaaaa_bg);
        return click;
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown post so the runnable does not touch views after the activity
        // is destroyed.
        mCountdownHandler.removeCallbacks(mCountdownRunnable);
        super.onDestroy();
    }
}
