/*
 * Builds a header bar from an inflated layout whose first and third children are text items: the
 * first rebuilds and shows a left-side slide-in dialog holding a user menu, and the third starts
 * the device list screen with a slide transition. The dialog shows the app version and three
 * circular tiles (stored account, change password, switch user) that all share a click handler
 * from MainMainFragment. The dialog and the third tile are kept in static fields, so every call to
 * initDialog replaces them for any code reading them. The context is cast to Activity, so this
 * view must be created inside an Activity.
 */
package com.melrevel.posonline.baidu.view.head;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.custom.ImageMoreCircle;
import com.melrevel.posonline.baidu.custom.SlideinDialog;
import com.melrevel.posonline.baidu.entity.HomeIcon;
import com.melrevel.posonline.baidu.util.DensityUtil;
import com.melrevel.posonline.baidu.util.SPUtils;
import com.melrevel.posonline.baidu.util.ScreenUtil;
import com.melrevel.posonline.baidu.util.Tools;
import com.melrevel.posonline.baidu.view.devicelist.DevicelistActivity;
import com.melrevel.posonline.baidu.view.main.MainMainFragment;

public class HeadRelativeLayout extends RelativeLayout {

    private ViewGroup view;
    private TextView userHandle,deviceList;
    private Context context;
    private HomeIcon homeIcon;
    private LinearLayout ll_user_silding_menu;
    // 状态栏高度
    private int statusHeight;
    //自定义dialog
    public static SlideinDialog dialog;
    public static ImageMoreCircle imc2;

    public HeadRelativeLayout(Context context) {
        super(context);
        this.context=context;
        initView(context);
    }

    public HeadRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView(context);
    }

    public HeadRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        initView(context);
    }

    private void initView(Context context){
        // Inflated without a parent and then added to this layout, so the header's children live
        // one level down in view.
        view = (ViewGroup) View.inflate(context, R.layout.main_head_device_list_and_user,null);
        addView(view);
        initDialog(context);
        // Children 0 and 2 are cast to TextView and child 1 is not used, so reordering the layout
        // breaks these casts.
        userHandle=(TextView)view.getChildAt(0);//从view中取得子组件
        deviceList=(TextView)view.getChildAt(2);
        initListen(context);
    }

    private void initDialog(Context context) {
        // The dialog is half the screen width minus 20 px and the full screen height, e.g. a 1080
        // px wide screen gives 1080/2-20 = 520 px.
        int width = new ScreenUtil((Activity) context).getScreenWidth()/2-20;
        int height = new ScreenUtil((Activity) context).getScreenHeight();
        View view = LayoutInflater.from(context).inflate(R.layout.user_sliding_layout,null);

        ll_user_silding_menu = (LinearLayout)view.findViewById(R.id.ll_user_silding_menu);

        TextView tv_version_text = (TextView)view.findViewById(R.id.tv_version_text);
        // If the package lookup fails, the version text keeps whatever the layout set.
        try {
            tv_version_text.setText(Tools.getCurrentVersion(context));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Tile size is 100dp converted to pixels, with height 1.2 times the width, e.g. at density
        // 2.0 this is 200 x 240 px.
        int imcWidth = DensityUtil.dip2px(context, 100 );
        int imcHeight = (int) ( imcWidth * 1.2 );

        ImageMoreCircle imc = new ImageMoreCircle(context);
        homeIcon = new HomeIcon();
        homeIcon.setBackColor( Color.parseColor("#FDAA10") );
        // Reads the saved "cn_account" value, falling back to the given default when missing, so
        // the tile shows whatever is stored when the dialog is built.
        homeIcon.setBodyText( SPUtils.getString(getContext(), "cn_account", "") + "white");
        homeIcon.setIconFont("\uE743");
        homeIcon.setTextColor(Color.WHITE);
        homeIcon.setOffset("0,-7");
        imc.setData(imcWidth, imcHeight, homeIcon);
        // This tile sets no identifier, unlike the other two ("editPassword", "exit_account"),
        // which the shared handler receives through the clicked tile.
        imc.setOnClickListener(new MainMainFragment.MyOnClick());
        ll_user_silding_menu.addView(imc);

        ImageMoreCircle imc1 = new ImageMoreCircle(context);
        HomeIcon homeIcon1 = new HomeIcon();
        homeIcon1.setBackColor( Color.parseColor("#FDAA10") );
        homeIcon1.setBodyText( "修改密码" + "white");
        homeIcon1.setIconFont("\uE810");
        homeIcon1.setIdentifier("editPassword");
        homeIcon1.setTextColor(Color.WHITE);
        homeIcon1.setOffset("4,4");
        imc1.setData(imcWidth, imcHeight, homeIcon1);
        imc1.setOnClickListener(new MainMainFragment.MyOnClick());
        ll_user_silding_menu.addView(imc1);

        imc2 = new ImageMoreCircle(context);
        HomeIcon homeIcon2 = new HomeIcon();
        homeIcon2.setBackColor( Color.parseColor("#FDAA10") );
        homeIcon2.setBodyText( "切换用户" + "white");
        homeIcon2.setIconFont("\uE811");
        homeIcon2.setIdentifier("exit_account");
        homeIcon2.setTextColor(Color.WHITE);
        homeIcon2.setOffset("0,-7");
        imc2.setData(imcWidth, imcHeight, homeIcon2);
        imc2.setOnClickListener(new MainMainFragment.MyOnClick());
        ll_user_silding_menu.addView(imc2);

        // Tapping outside closes the dialog; LEFT gravity and the slide-in animation make it enter
        // from the left edge.
        dialog = new SlideinDialog(context, R.style.DefaultDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setWidth(width);
        dialog.setHeight(height);
        dialog.setGravity(Gravity.LEFT);
        dialog.setWindowAnimations(R.style.AnimationSlidein);
    }

    private void initListen(final Context context){
        userHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and all three tiles are rebuilt on every tap before showing, so the
                // account tile reflects the value stored at that moment.
                initDialog(context);
                dialog.show();
            }
        });

        deviceList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,DevicelistActivity.class));
                ((Activity)context).overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
            }
        });

    }
}
