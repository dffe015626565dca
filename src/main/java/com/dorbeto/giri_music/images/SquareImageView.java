/*
 * An image view whose measured height is always set to its measured width, so it stays square
 * whatever height the layout requests.
 */
package com.dorbeto.giri_music.images;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	 @Override
	 public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	  int width = getMeasuredWidth();
	  setMeasuredDimension(width, width); // force square view
	 }
}
