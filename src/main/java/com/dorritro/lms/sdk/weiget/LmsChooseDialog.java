/*
 * Shows a three-choice dialog from a fixed layout, where cancel closes it and the caller supplies
 * the camera and gallery handlers.
 */
package com.dorritro.lms.sdk.weiget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dorritro.lms.sdk.R;

/**
 * 选择头像来源: 拍照或相册
 */
public class LmsChooseDialog extends Dialog {

    public LmsChooseDialog(Context context) {
        super(context, R.style.lms_dialog);
        setContentView(R.layout.lms_dialog_choose);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    public void setCameraListener(View.OnClickListener listener) {
        // The caller's listener runs as given, so the dialog stays open unless that listener
        // dismisses it.
        findViewById(R.id.tv_camera).setOnClickListener(listener);
    }

    public void setGalleryListener(View.OnClickListener listener) {
        findViewById(R.id.tv_gallery).setOnClickListener(listener);
    }
}
