package ru.lanriza.simplebgc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps programmatic updates from overwriting a field while the user is typing in it.
 */
public class FocusAwaredEditText extends EditText {

	public FocusAwaredEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FocusAwaredEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusAwaredEditText(Context context) {
		super(context);
	}

	// Ignores updates while the user is editing, except clearing
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// hasFocus also counts a focused child. Only an empty or null text gets through while the
		// field is focused.
		if (!this.hasFocus() || TextUtils.isEmpty(text)) {
			super.setText(text, type);
		}
	}

}
