/*
 * Starts this page with the chosen type stored under the base class's INTENT_TYPE key, and
 * supplies the page's layout.
 */
package com.dorritro.lms.sdk.activity;

import android.content.Context;
import android.content.Intent;

import com.dorritro.lms.sdk.R;

/**
 * 登录/注册/重置密码页面
 */
public class LmsLoginActivity extends LmsBaseLoginActivity {

    /**
     * @param type 0-登录; 1-注册; 2-重置密码
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, LmsLoginActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        // NEW_TASK lets a non-Activity context, such as the application context, start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.lms_activity_login;
    }
}
