/*
 * Runs one screen in three modes: sign-in, sign-up and password reset. switchType records the mode
 * in mShowType and shows or hides inputs and labels to match. initView binds the views and
 * restores the saved email, plus the decoded saved password when the remember flag is set;
 * initData then picks the starting mode from the launch intent. The main button re-runs check and
 * dispatches on mShowType to login, register or resetPass, which validate input, show a loading
 * dialog and pass the request to the LMS singleton. A Handler-driven runnable counts the
 * verification-code button down after each send, and subclasses supply the layout and may opt into
 * a dialog theme.
 */
package com.dorritro.lms.sdk.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritro.lms.sdk.Config;
import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.bean.CommonBean;
import com.dorritro.lms.sdk.bean.LoginBean;
import com.dorritro.lms.sdk.bean.RegisterBean;
import com.dorritro.lms.sdk.encryption.Encryption;
import com.dorritro.lms.sdk.listener.ICommonCallback;
import com.dorritro.lms.sdk.listener.ILoginCallback;
import com.dorritro.lms.sdk.listener.IRegisterCallback;
import com.dorritro.lms.sdk.network.IResponseCallback;
import com.dorritro.lms.sdk.utils.KeyboardUtils;
import com.dorritro.lms.sdk.utils.NetworkUtil;
import com.dorritro.lms.sdk.utils.SPUtils;
import com.dorritro.lms.sdk.utils.StringUtils;
import com.dorritro.lms.sdk.utils.TLog;
import com.dorritro.lms.sdk.utils.UMEventUtils;
import com.dorritro.lms.sdk.weiget.ExpandEditText;
import com.dorritro.lms.sdk.weiget.LmsClassicDialog;
import com.dorritro.lms.sdk.weiget.LmsLoadDialog;
import com.dorritro.lms.sdk.weiget.TToast;

import java.util.HashMap;

/**
 * Registered as the TextWatcher of all four input fields, so any edit strips spaces from the email
 * and restyles the main button through check.
 */
public class LmsBaseLoginActivity extends LmsBaseActivity implements TextWatcher {

    public RelativeLayout mIvBack;
    public TextView mTvTitle;
    public View mViewLine1;

    public ScrollView mSvView;
    public EditText mEtName;
    public ExpandEditText mEtPass;
    public ExpandEditText mEtConfirmPass;
    public EditText mEtVerCode;
    public Button mBtnLogin;
    public TextView mBtnVerCode;
    public TextView mTvTypeAction;
    public CheckBox mCbRemember;
    public TextView mTvForgetPass;
    public TextView mTvResetHint;//当您找不到确认邮箱.
    public TextView mTvPrivateTip;//隐私声明
    public CheckBox mCbPrivateTip;//隐私声明,复选框
    public LinearLayout mLlPrivateTip;//隐私声明,布局

    public Handler mCountdownHandler = new Handler();//倒计时Handler
    public LmsClassicDialog mDialog;
    public LmsLoadDialog mLoadDialog;

    public boolean mIsRemember = false;//是否记住密码,默认不记住
    public int mCountDown = 60;//倒计时秒数,默认60秒

    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_REGISTER = 1;
    public static final String INTENT_TYPE = "TYPE";
    public int mShowType = TYPE_LOGIN;//页面展示类型:0登录；1注册；2重置密码.

    @Override
    public int getThemeId() {
        // Only a subclass that overrides isDialogTheme to return true gets the dialog style;
        // otherwise 0 is returned.
        if (isDialogTheme()) {
            return R.style.lms_dialog_activity;
        } else {
            return 0;
        }
    }

    /**
     * The default is false; subclasses override it to switch getThemeId to the dialog style.
     */
    public boolean isDialogTheme() {//是否属于对话框类型的主题
        return false;
    }

    @Override
    public int setLayoutResID() {
        return getLayout();
    }

