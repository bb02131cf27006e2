/*
 * A privacy-policy dialog that back presses and outside taps cannot cancel. Each of its two
 * buttons closes it and then runs the listener set for that button, and the setters can be
 * chained.
 */
package com.dorritro.lms.sdk.weiget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dorritro.lms.sdk.R;

/**
 * 隐私政策对话框: 同意或拒绝后关闭
 */
public class LmsPrivacyDialog extends Dialog {

    public LmsPrivacyDialog(Context context) {
        super(context, R.style.lms_dialog);
        setContentView(R.layout.lms_dialog_privacy);
        setCancelable(false);
        // Both buttons are wired with no listener, so they still close the dialog if no setter is
        // called later.
        setAgreeListener(null);
        setRejectListener(null);
    }

    public LmsPrivacyDialog setAgreeListener(View.OnClickListener listener) {
        return setButton(R.id.tv_agree, listener);
    }

    public LmsPrivacyDialog setRejectListener(View.OnClickListener listener) {
        return setButton(R.id.tv_reject, listener);
    }

    private LmsPrivacyDialog setButton(int id, View.OnClickListener listener) {
        // Each call replaces the button's earlier click listener.
        findViewById(id).setOnClickListener(v -> {
            dismiss();
            if (null != listener) {
                listener.onClick(v);
            }
        });
        return this;
    }
}
