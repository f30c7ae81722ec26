package com.melrevel.posonline.baidu.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.util.DensityUtil;

/**
 * Round handle of the home page: a filled circle with the text of attribute circleTopText drawn
 * above it.
 */
public class ImageCircle extends View {

    private Paint paint;
    private Paint textPaint;
    private String topText;
    private int radius;

    public ImageCircle(Context context) {
        this(context, null);
    }

    public ImageCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageCircle);
        topText = a.getString(R.styleable.ImageCircle_circleTopText);
        a.recycle();
        radius = DensityUtil.dip2px(context, 4);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(189, 189, 189));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.sp2px(context, 12));
        textPaint.setColor(Color.rgb(117, 117, 117));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textHeight = topText == null ? 0 : (int) (textPaint.descent() - textPaint.ascent());
        int w = (int) Math.max(radius * 2, topText == null ? 0 : textPaint.measureText(topText))
                + getPaddingLeft() + getPaddingRight();
        int h = textHeight + radius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float y = getPaddingTop();
        if (topText != null) {
            y -= textPaint.ascent();
            canvas.drawText(topText, cx, y, textPaint);
            y += textPaint.descent();
        }
        canvas.drawCircle(cx, y + radius, radius, paint);
    }
}
