/*
 * ScrollView with its vertical fading edges turned off in every constructor, so the top and bottom
 * fade stays off whether the view is inflated from a layout or built in code.
 */
package ru.lanriza.simplebgc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomFadingEdgeScrollView extends ScrollView {

	public CustomFadingEdgeScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setVerticalFadingEdgeEnabled(false);
	}

	public CustomFadingEdgeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalFadingEdgeEnabled(false);
	}

	public CustomFadingEdgeScrollView(Context context) {
		super(context);
		setVerticalFadingEdgeEnabled(false);
	}

}
