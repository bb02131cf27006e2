/*
 * Lets the signed-in user change their name. The field is filled in from the locally stored
 * profile. The confirm button sends the new name through LMS.setUserInfo with a loading dialog
 * shown during the request. On success the page closes; on failure a toast shows the reason.
 */
package com.dorritro.lms.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.bean.PersonInfoBean;
import com.dorritro.lms.sdk.utils.NetworkUtil;
import com.dorritro.lms.sdk.utils.StringUtils;
import com.dorritro.lms.sdk.weiget.LmsLoadDialog;
import com.dorritro.lms.sdk.weiget.TToast;

/**
 * 修改使用人姓名
 */
public class LmsModifyNameActivity extends LmsBaseActivity {
    private EditText mEtName;
    private LmsLoadDialog mLoadDialog;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LmsModifyNameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.lms_activity_modify_name;
    }

    @Override
    public void initView() {
        setTitle(R.string.lms_person_name);
        mLoadDialog = new LmsLoadDialog(mContext);
        mEtName = findViewById(R.id.et_name);
        // Fills the field only when a stored profile with a non-empty name exists, and moves the
        // cursor to the end of that text.
        PersonInfoBean personInfoBean = LMS.getInstance().getLocalUserInfo();
        if (null != personInfoBean && !TextUtils.isEmpty(personInfoBean.getUserName())) {
            mEtName.setText(personInfoBean.getUserName());
            mEtName.setSelection(mEtName.length());
        }
    }

    @Override
    public void setListener() {
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // setListener registers only the confirm button, so clicks from any other id are ignored.
        if (v.getId() != R.id.btn_confirm) {
            return;
        }
        // The name is trimmed first, so a name made only of spaces counts as empty and is rejected
        // before the network check.
        String name = mEtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            TToast.shortToast(mContext, R.string.lms_ui_please_input_your_name);
            return;
        }
        // Without a connection, nothing is sent and no dialog is shown.
        if (!NetworkUtil.isConnected(mContext)) {
            TToast.shortToast(mContext, R.string.lms_setting_http_error);
            return;
        }
        mLoadDialog.setMessage(R.string.lms_tip_loading);
        mLoadDialog.show();
        //只提交姓名
        PersonInfoBean personInfoBean = new PersonInfoBean();
        personInfoBean.userName = name;
        LMS.getInstance().setUserInfo(personInfoBean, commonBean -> {
            // The dialog is dismissed first, whatever the outcome.
            mLoadDialog.dismiss();
            if (commonBean.code == LMS.SUCCESS) {
                TToast.shortToast(mContext, R.string.lms_person_update_success);
                finish();
            } else {
                // Looks up a message for the returned code. If no message is found, the generic
                // request-failed text is shown.
                String errorStr = StringUtils.getResString(mContext, commonBean.code);
                TToast.shortToast(mContext, TextUtils.isEmpty(errorStr) ? getString(R.string.lms_request_fail) : errorStr);
            }
        });
    }
}
