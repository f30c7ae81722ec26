/*
 * Shows a spinning loading indicator as a window added directly to the WindowManager, centred,
 * sized to its content and without focus. show() inflates the view on first use, restarts the
 * rotation and re-adds the window. dismiss() removes the window and drops the view, so the next
 * show() inflates a fresh one. A long press on the indicator also dismisses it.
 */
package com.melrevel.posonline.baidu.custom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.melrevel.posonline.baidu.R;

public class LoadingDialog {

	private WindowManager mWm;
	private Context mContext;
	private View mView;
	private WindowManager.LayoutParams mParams;
	
	public LoadingDialog(Context context){
		mContext = context;
		mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mParams = new WindowManager.LayoutParams();
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;//窗口没有焦点
		mParams.gravity = Gravity.CENTER;
	}
	
	public void show(){
		// Any exception while inflating or adding the window is caught and dropped, so show()
		// never throws.
		try{
			if(mView == null){
				mView = View.inflate(mContext, R.layout.loading_dialog, null);
				mView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						dismiss();
						return true;
					}
				});
			}
			
			ImageView iv = (ImageView) mView.findViewById(R.id.iv);
			// One full turn about the image centre per second at constant speed, repeated until
			// the view is removed.
			RotateAnimation anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
			anim.setDuration(1000);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(RotateAnimation.INFINITE);
			iv.startAnimation(anim);
			
			//如果已经存在就不add
			if(mView.getParent() != null){
				//说明已经存在，现在要移除，如果不移除就显示重复view
				// Removing the view before adding it again keeps a second show() from adding the
				// same view twice.
				mWm.removeView(mView);
			}
			
			mWm.addView(mView, mParams);
		}catch(Exception e){
		}
	}
	
	public void dismiss(){
		if(mView != null){
			if(mView.getParent() != null){
				mWm.removeView(mView);
			}
			mView = null;
		}
	}
}
