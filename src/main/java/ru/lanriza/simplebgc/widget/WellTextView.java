/*
 * Base view that keeps an anti-aliased, center-aligned text paint and the view's latest size for
 * subclasses. Every constructor runs init, so an override of init can adjust the paint before any
 * drawing. onSizeChanged stores the new width and height, so drawing code can place text without
 * measuring.
 */
package ru.lanriza.simplebgc.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that draws its own text with {@link #mTextPaint}; subclasses draw in onDraw.
 */
public class WellTextView extends View {

	protected Paint mTextPaint;
	protected int mWidth;
	protected int mHeight;

	public WellTextView(Context context) {
		super(context);
		init(context);
	}

	public WellTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WellTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
	}

}
