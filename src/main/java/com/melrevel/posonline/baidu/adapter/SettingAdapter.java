package com.melrevel.posonline.baidu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.base.MyBaseAdapter;
import com.melrevel.posonline.baidu.biz.DeviceOrderBiz;
import com.melrevel.posonline.baidu.entity.DeviceOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for device parameters, each row showing its position and description; a tap opens the
 * parameter's edit dialog.
 */
public class SettingAdapter extends MyBaseAdapter<DeviceOrder> {
    private Context mContext;
    private List<DeviceOrder> mDatas = new ArrayList<DeviceOrder>();

    public SettingAdapter(Context context, ArrayList<DeviceOrder> datas) {
        mContext = context;
        mDatas = datas;
    }

    private class ViewHolder {
        TextView tv_num;
        TextView tv_desc;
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
            convertView = View.inflate(mContext, R.layout.item_setting, null);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DeviceOrder order = mDatas.get(position);
        holder.tv_num.setText(String.valueOf(position + 1));
        holder.tv_desc.setText(order.Description);
        final ViewHolder hold = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 102: the tracking dialog for 1072, the value dialog for the others.
                new DeviceOrderBiz(mContext).addRequestListener(v, order, hold.tv_desc.getText().toString(), 102);
            }
        });
        return convertView;
    }

}
