/*
 * Shows a message dialog whose left and right buttons are set up on demand, and each configured
 * button closes the dialog before running its listener.
 */
package com.dorritro.lms.sdk.weiget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorritro.lms.sdk.R;

/**
 * 提示对话框: 一条消息, 左右两个按钮(设置了监听的才显示), 点击按钮关闭对话框
 */
public class LmsClassicDialog extends Dialog {
    private final TextView mTvMessage;
    private final TextView mTvLeft;
    private final TextView mTvRight;

    public LmsClassicDialog(Context context) {
        super(context, R.style.lms_dialog);
        setContentView(R.layout.lms_dialog_classic);
        mTvMessage = findViewById(R.id.tv_message);
        mTvLeft = findViewById(R.id.tv_left);
        mTvRight = findViewById(R.id.tv_right);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(String msg) {
        // Messages are centred unless a gravity is passed to the two-argument form.
        setMessage(msg, Gravity.CENTER);
    }

    public void setMessage(String msg, int gravity) {
        mTvMessage.setText(msg);
        mTvMessage.setGravity(gravity);
    }

    public void setLeftListener(int textRes, View.OnClickListener listener) {
        setButton(mTvLeft, textRes, listener);
    }

    public void setRightListener(int textRes, View.OnClickListener listener) {
        setButton(mTvRight, textRes, listener);
    }

    private void setButton(TextView button, int textRes, View.OnClickListener listener) {
        button.setText(textRes);
        // Visibility is set only here, so a button never configured keeps the visibility the
        // layout gave it.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // Dismissing first closes the dialog even when the listener is null, and the listener
            // still receives the clicked view.
            dismiss();
            if (null != listener) {
                listener.onClick(v);
            }
        });
    }
}
