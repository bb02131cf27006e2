/*
 * Wraps a title bar view that is already inflated, setting its title text and back-button action;
 * each call looks up the child view again.
 */
package com.dorritro.lms.sdk.weiget;

import android.view.View;
import android.widget.TextView;

import com.dorritro.lms.sdk.R;

/**
 * 标题栏(layout/lms_layout_title): 返回按钮和标题
 */
public class LmsTitleHolder {
    private final View mTitleView;

    public LmsTitleHolder(View titleView) {
        mTitleView = titleView;
    }

    public void setTitle(int titleRes) {
        ((TextView) mTitleView.findViewById(R.id.tv_title)).setText(titleRes);
    }

    /**
     * A null listener removes the back button's click action.
     */
    public void back(View.OnClickListener listener) {
        mTitleView.findViewById(R.id.iv_back).setOnClickListener(listener);
    }
}
