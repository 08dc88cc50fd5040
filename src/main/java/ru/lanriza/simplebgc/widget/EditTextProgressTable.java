/*
 * EditText inside a TableRow that, while loading, gives its slot in the row to a grey small
 * spinner and takes the slot back on the next setText. showProgress(true) records the row and
 * index, removes itself and inserts the spinner there; mRemoved stops a second call from swapping
 * again. showProgress(false) removes whatever sits at the saved index and puts this field back.
 */
package ru.lanriza.simplebgc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import ru.lanriza.simplebgc.R;

public class EditTextProgressTable extends FocusAwaredEditText {

	private ProgressBar mProgress;
	private int bgColor;
	private Context mContext;
	private boolean mRemoved = false;
	private int mIndex = -1;
	private TableRow mTableRow;
	private TableRow.LayoutParams mParams;

	public EditTextProgressTable(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public EditTextProgressTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public EditTextProgressTable(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		bgColor = mContext.getResources().getColor(R.color.main_mid_gray);
	}

	public void showProgress(boolean show) {
		if (show) {
			if (!mRemoved) {
				mProgress = new ProgressBar(mContext, null,
						android.R.attr.progressBarStyleSmall);
				mProgress.setIndeterminate(true);

				// Swap this field for the progress bar in the same row slot
				mTableRow = (TableRow) this.getParent();
				// The index is taken before removal and reused for the swap back, so the row's
				// other children must not move in between.
				mIndex = mTableRow.indexOfChild(this);
				mParams = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT);

				mProgress.setBackgroundColor(bgColor);
				mTableRow.removeViewAt(mIndex);
				mTableRow.addView(mProgress, mIndex, mParams);
				mRemoved = true;
			}
			mProgress.setVisibility(View.VISIBLE);
		} else {
			// During construction setText runs while mTableRow is still null, so nothing is
			// swapped.
			if (mTableRow != null && mRemoved) {
				mTableRow.removeViewAt(mIndex);
				// The field goes back with its own layout params.
				mTableRow.addView(this, mIndex);
				mRemoved = false;
				this.setEnabled(true);
			}
		}
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
		showProgress(false);
	}

}