    /**
     * The default -1 names no layout, so a concrete subclass is expected to override this;
     * setLayoutResID forwards its value unchanged.
     */
    public int getLayout() {
        return -1;
    }

    @Override
    public void initView() {
        mDialog = new LmsClassicDialog(mContext);
        mLoadDialog = new LmsLoadDialog(mContext);

        // Every id below must exist in the subclass layout: setListener, switchType and register
        // dereference these views without null checks, so a missing id fails with a
        // NullPointerException.
        mSvView = (ScrollView) findViewById(R.id.sv_view);
        mTvTitle = (TextView) findViewById(R.id.tv_lms_title);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtPass = (ExpandEditText) findViewById(R.id.et_pass);
        mEtConfirmPass = (ExpandEditText) findViewById(R.id.et_confirm_pass);
        mEtVerCode = (EditText) findViewById(R.id.et_ver);
        mTvTypeAction = (TextView) findViewById(R.id.tv_type_action);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnVerCode = (TextView) findViewById(R.id.btn_ver);
        mCbRemember = (CheckBox) findViewById(R.id.cb_remeber);
        mTvForgetPass = (TextView) findViewById(R.id.tv_forgetpass);
        mTvResetHint = (TextView) findViewById(R.id.tv_resetpass_tip);
        mIvBack = (RelativeLayout) findViewById(R.id.iv_back);
        mViewLine1 = findViewById(R.id.view_line1);

        mTvPrivateTip = (TextView) findViewById(R.id.tv_private);
        mCbPrivateTip = (CheckBox) findViewById(R.id.cb_private);
        mLlPrivateTip = (LinearLayout) findViewById(R.id.ll_private);

        //记住密码初始化
        initLoginInfo();
    }

