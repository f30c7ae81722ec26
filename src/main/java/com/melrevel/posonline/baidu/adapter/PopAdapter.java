package com.melrevel.posonline.baidu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.base.MyBaseAdapter;
import com.melrevel.posonline.baidu.dao.AccountDao;

import java.util.ArrayList;

/**
 * Rows of the login screen's drop-down of saved accounts, in the order AccountDao gives them;
 * the delete text removes the account from the list and from AccountDao.
 */
public class PopAdapter extends MyBaseAdapter<String> {
    private Context mContext;
    private ArrayList<String> mDatas;

    public PopAdapter(Context context, ArrayList<String> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_pop, null);
            holder.tv_account = ((TextView) convertView.findViewById(R.id.tv_account));
            holder.tv_delete = ((TextView) convertView.findViewById(R.id.tv_delete));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_account.setText(mDatas.get(position));
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AccountDao(mContext).delete(mDatas.remove(position));
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tv_account;
        TextView tv_delete;
    }
}
