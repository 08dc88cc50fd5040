/*
 * Draws one line made of the static label, a space and the value, centred vertically, with the x
 * anchor taken from the paint's alignment, which init sets to LEFT. Both setters and setTextAlign
 * invalidate, so the next onDraw shows the change; setText only sets the value.
 */
package ru.lanriza.simplebgc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class AxisValueTextView extends WellTextView {

	private String mValue = "0";
	private String mStaticText = "Roll: ";

	public AxisValueTextView(Context context) {
		super(context);
	}

	public AxisValueTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AxisValueTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
	}

	public void setStaticText(String text) {
		mStaticText = text;
		this.invalidate();
	}

	public void setValueText(String text) {
		mValue = text;
		this.invalidate();
	}

	public void setText(String text) {
		setValueText(text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float xPos, yPos;
		// This is the baseline that centres the glyphs. Ascent is negative, so height 40, ascent
		// -12 and descent 4 give 20 - (-8 / 2) = 24.
		yPos = (mHeight / 2) - ((mTextPaint.descent() + mTextPaint
				.ascent()) / 2);
		// LEFT draws from x = 0, CENTER at the middle and RIGHT at the right edge.
		Paint.Align align = mTextPaint.getTextAlign();
		xPos = align == Paint.Align.LEFT ? 0
				: align == Paint.Align.CENTER ? mWidth / 2 : mWidth;
		canvas.drawText(mStaticText + " " + mValue, xPos, yPos, mTextPaint);
	}

	public void setTextAlign(Paint.Align align) {
		mTextPaint.setTextAlign(align);
		this.invalidate();
	}

}
