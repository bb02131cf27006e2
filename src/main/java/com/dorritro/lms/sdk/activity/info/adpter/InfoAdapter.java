/*
 * Binds a list of strings to info rows in one of two styles, chosen by the item type given at
 * construction. Type 0 shows each string as a title with an arrow. Type 1 parses each string as a
 * JSON object and shows its key and value side by side. Row views are recycled through a view
 * holder kept in each view's tag.
 */
package com.dorritro.lms.sdk.activity.info.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritro.lms.sdk.R;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息列表adapter
 */
public class InfoAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, so the row count follows its current size.
     */
    private List<String> mData;
    /**
     * 0 gives plain titles with an arrow and 1 gives key/value rows; any other value shows the
     * plain title with the subtitle visible and the arrow hidden.
     */
    private int mItemType;

    public InfoAdapter(Context mContext, List<String> mData, int mItemType) {
        this.mData = mData;
        this.mItemType = mItemType;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and caches its three views in a holder kept as the view's
        // tag; a recycled row reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_item_info, null);
            holder.mIvArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_left);
            holder.mSubTitle = (TextView) convertView.findViewById(R.id.tv_right);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        try {
            if (mItemType == 1) {
                JSONObject mObject = new JSONObject(mData.get(position));
                Iterator iterator = mObject.keys();
                // With several keys, each pass overwrites both texts, so the last key in iteration
                // order wins; the screens here pass one-key objects.
                while (iterator.hasNext()) {
                    //遍历json对象的key值
                    String key = (String) iterator.next();
                    holder.mTitle.setText(key);
                    holder.mSubTitle.setText(mObject.getString(key));
                }
            } else {
                holder.mTitle.setText(mData.get(position));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Visibility is set on every bind, so type 0 hides the subtitle and shows the arrow, and
        // type 1 does the reverse.
        holder.mSubTitle.setVisibility(mItemType == 0 ? View.GONE : View.VISIBLE);
        holder.mIvArrow.setVisibility(mItemType == 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public class ViewHolder {
        public TextView mTitle;
        public TextView mSubTitle;
        public ImageView mIvArrow;
    }
}
