/*
 * Draws a tappable tile: a filled circle in the top square of the view, an icon glyph rendered to
 * a bitmap and centred over it, and a caption centred in the band below. setData copies colours,
 * glyph and caption from a HomeIcon and asks for layout and redraw. onMeasure picks the size and
 * onDraw paints from those fields. onTouchEvent toggles the pressed flag, which adds a
 * press-colour overlay, and forwards taps to the listener kept by setOnClickListener.
 */
package com.melrevel.posonline.baidu.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.melrevel.posonline.baidu.entity.HomeIcon;
import com.melrevel.posonline.baidu.util.DensityUtil;
import com.melrevel.posonline.baidu.util.UnicodeUtil;

public class ImageMoreCircle extends View {

    private Context context;
    private Paint paint;
    private Paint textPaint;
    /**
     * Read by string2Bitmap to choose the glyph size; it is assigned outside this class and stays
     * 0 until then, which selects the smallest size.
     */
    public static int screenWidth;
    public static int screenHeight;

    private int myWidth;
    private int myHeight;
    private int ExactlyWidth;
    private int ExactlyHeight;
    /**
     * True until setData(width, height, ...) gets a nonzero size; after that, onMeasure uses
     * ExactlyWidth and ExactlyHeight and ignores the measure specs.
     */
    private boolean isExactlyWidthHeight = true;

    private OnClickListener clickListen;
    private boolean isPress = false;
    private String iconBitmapString;
    private String tvBody;
    /**
     * Default tile width: 100dp converted to pixels, set in every constructor before initView
     * runs.
     */
    private int pix;
    private int backColor;
    private int backPressColor;
    private int backSelectColor;
    private HomeIcon homeIcon;
    /**
     * Time of the last DOWN event, in milliseconds.
     */
    long oldTime;

    public ImageMoreCircle(Context context) {
        super(context);
        pix = DensityUtil.dip2px(context, 100F);
        initView(context);
    }

