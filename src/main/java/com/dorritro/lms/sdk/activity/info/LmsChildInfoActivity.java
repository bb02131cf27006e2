/*
 * Shows a list of strings, one row each, in a ListView through InfoAdapter. The strings travel in
 * the launching intent under the "items" extra, and the back icon closes the page.
 */
package com.dorritro.lms.sdk.activity.info;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.activity.LmsBaseActivity;
import com.dorritro.lms.sdk.activity.info.adpter.InfoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息详情: 每行一个{key:value}
 */
public class LmsChildInfoActivity extends LmsBaseActivity {

    public static void startActivity(Context context, List<String> items) {
        Intent intent = new Intent(context, LmsChildInfoActivity.class);
        // The list is copied into an ArrayList because this extra needs one, so items must not be
        // null. No NEW_TASK flag is added, so the context passed in should be an Activity.
        intent.putStringArrayListExtra("items", new ArrayList<>(items));
        context.startActivity(intent);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.lms_activity_base_info;
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        List<String> items = getIntent().getStringArrayListExtra("items");
        ((ListView) findViewById(R.id.list_view)).setAdapter(new InfoAdapter(this, items, 1));
    }
}
