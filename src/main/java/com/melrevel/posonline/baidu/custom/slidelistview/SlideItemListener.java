/*
 * Callbacks reporting an item's open or close, with its position and isRight flag.
 */
package com.melrevel.posonline.baidu.custom.slidelistview;

public interface SlideItemListener {
	public void onOpend(int position, boolean isRight);

	public void onClosed(int position, boolean isRight);
}
