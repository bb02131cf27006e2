/*
 * Shows a list screen of device and SDK information in one of two modes, chosen by the launch
 * extras. In menu mode it lists a phone-info row, then a library-versions row and an other-data
 * row, each added only when its JSON string is non-empty. In other mode it lists one row per
 * element of a JSON array, labelled by that element's "title" value. initView reads the extras,
 * fills the shared arrays title list for the adapter, and installs a click handler that turns the
 * chosen source into one-key JSON strings for the child screen; the other-data row reopens this
 * activity in other mode.
 */
package com.dorritro.lms.sdk.activity.info;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.activity.LmsBaseActivity;
import com.dorritro.lms.sdk.activity.info.adpter.InfoAdapter;
import com.dorritro.lms.sdk.weiget.TToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机信息
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LmsInfoActivity extends LmsBaseActivity {


    private ListView mListView;
    // Library-version JSON object string; only the menu-mode launcher sets it, so it is null in
    // other mode.
    private String mLibJson;
    // Holds an array of objects in other mode; in menu mode it is the raw string forwarded when
    // the other-data row is clicked.
    private String mOtherJson;
    // Chooses the mode; it is false when the extra is absent, which is the case for the menu-mode
    // launcher.
    private boolean mIsOther;
    // Row titles shown by the adapter; the click handler reads them by position, so their order
    // must match the row order.
    private List<String> arrays = new ArrayList<>();


    // Launches other mode; libJson is not passed, so the library row never appears here. The
    // new-task flag lets the launch come from a non-activity context, such as an application
    // context.
    public static void startActivity(Context context, String otherJson, boolean isOther) {
        Intent intent = new Intent(context, LmsInfoActivity.class);
        intent.putExtra("otherJson", otherJson);
        intent.putExtra("isOther", isOther);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Launches menu mode; isOther is not passed and so reads as false.
    public static void startActivity(Context context, String libJson, String otherJson) {
        Intent intent = new Intent(context, LmsInfoActivity.class);
        intent.putExtra("libJson", libJson);
        intent.putExtra("otherJson", otherJson);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.lms_activity_base_info;
    }

    @Override
    public void initView() {
        super.initView();

        mLibJson = getIntent().getStringExtra("libJson");
        mOtherJson = getIntent().getStringExtra("otherJson");
        mIsOther = getIntent().getBooleanExtra("isOther", false);

        findViewById(R.id.iv_back).setOnClickListener(view -> finish());

        mListView = (ListView) findViewById(R.id.list_view);

        try {
            // Other mode with an empty string falls through to the menu branch, which then shows
            // only the phone-info row because that launch carries no library JSON.
            if (mIsOther && !TextUtils.isEmpty(mOtherJson)) {
                arrays.clear();
                JSONArray mArray = new JSONArray(mOtherJson);
                // An element with no "title" key gets an empty row, so that each element keeps its
                // own row, the row-to-element match the click handler relies on.
                for (int i = 0; i < mArray.length(); i++) {
                    JSONObject mObject = mArray.getJSONObject(i);
                    // Scans the keys for "title" and stops at the first match; the remaining keys
                    // are shown later by the click handler.
                    Iterator iterator = mObject.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if (TextUtils.equals("title", key)) {
                            arrays.add(mObject.getString(key));
                            break;
                        }
                    }
                    // Example: element 0 has a title, so the size becomes 1; element 1 lacks one,
                    // so the size stays 1, equal to i, and an empty string is added, making it 2.
                    if (arrays.size() == i) arrays.add("");
                }
            } else {
                // The click handler tells the library and other rows by their titles, as either
                // may be missing.
                arrays.add("手机信息");
                if (!TextUtils.isEmpty(mLibJson)) {
                    arrays.add("第三方库版本");
                }
                if (!TextUtils.isEmpty(mOtherJson)) {
                    arrays.add("其他数据");
                }
            }
        } catch (JSONException e) {
            // A parse failure keeps the rows added before it, and the list is still shown.
            e.printStackTrace();
        }

        // Item type 0 shows just the title with an arrow and hides the subtitle.
        mListView.setAdapter(new InfoAdapter(LmsInfoActivity.this, arrays, 0));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Each click builds a fresh list of one-key JSON strings for the child screen.
                List<String> items = new ArrayList<>();

                try {
                    if (!mIsOther) {
                        // Position 0 is always the phone-info row, because that title is added
                        // first without any condition.
                        if (position == 0) {
                            // The device info is fetched at click time, so it reflects the moment
                            // of the click.
                            String mPhoneInfo = LMS.getInstance().getMobileInfo();
                            if (!TextUtils.isEmpty(mPhoneInfo)) {
                                JSONObject mObject = new JSONObject(mPhoneInfo);
                                Iterator iterator = mObject.keys();
                                while (iterator.hasNext()) {
                                    //遍历json对象的key值
                                    String key = (String) iterator.next();
                                    JSONObject mJSONObject = new JSONObject();

                                    // Only the keys listed here get a row, each under a Chinese
                                    // display label; any other key in the device info is dropped,
                                    // and rows follow the JSONObject's key order.
                                    if (TextUtils.equals("sdkVersion", key)) {
                                        mJSONObject.put("LMS版本", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("versionName", key)) {
                                        mJSONObject.put("APP版本", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("versionCode", key)) {
                                        mJSONObject.put("版本code", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("brand", key)) {
                                        mJSONObject.put("手机品牌", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("model", key)) {
                                        mJSONObject.put("机型", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("phoneVersion", key)) {
                                        mJSONObject.put("系统版本", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("display", key)) {
                                        mJSONObject.put("系统内核版本", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("availExternalStorage", key)) {
                                        mJSONObject.put("可用存储空间", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("availMemory", key)) {
                                        mJSONObject.put("可用内存空间", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("currentTime", key)) {
                                        mJSONObject.put("当前手机时间", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("timeZone", key)) {
                                        mJSONObject.put("当前手机时区", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("language", key)) {
                                        mJSONObject.put("当前APP语言", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("systemLanguage", key)) {
                                        mJSONObject.put("系统语言", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("email", key)) {
                                        mJSONObject.put("用户邮箱", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("userId", key)) {
                                        mJSONObject.put("用户id", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    } else if (TextUtils.equals("dorritroId", key)) {
                                        mJSONObject.put("DORRITRO ID", mObject.getString(key));
                                        items.add(mJSONObject.toString());
                                    }
                                }

                                LmsChildInfoActivity.startActivity(LmsInfoActivity.this, items);
                            } else {
                                // Empty device info shows a short toast instead of opening the
                                // child screen.
                                TToast.shortToast(mContext, getString(R.string.http_code_z60118));
                            }
                        } else if (TextUtils.equals("第三方库版本", arrays.get(position))) {
                            //第三方库版本
                            if (!TextUtils.isEmpty(mLibJson)) {
                                JSONObject mObject = new JSONObject(mLibJson);
                                Iterator iterator = mObject.keys();
                                while (iterator.hasNext()) {
                                    //遍历json对象的key值
                                    String key = (String) iterator.next();
                                    JSONObject mJSONObject = new JSONObject();
                                    // Each key is copied unchanged into its own object, so
                                    // {"a":"1","b":"2"} becomes the two strings {"a":"1"} and
                                    // {"b":"2"}.
                                    mJSONObject.put(key, mObject.getString(key));
                                    items.add(mJSONObject.toString());
                                }

                                LmsChildInfoActivity.startActivity(LmsInfoActivity.this, items);
                            } else {
                                TToast.shortToast(mContext, getString(R.string.http_code_z60118));
                            }
                        } else if (TextUtils.equals("其他数据", arrays.get(position))) {
                            // With a boolean third argument, this call resolves to the other-mode
                            // launcher and opens a new instance of this screen over the array
                            // string.
                            startActivity(LmsInfoActivity.this, mOtherJson, true);
                        }
                    } else {
                        // The array is parsed again on every click. The position is used as the
                        // array index, as every element has exactly one row.
                        JSONArray mArray = new JSONArray(mOtherJson);

                        JSONObject mObject = mArray.getJSONObject(position);
                        Iterator iterator = mObject.keys();
                        while (iterator.hasNext()) {
                            //遍历json对象的key值
                            String key = (String) iterator.next();
                            // The title already labels the row, so it is left out of the child
                            // list.
                            if (!TextUtils.equals("title", key)) {
                                JSONObject mJSONObject = new JSONObject();
                                mJSONObject.put(key, mObject.getString(key));
                                items.add(mJSONObject.toString());
                            }
                        }

                        LmsChildInfoActivity.startActivity(LmsInfoActivity.this, items);
                    }
                } catch (JSONException e) {
                    // A parse error is only logged, and no child screen opens for that click.
                    e.printStackTrace();
                }
            }
        });
    }
}