    @Override
    public void setListener() {
        // The base listeners are set first, then this screen's clickable views are routed to
        // onClick below.
        super.setListener();
        mBtnLogin.setOnClickListener(this);
        mBtnVerCode.setOnClickListener(this);
        mTvTypeAction.setOnClickListener(this);
        mTvForgetPass.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvPrivateTip.setOnClickListener(this);
        mTvResetHint.setOnClickListener(this);

        // The remember flag is saved as soon as the box is toggled, not when login succeeds;
        // initLoginInfo reads the same key on the next launch.
        mCbRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SPUtils.getInstance(mContext).put(Config.KEY_REMEMBER_PASSWORD, isChecked);
            }
        });

        //输入空白区域,关闭键盘
        mSvView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard, then returns the activity's onTouchEvent result; when that
                // is false the ScrollView still handles the touch and scrolls normally.
                KeyboardUtils.hideSoftInput(mContext,v);
                return onTouchEvent(event);
            }
        });

        // All four fields share one watcher, so onTextChanged and afterTextChanged run for edits
        // in any of them, not only the email field.
        mEtName.addTextChangedListener(this);
        mEtPass.addTextChangedListener(this);
        mEtConfirmPass.addTextChangedListener(this);
        mEtVerCode.addTextChangedListener(this);
    }

    /**
     * 记住密码初始化
     */
    public void initLoginInfo() {
        // The stored value defaults to false. The email is restored whenever one is saved, but the
        // password only when the flag is set and an email exists.
        mIsRemember = (boolean) SPUtils.getInstance(mContext).get(Config.KEY_REMEMBER_PASSWORD, false);
        String name = LMS.getInstance().getLoginName();
        if (!TextUtils.isEmpty(name)) {
            mEtName.setText(name);
            if (mIsRemember) {
                String password = LMS.getInstance().getLoginPass();
                // The saved password is kept encoded and decoded here; an empty decode result
                // leaves the password field blank.
                password = Encryption.decodeKey(password);
                if (!TextUtils.isEmpty(password)) {
                    mEtPass.setText(password);
                }
            }
        }
        mCbRemember.setChecked(mIsRemember);
    }

    @Override
    public void initData() {
        super.initData();
        // The mode comes from the "TYPE" extra and defaults to sign-in. This must run after
        // initView, because switchType touches every bound view.
        switchType(getIntent().getIntExtra(INTENT_TYPE, TYPE_LOGIN));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_login) {//登录
            // The button is never disabled; check only restyles it. A tap with a required field
            // empty therefore just re-runs check and returns silently.
            if (!check()) {
                return;
            }

            // Mode 2 is the password-reset page, which has no named constant.
            if (mShowType == TYPE_LOGIN) {
                login();
            } else if (mShowType == TYPE_REGISTER) {
                register();
            } else if (mShowType == 2) {
                resetPass();
            }
        } else if (id == R.id.tv_type_action) {//跳转操作
            // The action link is visible only in sign-in mode, so in practice this moves from
            // sign-in to sign-up; from any other mode the expression yields sign-in.
            switchType(mShowType == TYPE_LOGIN ? TYPE_REGISTER : TYPE_LOGIN);
        } else if (id == R.id.btn_ver) {//获取验证码
            getVerCode();
        } else if (id == R.id.tv_forgetpass) {//忘记密码
            switchType(2);
        } else if (id == R.id.iv_back) {//返回
            // Back from sign-up or reset returns to sign-in instead of closing the screen;
            // onBackPressed applies the same rule to the hardware key.
            if (mShowType == TYPE_REGISTER || mShowType == 2) {
                switchType(TYPE_LOGIN);
            } else {
                finish();
            }
        } else if (id == R.id.tv_private) {//跳转隐私声明
            // The connection is checked before the loading dialog is shown, so an offline tap
            // gives only a toast.
            if (!NetworkUtil.isConnected(mContext)) {
                TToast.shortToast(mContext, R.string.lms_setting_http_error);
                return;
            }
            mLoadDialog.setMessage(R.string.lms_tip_loading);
            mLoadDialog.show();
            // The response is parsed twice: once as a CommonBean, then its data string as a JSON
            // object whose "htmlContent" is passed to LmsStatementActivity under the "URL" extra.
            // The loading dialog is dismissed after whichever branch runs.
            LMS.getInstance().getStatement("22", new IResponseCallback() {
                @Override
                public void onResponse(String response) {
                    TLog.w("bcf", "请求隐私协议：" + response);
                    CommonBean commonBean = com.alibaba.fastjson.JSONObject.parseObject(response, CommonBean.class);
                    if (commonBean.code == LMS.SUCCESS) {
                        JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(commonBean.data);
                        String url = jsonObject.getString("htmlContent");
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(mContext, LmsStatementActivity.class);
                            intent.putExtra("URL", url);
                            intent.putExtra("TITLE", mContext.getString(R.string.lms_privacy_statement));
                            mContext.startActivity(intent);
                        } else {
                            TToast.shortToast(mContext, R.string.http_code_z996);
                        }
                    } else {
                        TToast.shortToast(mContext, R.string.lms_request_fail);
                    }
                    mLoadDialog.dismiss();
                }

                @Override
                public void onFail(Exception e) {
                    e.printStackTrace();
                    TToast.shortToast(mContext, R.string.lms_request_fail);
                    mLoadDialog.dismiss();
                }
            });
        } else if (id == R.id.tv_resetpass_tip) {//当你找不到确认邮件
            // Long help text is shown left-aligned, with no action attached to the OK button.
            mDialog.setMessage(getString(R.string.lms_tip_no_email), Gravity.LEFT);
            mDialog.setLeftListener(R.string.lms_app_ok, null);
            mDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (mShowType == TYPE_REGISTER || mShowType == 2) {
            switchType(TYPE_LOGIN);
        } else {
            finish();
        }
    }

    /**
     * 切换页面
     */
    public void switchType(int type) {
        // mShowType is set before any setText below. Those calls fire the shared watcher, so check
        // styles the button for the new mode, not the old one.
        mShowType = type;
        if (mShowType == TYPE_LOGIN) {
            // Sign-in hides the code, confirm and privacy rows and clears only the code field, so
            // a typed email and password carry over.
            mTvResetHint.setVisibility(View.GONE);
            mBtnVerCode.setVisibility(View.GONE);
            mEtVerCode.setVisibility(View.GONE);
            mLlPrivateTip.setVisibility(View.GONE);//隐私声明

            mCbRemember.setVisibility(View.VISIBLE);
            mEtConfirmPass.setVisibility(View.GONE);
            mTvTypeAction.setText(R.string.lms_login_sign_up);
            mTvTypeAction.setVisibility(View.VISIBLE);
            mBtnLogin.setText(R.string.lms_app_sign_in);
            mTvTitle.setText(R.string.lms_app_sign_in);
            mTvForgetPass.setVisibility(View.VISIBLE);
            mViewLine1.setVisibility(View.GONE);

            mEtVerCode.setText("");
        } else if (mShowType == TYPE_REGISTER) {
            // Sign-up clears both password fields, so a password typed on the sign-in page is
            // never reused as the new password.
            mTvResetHint.setVisibility(View.VISIBLE);
            mBtnVerCode.setVisibility(View.VISIBLE);
            mEtVerCode.setVisibility(View.VISIBLE);
            mEtConfirmPass.setVisibility(View.VISIBLE);
            mLlPrivateTip.setVisibility(View.VISIBLE);//隐私声明

            mTvTypeAction.setText(R.string.lms_app_sign_in);
            mTvTypeAction.setVisibility(View.GONE);
            mBtnLogin.setText(R.string.lms_app_sign_up);
            mCbRemember.setVisibility(View.GONE);
            mTvTitle.setText(R.string.lms_login_sign_up);
            mTvForgetPass.setVisibility(View.GONE);
            mViewLine1.setVisibility(View.VISIBLE);

            mEtPass.setText("");
            mEtConfirmPass.setText("");
        } else if (mShowType == 2) {
            // Reset matches sign-up except that the privacy row stays hidden and the button reads
            // confirm.
            mTvResetHint.setVisibility(View.VISIBLE);
            mBtnVerCode.setVisibility(View.VISIBLE);
            mEtVerCode.setVisibility(View.VISIBLE);
            mEtConfirmPass.setVisibility(View.VISIBLE);

            mTvTypeAction.setVisibility(View.GONE);
            mLlPrivateTip.setVisibility(View.GONE);//隐私声明
            mBtnLogin.setText(R.string.lms_app_confirm);
            mCbRemember.setVisibility(View.GONE);
            mTvTitle.setText(R.string.lms_login_forgotten);
            mTvForgetPass.setVisibility(View.GONE);
            mViewLine1.setVisibility(View.VISIBLE);

            mEtPass.setText("");
            mEtConfirmPass.setText("");
        }

        // Page-view events are logged only for sign-up and reset; entering sign-in logs nothing.
        if (mShowType == TYPE_REGISTER) {
            UMEventUtils.INSTANCE.onEvent(mContext, "Event_RegisterPage");//进入注册界面
        } else if (mShowType == 2) {
            UMEventUtils.INSTANCE.onEvent(mContext, "Event_ForgetPage");
        }
    }

    /**
     * 获取验证码
     */
    private void getVerCode() {
        // The email is checked for presence and then format, and each failure shows the shared
        // dialog.
        if (!NetworkUtil.isConnected(mContext)) {
            TToast.shortToast(mContext, R.string.lms_setting_http_error);
            return;
        }
        String name = mEtName.getText().toString();
        if (TextUtils.isEmpty(name)) {//邮箱不可为空
            dialog(R.string.lms_sign_enter_email);
            return;
        }
        if (!StringUtils.isEmail(name)) {//邮箱不符合规范
            dialog(R.string.lms_login_email_error_tip);
            return;
        }
        // The button is disabled before the request is sent, and any pending tick is removed
        // before posting, so at most one countdown runs even if this is re-entered.
        mBtnVerCode.setEnabled(false);
        mCountdownHandler.removeCallbacks(mCountdownRunnable);
        // post runs the first tick at once: the count drops from 60 to 59 and the label shows
        // "59S" immediately.
        mCountdownHandler.post(mCountdownRunnable);

        // Sign-up mode sends "1" as the second argument; reset, the only other mode with this
        // button visible, sends "4".
        LMS.getInstance().sendVerifyCode(name, mShowType == TYPE_REGISTER ? "1" : "4", new IResponseCallback() {//发送验证码
            @Override
            public void onResponse(String response) {
                // On success only a notice is shown and the countdown keeps running; on an error
                // code the button, label and counter are restored so the user can retry at once.
                int code = JSON.parseObject(response).getIntValue("code");
                if (LMS.SUCCESS == code) {
                    dialog(R.string.lms_send_email_tip);
                } else {
                    mBtnVerCode.setEnabled(true);
                    mBtnVerCode.setText(R.string.lms_sign_get_code);
                    mCountdownHandler.removeCallbacks(mCountdownRunnable);
                    mCountDown = 60;
                    dialog(StringUtils.getResString(mContext, code));
                }
            }

            @Override
            public void onFail(Exception e) {
                // A transport failure restores the button the same way as an error code, then
                // shows the generic failure message.
                mBtnVerCode.setEnabled(true);
                mBtnVerCode.setText(R.string.lms_sign_get_code);
                mCountdownHandler.removeCallbacks(mCountdownRunnable);
                mCountDown = 60;
                dialog(R.string.lms_request_fail);
            }
        });
    }

    /**
     * 获取验证码,倒计时器
     */
    private Runnable mCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable decrements first, then reschedules itself every 1000 ms while the count
            // is positive. Starting from 60, the label reads 59S, 58S and so on, down to 1S. The
            // 60th tick reaches 0, restores 60 and re-enables the button about 59 seconds after
            // sending.
            mCountDown--;
            if (mCountDown > 0) {
                mCountdownHandler.postDelayed(mCountdownRunnable, 1000);
                mBtnVerCode.setText(String.format("%1$dS", mCountDown));
            } else {
                mCountDown = 60;
                mBtnVerCode.setEnabled(true);
                mBtnVerCode.setText(R.string.lms_sign_get_code);
                mCountdownHandler.removeCallbacks(mCountdownRunnable);
            }
        }
    };

    /**
     * 注册
     */
    private void register() {
        // The event is logged before any check, so every tap counts, including offline or invalid
        // ones.
        UMEventUtils.INSTANCE.onEvent(mContext, "Event_ClickRegister");//点击注册按钮
        if (!NetworkUtil.isConnected(mContext)) {
            TToast.shortToast(mContext, R.string.lms_setting_http_error);
            return;
        }
        String name = mEtName.getText().toString();
        String pass = mEtPass.getText().toString();
        String confirmPass = mEtConfirmPass.getText().toString();
        String code = mEtVerCode.getText().toString();
        // The privacy agreement is checked before anything else and reported as a toast. The field
        // checks below stop at the first failure and show it in the dialog.
        if (!mCbPrivateTip.isChecked()) {//隐私声明
            TToast.shortToast(mContext, R.string.lms_tip_agree_terms);
            return;
        }
        if (TextUtils.isEmpty(name)) {//邮箱不可为空
            dialog(R.string.lms_sign_enter_email);
            return;
        }
        if (!StringUtils.isEmail(name)) {//邮箱不符合规范
            dialog(R.string.lms_login_email_error_tip);
            return;
        }
        if (TextUtils.isEmpty(pass)) {//密码不可为空
            dialog(R.string.lms_tip_enter_password);
            return;
        }
        // The format rule applies only to sign-up and reset; login checks only that a password is
        // present.
        if (!StringUtils.isRegisterPassword(pass)) {//密码不符合规范
            dialog(R.string.lms_login_password_error_tip);
            return;
        }
        if (TextUtils.isEmpty(code)) {//验证码不可为空
            dialog(R.string.lms_tip_enter_code);
            return;
        }
        if (!pass.equals(confirmPass)) {//两次密码输入不一致
            dialog(R.string.lms_tip_password_inconsistency);
            return;
        }

        mLoadDialog.setMessage(R.string.lms_tip_loading);
        mLoadDialog.show();

        LMS.getInstance().register(name, pass, code, new IRegisterCallback() {
            @Override
            public void callback(RegisterBean registerBean) {
                // Every result is forwarded to LMS.registerCallback before the UI reacts. On
                // success, switching to sign-in keeps the email and password just typed, since
                // sign-in mode clears only the code field.
                mLoadDialog.dismiss();
                LMS.getInstance().registerCallback(registerBean);
                if (registerBean.code == LMS.SUCCESS) {
                    UMEventUtils.INSTANCE.onEvent(mContext, "Event_RegisterSuc");//注册成功事件
                    TToast.shortToast(mContext, R.string.lms_tip_registered_successfully);
                    switchType(TYPE_LOGIN);
                } else {
                    UMEventUtils.INSTANCE.onEvent(mContext, "Event_RegisterFail");
                    // If no string resource matches the server code, the generic failure text is
                    // shown instead.
                    String errorStr = StringUtils.getResString(mContext, registerBean.code);
                    if (TextUtils.isEmpty(errorStr)) {
                        errorStr = getString(R.string.lms_request_fail);
                    }
                    dialog(errorStr);
                }
            }
        });
    }

    /**
     * 登录
     */
    private void login() {
        // Validation is lighter than sign-up: the email must be present and well-formed, and the
        // password only non-empty.
        UMEventUtils.INSTANCE.onEvent(mContext, "Event_Clicklogin");//点击登录按钮
        if (!NetworkUtil.isConnected(mContext)) {
            TToast.shortToast(mContext, R.string.lms_setting_http_error);
            return;
        }
        String name = mEtName.getText().toString();
        String pass = mEtPass.getText();

        if (TextUtils.isEmpty(name)) {//邮箱不可为空
            dialog(R.string.lms_sign_enter_email);
            return;
        }
        if (!StringUtils.isEmail(name)) {//邮箱不符合规范
            dialog(R.string.lms_login_email_error_tip);
            return;
        }
        if (TextUtils.isEmpty(pass)) {//密码不可为空
            dialog(R.string.lms_tip_enter_password);
            return;
        }

        mLoadDialog.setMessage(R.string.lms_tip_loading);
        mLoadDialog.show();
        LMS.getInstance().login(name, pass, true, new ILoginCallback() {
            @Override
            public void callback(LoginBean loginBean) {
                // Every result reaches LMS.loginCallback before the UI reacts. Success closes the
                // screen; failure logs an event carrying the entered email.
                LMS.getInstance().loginCallback(loginBean);
                if (loginBean.code == LMS.SUCCESS) {
                    UMEventUtils.INSTANCE.onEvent(mContext, "Event_LoginSuc");//登录成功事件
                    TToast.shortToast(mContext, R.string.lms_tip_login_successful);
                    finish();
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Email", name);
                    UMEventUtils.INSTANCE.onEventObject(mContext, "Event_LoginFail", map);
                    String errorStr = StringUtils.getResString(mContext, loginBean.code);
                    if (TextUtils.isEmpty(errorStr)) {
                        errorStr = getString(R.string.lms_request_fail);
                    }
                    dialog(errorStr);
                }
                // The dismiss runs after both branches, including after finish() on success.
                mLoadDialog.dismiss();
            }
        });
    }

    /**
     * 重置密码
     */
    private void resetPass() {
        // Checks run in the same order as register, without the privacy agreement step.
        UMEventUtils.INSTANCE.onEvent(mContext, "Event_ClickForget");//点击重置按钮
        if (!NetworkUtil.isConnected(mContext)) {
            TToast.shortToast(mContext, R.string.lms_setting_http_error);
            return;
        }
        String name = mEtName.getText().toString();
        String pass = mEtPass.getText();
        String confirmPass = mEtConfirmPass.getText();
        String code = mEtVerCode.getText().toString();

        if (TextUtils.isEmpty(name)) {//邮箱不可为空
            dialog(R.string.lms_sign_enter_email);
            return;
        }
        if (!StringUtils.isEmail(name)) {//邮箱不符合规范
            dialog(R.string.lms_login_email_error_tip);
            return;
        }
        if (TextUtils.isEmpty(pass)) {//密码不可为空
            dialog(R.string.lms_tip_enter_password);
            return;
        }
        if (!StringUtils.isRegisterPassword(pass)) {//密码不符合规范
            dialog(R.string.lms_login_password_error_tip);
            return;
        }
        if (TextUtils.isEmpty(code)) {//验证码不可为空
            dialog(R.string.lms_tip_enter_code);
            return;
        }
        if (!pass.equals(confirmPass)) {//两次密码输入不一致
            dialog(R.string.lms_tip_password_inconsistency);
            return;
        }

        mLoadDialog.setMessage(R.string.lms_tip_loading);
        mLoadDialog.show();
        // The argument order here is email, code, password, which differs from register's email,
        // password, code.
        LMS.getInstance().forgetPass(name, code, pass, new ICommonCallback() {
            @Override
            public void callback(CommonBean commonBean) {
                mLoadDialog.dismiss();
                if (commonBean.code == LMS.SUCCESS) {
                    dialog(R.string.lms_tip_password_changed_successfully);
                    switchType(TYPE_LOGIN);
                } else {
                    // The server code is converted to text and passed to the String overload of
                    // getResString, unlike the int overload used elsewhere.
                    dialog(StringUtils.getResString(mContext, String.valueOf(commonBean.code)));
                }
            }
        });
    }

    /**
     * Both overloads reuse the single mDialog, replacing its message each time and binding OK with
     * no action.
     */
    private void dialog(int resID) {
        dialog(getString(resID));
    }

    private void dialog(String msg) {
        mDialog.setMessage(msg);
        mDialog.setLeftListener(R.string.lms_app_ok, null);
        mDialog.show();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String name = mEtName.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            if (name.contains(" ")) {
                name = name.replaceAll(" ", "");
                mEtName.setText(name);
                mEtName.setSelection(name.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only restyles the button; the returned flag is used only when onClick calls check
        // directly.
        check();
    }

    /**
     * 限制条件设定:当前页面所需输入项均不为空时按钮可用
     */
    private boolean check() {
        // Sign-in needs only email and password. Sign-up and reset also need the confirm and code
        // fields, and any other mode is false. For example, sign-up with an empty code gives false
        // and the gray background.
        boolean isOK;
        String name = mEtName.getText().toString();
        String pass = mEtPass.getText();
        String confirmPass;
        String code;
        if (mShowType == TYPE_LOGIN) {
            isOK = !(TextUtils.isEmpty(name) || TextUtils.isEmpty(pass));
        } else if (mShowType == TYPE_REGISTER) {
            confirmPass = mEtConfirmPass.getText();
            code = mEtVerCode.getText().toString();
            isOK = !(TextUtils.isEmpty(name) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(confirmPass) || TextUtils.isEmpty(code));
        } else if (mShowType == 2) {
            confirmPass = mEtConfirmPass.getText();
            code = mEtVerCode.getText().toString();
            isOK = !(TextUtils.isEmpty(name) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(confirmPass) || TextUtils.isEmpty(code));
        } else {
            isOK = false;
        }
        // Only the background changes; the button stays clickable, so onClick calls check again to
        // block submission.
        mBtnLogin.setBackgroundResource(isOK ? R.drawable.lms_btn_bg : R.drawable.shape_gray_aaaaaa_bg);
        return isOK;
    }
}
