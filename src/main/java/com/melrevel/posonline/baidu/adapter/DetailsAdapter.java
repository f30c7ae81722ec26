/*
 * Binds a list of notices to message rows, each showing a read or unread icon, a matching text
 * colour and the notice content. Rows are reused through a ViewHolder kept in the view's tag, so
 * each getView call only rebinds data.
 */
package com.melrevel.posonline.baidu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.base.MyBaseAdapter;
import com.melrevel.posonline.baidu.entity.NoticeType;

import java.util.ArrayList;
import java.util.List;

public class DetailsAdapter extends MyBaseAdapter<NoticeType> {
    private Context mContext;
    private List<NoticeType> mDatas = new ArrayList<>();

    public DetailsAdapter(Context context, ArrayList<NoticeType> datas) {
        mContext = context;
        // The caller's list is kept by reference, so this adapter reads whatever the caller puts
        // in that same list.
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Only a fresh row is inflated and has its child views looked up; recycled rows skip
            // both through the tag set below.
            convertView = View.inflate(mContext, R.layout.item_msg, null);
            holder.iv_pushIcon = ((ImageView) convertView.findViewById(R.id.iv_pushicon));
            holder.tv_pushDesc = ((TextView) convertView.findViewById(R.id.tv_pushdesc));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NoticeType item = mDatas.get(position);
        // Any value other than 1 counts as unread. Both branches set the icon and the colour, so a
        // recycled row never keeps the previous notice's look.
        if (item.getIsRead() == 1) {    //  已读
            holder.iv_pushIcon.setImageResource(R.drawable.read);
            holder.tv_pushDesc.setTextColor(mContext.getResources().getColor(R.color.text_read));
        } else {
            holder.iv_pushIcon.setImageResource(R.drawable.unread);
            holder.tv_pushDesc.setTextColor(mContext.getResources().getColor(R.color.text_unread));
        }
        holder.tv_pushDesc.setText(item.getCotent());
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_pushIcon;
        TextView tv_pushDesc;
    }
}
