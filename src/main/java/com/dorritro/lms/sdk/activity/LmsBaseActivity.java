/*
 * Abstract base activity whose onCreate applies the SDK-wide screen orientation, an optional theme
 * and the subclass layout, then calls the initView, setListener and initData hooks in that order;
 * setTitle fills a title bar whose back button finishes the activity.
 */
package com.dorritro.lms.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.weiget.LmsTitleHolder;

/**
 * 基类
 */

public abstract class LmsBaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Points to this activity once onCreate runs; null before then.
     */
    public Context mContext;

    /**
     * 设置标题
     */
    @Override
    public void setTitle(int titleRes) {
        // Needs a layout containing R.id.rl_title, so call only after setContentView.
        LmsTitleHolder titleHolder = new LmsTitleHolder(findViewById(R.id.rl_title));
        titleHolder.setTitle(titleRes);
        titleHolder.back(v -> finish());
    }


    /**
     * 设置主题
     */
    public void setThemeId(int themeId) {
        setTheme(themeId);
    }

    /**
     * 获取布局文件xml
     */
    public abstract int setLayoutResID();

    /**
     * 初始化控件，view
     */
    public void initView() {

    }

    /**
     * 实例对象回调
     */
    public void initData() {
    }

    /**
     * 设置监听
     */
    public void setListener() {
    }

    /**
     * onCreate之前配置主题
     */
    public int getThemeId() {
        // Zero means no theme override, so onCreate skips setTheme.
        return 0;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(LMS.getInstance().getScreenOrientation());
        mContext = this;
        // The theme is set before setContentView so the inflated views use it.
        if (getThemeId() != 0) {
            setThemeId(getThemeId());
        }
        setContentView(setLayoutResID());
        initView();
        setListener();
        initData();
    }
}
