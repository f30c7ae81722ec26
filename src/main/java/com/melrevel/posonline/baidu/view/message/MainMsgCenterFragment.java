/*
 * Shows the message-center tab with two rows, online messages and alarm messages. Each row has an
 * unread badge counted from MyApplication.noticeList by type code. The badge views are static, so
 * other code can call initRedCount and initTextView without an instance; they point at the most
 * recently created view. Tapping a row opens DetailsMsgActivity with the category in the "name"
 * extra. The title view is added to MyApplication.tvList while the view is built and removed in
 * onDestroyView.
 */
package com.melrevel.posonline.baidu.view.message;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.application.MyApplication;
import com.melrevel.posonline.baidu.entity.NoticeType;
import com.melrevel.posonline.baidu.util.DensityUtil;

/**
 * 消息中心
 */
public class MainMsgCenterFragment extends Fragment {
    private RelativeLayout rl_onlinemsg;
    private RelativeLayout rl_railmsg;
    private View view;
    private TextView tv_title;
    /**
     * Overwritten by each initView. Until the first one runs they are null, and calling either
     * static method then throws NullPointerException.
     */
    public static TextView tv_onlinecount, tv_railmsgcount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_msg_center, null);
        initView();
        initListen();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication.tvList.remove(tv_title);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        RelativeLayout rl_head = (RelativeLayout) view.findViewById(R.id.head);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head.getLayoutParams();//取标题栏当前的布局参数 线性布局参数
            lp.height = DensityUtil.dip2px(getActivity(), 40);// 控件的高强制设成40dp
            rl_head.setLayoutParams(lp);//使设置好的布局参数应用到标题栏上
        }
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // Each inflation adds its title to the shared list; onDestroyView takes it out again.
        MyApplication.tvList.add(tv_title);
        rl_onlinemsg = (RelativeLayout) view.findViewById(R.id.rl_onlinemsg);
        rl_railmsg = (RelativeLayout) view.findViewById(R.id.rl_railmsg);
        tv_onlinecount = (TextView) view.findViewById(R.id.tv_onlinecount);
        tv_railmsgcount = (TextView) view.findViewById(R.id.tv_railmsgcount);
        // initRedCount must run first, because initTextView decides visibility from the text that
        // initRedCount sets.
        initRedCount();
        initTextView();

    }

    /**
     * 更新两个消息类型是未读个数
     */
    public static void initRedCount() {
        // For example, entries typed "5", "4", "5" and "1" give an online count of 2 and an alarm
        // count of 1; other types are ignored.
        int onlinecount = 0, alarmcount = 0;
        NoticeType noticeType;
        for (int i = 0; i < MyApplication.noticeList.size(); i++) {
            noticeType = MyApplication.noticeList.get(i);
            if (noticeType.getType().equals("5")) {
                onlinecount += 1;
            } else if (noticeType.getType().equals("4")) {
                alarmcount += 1;
            }
        }
        // Appending "" turns the count into a String, so the call resolves to
        // setText(CharSequence) and not to setText(int), which takes a resource id.
        tv_onlinecount.setText(onlinecount + "");
        tv_railmsgcount.setText(alarmcount + "");
    }

    /**
     * 当两个消息类型是未读个数为0的时候TextView隐藏掉
     */
    public static void initTextView() {

        // Each badge hides when its text reads "0" and is shown otherwise.
        if (tv_onlinecount.getText().equals("0")) {
            tv_onlinecount.setVisibility(View.GONE);
        } else {
            tv_onlinecount.setVisibility(View.VISIBLE);
        }

        if (tv_railmsgcount.getText().equals("0")) {
            tv_railmsgcount.setVisibility(View.GONE);
        } else {
            tv_railmsgcount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化监听
     */
    private void initListen() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = "";
                switch (v.getId()) {
                    // Only the two rows get this listener, so type always ends up as "online" or
                    // "alarm".
                    case R.id.rl_onlinemsg:
                        type = "online";
                        break;
                    case R.id.rl_railmsg:
                        type = "alarm";
                        break;
                }
                Intent intent = new Intent(getActivity(), DetailsMsgActivity.class);
                intent.putExtra("name", type);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                // This only re-applies visibility from the badges' current text; the counts
                // themselves are not recomputed here.
                initTextView();
            }
        };
        rl_onlinemsg.setOnClickListener(listener);
        rl_railmsg.setOnClickListener(listener);
    }
}
