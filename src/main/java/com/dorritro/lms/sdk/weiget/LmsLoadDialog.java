/*
 * A loading dialog in the SDK's dialog style, whose message can be set from a string resource.
 */
package com.dorritro.lms.sdk.weiget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dorritro.lms.sdk.R;

/**
 * 加载中对话框
 */
public class LmsLoadDialog extends Dialog {
    private final TextView mTvMessage;

    public LmsLoadDialog(Context context) {
        super(context, R.style.lms_dialog);
        setContentView(R.layout.lms_dialog_load);
        // Looked up only after setContentView, because the view exists once the layout is
        // inflated.
        mTvMessage = findViewById(R.id.tv_message);
    }

    public void setMessage(int resId) {
        mTvMessage.setText(resId);
    }
}
