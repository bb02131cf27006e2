/*
 * Switches the server base URL for the SDK. initView wires the back and save actions, shows either
 * the dev plus "uat" presets or the dev, test, production and other presets depending on
 * isDOIProject(), and keeps the custom option and the radio group mutually exclusive. initData
 * labels the presets and preselects the one matching UrlConstant.BASE_URL, falling back to the
 * custom field. Saving applies the chosen URL to UrlConstant, stores it under "KEY_BASE_URL" in
 * SPUtils, shows a toast and ends the process after a short delay.
 */
package com.dorritro.lms.sdk.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.UrlConstant;
import com.dorritro.lms.sdk.utils.SPUtils;
import com.dorritro.lms.sdk.utils.StringUtils;
import com.dorritro.lms.sdk.weiget.TToast;


/**
 * @desc lms接口地址切换
 */
public class LmsEnvConfigureActivity extends LmsBaseActivity {

    private ImageView mIvBack;
    private TextView mTvSave;
    private RadioGroup mRadioGroup;
    private RadioButton mRB1;
    private RadioButton mRB2;
    private RadioButton mRB3;
    private RadioButton mRB4;
    private RadioButton mRB5;
    /**
     * The custom option sits outside mRadioGroup, so the group's checked id never points at it;
     * the two listeners in initView keep it and the group exclusive.
     */
    private RadioButton mRBCustom;
    private EditText mEtEnv;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context such as the application
     * context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LmsEnvConfigureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.lms_activity_env;
    }

    @Override
    public void initView() {
        setTitle(R.string.url_change_tips);
        mIvBack = findViewById(R.id.iv_back);
        mTvSave = findViewById(R.id.tv_save);

        mIvBack.setOnClickListener(v -> finish());
        // The lambda reads mRadioGroup and the buttons, which are only assigned further down; that
        // works because it runs on a click, after initView has finished.
        mTvSave.setOnClickListener(v -> {
            // Returns -1 when no group button is checked, which drops through every preset branch
            // to the custom case.
            int checkedRadioButtonId = mRadioGroup.getCheckedRadioButtonId();
            if (checkedRadioButtonId == mRB1.getId()) {
                // Every preset branch repeats the same four steps with its own URL: apply in
                // memory, persist under "KEY_BASE_URL", toast, then end the process.
                UrlConstant.setBaseUrl("http://dev-api.lms.example:8012/", LMS.getInstance().isDOIProject());
                SPUtils.getInstance(getApplicationContext()).put("KEY_BASE_URL", "http://dev-api.lms.example:8012/");
                TToast.shortToast(this, R.string.lms_tip_save_success);
                killAppProcess();
            } else if (checkedRadioButtonId == mRB2.getId()) {
                UrlConstant.setBaseUrl("http://test-api.lms.example:8022/", LMS.getInstance().isDOIProject());
                SPUtils.getInstance(getApplicationContext()).put("KEY_BASE_URL", "http://test-api.lms.example:8022/");
                TToast.shortToast(this, R.string.lms_tip_save_success);
                killAppProcess();
            } else if (checkedRadioButtonId == mRB3.getId()) {
                UrlConstant.setBaseUrl("https://api.lms.example/", LMS.getInstance().isDOIProject());
                SPUtils.getInstance(getApplicationContext()).put("KEY_BASE_URL", "https://api.lms.example/");
                TToast.shortToast(this, R.string.lms_tip_save_success);
                killAppProcess();
            } else if (checkedRadioButtonId == mRB4.getId()) {
                UrlConstant.setBaseUrl("http://203.0.113.10:8762/", LMS.getInstance().isDOIProject());
                SPUtils.getInstance(getApplicationContext()).put("KEY_BASE_URL", "http://203.0.113.10:8762/");
                TToast.shortToast(this, R.string.lms_tip_save_success);
                killAppProcess();
            } else if (checkedRadioButtonId == mRB5.getId()) {
                UrlConstant.setBaseUrl("https://uat.doi.example/", LMS.getInstance().isDOIProject());
                SPUtils.getInstance(getApplicationContext()).put("KEY_BASE_URL", "https://uat.doi.example/");
                TToast.shortToast(this, R.string.lms_tip_save_success);
                killAppProcess();
            } else {
                // If neither a preset nor the custom option is checked, the tap does nothing.
                if (mRBCustom.isChecked()) {
                    String url = mEtEnv.getText()
                            .toString()
                            .trim();
                    // Input is trimmed first, so a field of only spaces counts as empty and gets
                    // the custom-URL tip.
                    if (TextUtils.isEmpty(url)) {
                        TToast.shortToast(this, getString(R.string.url_custom_tips));
                        return;
                    }
                    // A non-empty value that StringUtils.isHttpUrl rejects gets the error tip;
                    // neither invalid case persists anything.
                    if (!StringUtils.isHttpUrl(url)) {
                        TToast.shortToast(this, getString(R.string.url_error_tips));
                        return;
                    }
                    UrlConstant.setBaseUrl(url, LMS.getInstance().isDOIProject());
                    SPUtils.getInstance(getApplicationContext()).put("KEY_BASE_URL", url);
                    TToast.shortToast(this, R.string.lms_tip_save_success);
                    killAppProcess();
                }
            }
        });
        mRadioGroup = findViewById(R.id.rg_url);
        mRB1 = findViewById(R.id.radio_1);
        mRB2 = findViewById(R.id.radio_2);
        mRB3 = findViewById(R.id.radio_3);
        mRB4 = findViewById(R.id.radio_4);
        mRB5 = findViewById(R.id.radio_5);
        mRBCustom = findViewById(R.id.radio_custom);
        mEtEnv = findViewById(R.id.et_env);

        // The first preset is never hidden; the isDOIProject() flag only decides whether the
        // second to fourth presets or the fifth are visible.
        if (LMS.getInstance().isDOIProject()) {
            mRB2.setVisibility(View.GONE);
            mRB3.setVisibility(View.GONE);
            mRB4.setVisibility(View.GONE);
            mRB5.setVisibility(View.VISIBLE);
        } else {
            mRB2.setVisibility(View.VISIBLE);
            mRB3.setVisibility(View.VISIBLE);
            mRB4.setVisibility(View.VISIBLE);
            mRB5.setVisibility(View.GONE);
        }

        // Checking a group button unchecks the custom option; after clearCheck() nothing is
        // checked, so the lookup yields no checked button and the guard skips it.
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = findViewById(group.getCheckedRadioButtonId());
            if (radioButton != null && radioButton.isChecked()) {
                mRBCustom.setChecked(false);
            }
        });

        // Checking the custom option clears the group, which in turn fires the group listener
        // above with nothing checked.
        mRBCustom.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mRBCustom.isChecked()) {
                mRadioGroup.clearCheck();
            }
        });
    }

    @Override
    public void initData() {
        mRB1.setText(getString(R.string.server_development) + "\nhttp://dev-api.lms.example:8012/");
        mRB2.setText(getString(R.string.server_test) + "\nhttp://test-api.lms.example:8022/");
        mRB3.setText(getString(R.string.server_product) + "\nhttps://api.lms.example/");
        mRB4.setText(getString(R.string.server_other) + "\nhttp://203.0.113.10:8762/");
        mRB5.setText(getString(R.string.server_product) + "\nhttps://uat.doi.example/");

        // Preselection uses an exact string match on the current base URL, so a value differing
        // only by a trailing slash falls to the custom branch.
        if (TextUtils.equals(UrlConstant.BASE_URL, "http://dev-api.lms.example:8012/")) {
            mRadioGroup.check(mRB1.getId());
        } else if (TextUtils.equals(UrlConstant.BASE_URL, "http://test-api.lms.example:8022/")) {
            mRadioGroup.check(mRB2.getId());
        } else if (TextUtils.equals(UrlConstant.BASE_URL, "https://api.lms.example/")) {
            mRadioGroup.check(mRB3.getId());
        } else if (TextUtils.equals(UrlConstant.BASE_URL, "https://api.lms.example/")) {
            mRadioGroup.check(mRB3.getId());
        } else if (TextUtils.equals(UrlConstant.BASE_URL, "http://203.0.113.10:8762/")) {
            mRadioGroup.check(mRB4.getId());
        } else if (TextUtils.equals(UrlConstant.BASE_URL, "https://uat.doi.example/")) {
            mRadioGroup.check(mRB5.getId());
        } else {
            // Any unmatched URL is shown in the custom field, and checking the custom option then
            // clears the group through its listener.
            mEtEnv.setText(UrlConstant.BASE_URL);
            mRBCustom.setChecked(true);
        }
    }

    public void killAppProcess() {
        // The 500 ms delay posted on a view lets the save toast be queued before the process ends.
        mTvSave.postDelayed(() -> {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                //kill every other app process before this one
                if (appProcess.pid != android.os.Process.myPid()) {
                    android.os.Process.killProcess(appProcess.pid);
                }
            }
            // Ends this process after the loop, then System.exit(0) stops the VM in case the kill
            // signal has not yet taken effect.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }, 500);
    }

}
