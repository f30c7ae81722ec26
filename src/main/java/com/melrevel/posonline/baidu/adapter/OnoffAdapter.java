/*
 * Lists device switch commands as numbered rows, each with a description and a checkbox showing
 * the command's current value. Tapping a checkbox records the wanted value on the DeviceOrder and
 * hands the order to DeviceOrderBiz.
 */
package com.melrevel.posonline.baidu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.base.MyBaseAdapter;
import com.melrevel.posonline.baidu.biz.DeviceOrderBiz;
import com.melrevel.posonline.baidu.entity.DeviceOrder;

import java.util.ArrayList;
import java.util.List;

public class OnoffAdapter extends MyBaseAdapter<DeviceOrder> {
    private Context mContext;
    private List<DeviceOrder> mDatas = new ArrayList<DeviceOrder>();

    public OnoffAdapter(Context context, ArrayList<DeviceOrder> datas) {
        mContext = context;
        mDatas = datas;
    }

    private class ViewHolder {
        TextView tv_num;
        TextView tv_desc;
        CheckBox cb_onoff;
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
            convertView = View.inflate(mContext, R.layout.item_onoff, null);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.cb_onoff = (CheckBox) convertView.findViewById(R.id.cb_onoff);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DeviceOrder order = mDatas.get(position);
        // Rows are numbered from 1, so position 0 shows "1".
        holder.tv_num.setText(String.valueOf(position + 1));
        holder.tv_desc.setText(order.Description);
        // Only an OrderValue of exactly "1" shows as checked.
        holder.cb_onoff.setChecked(order.OrderValue.equals("1"));
        final ViewHolder hold = holder;
        // The listener is set on every bind so it targets this row's order after recycling. A
        // CheckBox has already toggled when onClick runs, so isChecked gives the new state. That
        // state becomes NewValue "1" or "0", while OrderValue stays unchanged.
        hold.cb_onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hold.cb_onoff.isChecked()) {
                    order.NewValue = "1";
                } else {
                    order.NewValue = "0";
                }
                // The checkbox, the order, the row's description text and the value 100 are passed
                // on for the request.
                new DeviceOrderBiz(mContext).addRequestListener(hold.cb_onoff, order, hold.tv_desc.getText().toString(), 100);
            }
        });
        return convertView;
    }

}
