package com.melrevel.posonline.baidu.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its text with the icon font of assets/iconfont.ttf, so private-use glyphs
 * such as "\ue722" show as icons.
 */
public class EduSohoIconView extends TextView {

    private static Typeface iconFont;

    public EduSohoIconView(Context context) {
        super(context);
        initView(context);
    }

    public EduSohoIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EduSohoIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        if (iconFont == null) {
            iconFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "iconfont.ttf");
        }
        setTypeface(iconFont);
    }
}
