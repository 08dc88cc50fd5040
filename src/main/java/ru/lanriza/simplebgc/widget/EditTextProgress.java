/*
 * EditText that shows a small indeterminate spinner while its value loads. showProgress(true)
 * disables the field and paints its text in the background grey. On first use it also adds the
 * spinner to the parent, which must be a RelativeLayout; later calls only make it visible. Every
 * setText, through the override, ends the progress state, even when the focused parent class drops
 * the new text.
 */
package ru.lanriza.simplebgc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.lanriza.simplebgc.R;
import ru.lanriza.simplebgc.utils.DisplayUtils;

public class EditTextProgress extends FocusAwaredEditText {

	private int mProgressSize;
	private ProgressBar mProgress;
	private int bgColor;
	private Context mContext;
	private int textColor;
	private boolean alignedRight = true;

	public EditTextProgress(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public EditTextProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public EditTextProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Sizes and colours are resolved once, at construction. TextView's constructor has already
	 * run setText, and so showProgress(false), before they were known: the text colour is set
	 * here.
	 */
	private void init() {
		mProgressSize = DisplayUtils.dpToPx(mContext, 20);
		textColor = mContext.getResources().getColor(R.color.auto_text_white);
		bgColor = mContext.getResources().getColor(R.color.main_mid_gray);
		this.setTextColor(textColor);
	}

	public void showProgress(boolean show) {
		if (show) {
			if (mProgress == null) {
				mProgress = new ProgressBar(mContext, null,
						android.R.attr.progressBarStyleSmall);
				mProgress.setIndeterminate(true);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						mProgressSize, mProgressSize);

				params.addRule(RelativeLayout.CENTER_VERTICAL);
				// Placement is fixed when the spinner is first created, so setAlignedRight only
				// takes effect before the first showProgress(true).
				if (alignedRight) {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					// The right margin equals the spinner size, 20 dp, which leaves that gap from
					// the parent's right edge.
					params.rightMargin = mProgressSize;
				} else {
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				}

				((ViewGroup) this.getParent()).addView(mProgress, params);
			} else {
				mProgress.setVisibility(View.VISIBLE);
			}
			this.setEnabled(false);
			this.setTextColor(bgColor);
			mProgress.setVisibility(View.VISIBLE);
		} else {
			// With no spinner yet, only the text colour and the enabled state are restored.
			if (mProgress != null && mProgress.getVisibility() == View.VISIBLE) {
				mProgress.setVisibility(View.GONE);
			}
			this.setTextColor(textColor);
			this.setEnabled(true);
		}
	}

	public void setAlignedRight(boolean alignedRight) {
		this.alignedRight = alignedRight;
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
		showProgress(false);
	}

}