    public ImageMoreCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        pix = DensityUtil.dip2px(context, 100F);
        initView(context);
    }

    public ImageMoreCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pix = DensityUtil.dip2px(context, 100F);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;

        // 初始化画笔
        paint = new Paint();
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(7);
        paint.setColor(Color.rgb(240, 240, 240));
        paint.setAntiAlias(true);

        // 初始化画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.sp2px(context, 20));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);

        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int exactlyWidth = pix;
        int exactlyHeight = (int) (pix * 1.2);

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int w, h;

        // Width follows the spec: EXACTLY takes the given size, AT_MOST caps the 100dp default,
        // and anything else uses the default. The height spec has no effect on the result, since h
        // is always derived from w.
        if (isExactlyWidthHeight) {
            switch (wMode) {
                case MeasureSpec.EXACTLY:
                    w = wSize;
                    break;
                case MeasureSpec.AT_MOST:
                    w = Math.min(exactlyWidth, wSize);
                    break;
                default:
                    w = exactlyWidth;
                    break;
            }

            switch (hMode) {
                case MeasureSpec.EXACTLY:
                    break;
                case MeasureSpec.AT_MOST:
                    Math.min(exactlyHeight, hSize);
                    break;
                default:
                    break;
            }
            // 高度固定为宽度的1.2倍
            h = (int) (w * 1.2);
        } else {
            w = ExactlyWidth;
            h = ExactlyHeight;
        }
        myWidth = w;
        // The caption size is a sixth of the width; for example, w 300 gives h 360 and a text size
        // of 50. onDraw may override this size for long captions.
        textPaint.setTextSize(w / 6);

        myHeight = h;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int plusBeginAngle = 0;
        int plusSweepAngle = 360;
        int width = getWidth();
        int height = getHeight();
        // The circle is inscribed in a square inset by 10% of the width on each side, measured
        // from the top-left, so it sits in the top width-by-width area. For example, width 300
        // gives an oval from 30 to 270. A full 360-degree sweep with the FILL paint fills the
        // whole disc, and a backColor of 0 draws no background.
        if (backColor != 0) {
            paint.setColor(backColor);
            float offx1 = (float) (width * 0.1);
            float offy1 = (float) (width * 0.1);
            float offx2 = (float) (width * 0.9);
            float offy2 = (float) (width * 0.9);
            RectF oval3 = new RectF(offx1, offy1, offx2, offy2);
            canvas.drawArc(oval3, plusBeginAngle, plusSweepAngle, false, paint);
        }
        // The pressed overlay is drawn after the background and covers the same disc.
        if (isPress) {
            if (backPressColor != 0) {
                paint.setColor(backPressColor);
            } else {
                paint.setColor(Color.GRAY);
            }
            float offx1 = (float) (width * 0.1);
            float offy1 = (float) (width * 0.1);
            float offx2 = (float) (width * 0.9);
            float offy2 = (float) (width * 0.9);
            RectF oval3 = new RectF(offx1, offy1, offx2, offy2);
            canvas.drawArc(oval3, plusBeginAngle, plusSweepAngle, false, paint);
        }

        if (iconBitmapString != null) {
            // setData sets homeIcon together with iconBitmapString, so it is non-null here. A new
            // bitmap is rendered on every draw.
            Bitmap bitmap = string2Bitmap(context, iconBitmapString, width, homeIcon.getTextColor());
            int iconWidth = bitmap.getWidth();
            int x = (width - iconWidth) / 2;
            // Centres the bitmap horizontally and within the top square, then lowers it by 5% of
            // the width; for example, width 300 and icon width 100 give x 100 and y 115.
            int y = (int) ((width - iconWidth) / 2 + width * 0.1 / 2);
            // 增加位置偏移
            int offsetX = 0;
            int offsetY = 0;
            String offset = homeIcon.getOffset();
            if (offset != null) {
                // The offset is read as two comma-separated integers in dp; fewer parts or
                // non-numbers throw from onDraw.
                String[] offsetSpilt = offset.split(",");
                offsetX = DensityUtil.dip2px(context, Integer.valueOf(offsetSpilt[0]));
                offsetY = DensityUtil.dip2px(context, Integer.valueOf(offsetSpilt[1]));
            }
            canvas.drawBitmap(bitmap, x + offsetX, y + offsetY, paint);
        }
        if (tvBody != null) {
            // A "white" marker turns the caption white and is stripped from tvBody itself, so it
            // applies only once. The paint stays white for later draws.
            if (tvBody.contains("white")) {
                textPaint.setColor(Color.WHITE);
                tvBody = tvBody.replace("white", "");
            }
            float tvWidth = textPaint.measureText(tvBody);
            // 长文本缩小字号直到能放进宽度
            if (tvBody.length()>10&&tvWidth > 0){
                int atMostWidth = 30;
                int dw = 3;
                float textSize = atMostWidth;
                float desiredWidth = width;
                textPaint.setTextSize(textSize);
                while(textSize > dw && (textPaint.measureText(tvBody) > desiredWidth)) {
                    --textSize;
                    if (textSize <= dw) {
                        break;
                    }
                    textPaint.setTextSize(textSize);
                }
            }
            // 绘制
            tvWidth = textPaint.measureText(tvBody);
            float tvX = (width - tvWidth) / 2;
            // Y轴居中
            FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Baseline for the band between width and height: the band centre minus (top +
            // bottom)/2, raised further by fontMetrics.bottom. For example, width 300, height 360,
            // top -40 and bottom 10 give 335.
            float tvY = width + (height - width - fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            canvas.drawText(tvBody, tvX, tvY, textPaint);
        }
    }

    /**
     * A width plus height above 1 switches the view to that fixed size. Otherwise the current
     * sizing mode is kept, so once a size is fixed the view never goes back to spec-based sizing.
     */
    public void setData(int width, int height, HomeIcon homeIcon) {
        iconBitmapString = homeIcon.getIconFont();
        tvBody = homeIcon.getBodyText();
        backColor = homeIcon.getBackColor();
        backPressColor = homeIcon.getBackPressColor();
        backSelectColor = homeIcon.getBackSelectColor();
        this.homeIcon = homeIcon;
        if (width + height > 1) {
            isExactlyWidthHeight = false;
            ExactlyWidth = width;
            ExactlyHeight = height;
            requestLayout();
        } else {
            requestLayout();
        }
        invalidate();
    }

    /**
     * Updates content only; with no requestLayout the size stays as last measured.
     */
    public void setData(HomeIcon homeIcon) {
        iconBitmapString = homeIcon.getIconFont();
        tvBody = homeIcon.getBodyText();
        backColor = homeIcon.getBackColor();
        backPressColor = homeIcon.getBackPressColor();
        backSelectColor = homeIcon.getBackSelectColor();
        this.homeIcon = homeIcon;
        invalidate();
    }

    public HomeIcon getData() {
        return homeIcon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on DOWN keeps the following events coming to this view; super never sees
        // the DOWN.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isPress = true;
            invalidate();
            oldTime = System.currentTimeMillis();
            return true;
        }

        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            invalidate();

        }

        else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The listener fires on UP only if DOWN set isPress and no CANCEL cleared it; MOVE
            // events do not clear it.
            if (isPress && clickListen != null) {
                clickListen.onClick(this);
            }
            isPress = false;
            invalidate();
        }

        else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            isPress = false;
            invalidate();
        }

        return super.onTouchEvent(event);
    }

    /**
     * 监听点击事件
     */
    @Override
    public boolean performClick() {
        // Calls the stored listener first, then View's own click handling.
        if (clickListen != null) {
            clickListen.onClick(this);
        }
        return super.performClick();
    }

    /**
     * 改写onClick方法
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept only here and not passed to View, so onTouchEvent and performClick
        // are what invoke it.
        this.clickListen = l;
    }

    /**
     * Renders the glyph string through an off-screen EduSohoIconView and returns that view's
     * drawing cache as the bitmap.
     */
    public static Bitmap string2Bitmap(Context context, String unicode, int width, int textColor) {
        // 动态生成Bitmap
        EduSohoIconView contentLayout = new EduSohoIconView(context);
        contentLayout.setGravity(Gravity.CENTER);
        // Strings longer than two characters go through UnicodeUtil.ascii2native first; shorter
        // ones are set as they are.
        if (unicode.length() > 2) {
            contentLayout.setText(UnicodeUtil.ascii2native(unicode));
        } else {
            contentLayout.setText(unicode);
        }
        if (screenWidth < 600) {
            contentLayout.setTextSize(35);
        } else if (screenWidth > 1200) {
            contentLayout.setTextSize(55);
        } else {
            contentLayout.setTextSize(45);
        }

        // A textColor of 0 falls back to white.
        if (textColor == 0) {
            contentLayout.setTextColor(Color.WHITE);
        } else {
            contentLayout.setTextColor(textColor);
        }
        // 设定布局
        contentLayout.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the view take its natural size. It is then laid out at that size
        // so the drawing cache has content to capture.
        contentLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
        contentLayout.buildDrawingCache();
        return contentLayout.getDrawingCache();
    }
}
