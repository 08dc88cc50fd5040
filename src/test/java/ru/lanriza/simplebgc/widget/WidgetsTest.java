/*
 * Checks the custom widgets under Robolectric, each test adding views under a RelativeLayout that
 * is the activity's content. The tests pin down focus-dependent setText, the loading spinner's
 * placement, enabled state and text colors, and a table field's swap with a spinner in its
 * TableRow. They also check the axis view's drawn text and its x for each alignment, read from a
 * shadow canvas, and a scroll view whose vertical fading edge stays off.
 */
package ru.lanriza.simplebgc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;

import ru.lanriza.simplebgc.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private Activity mActivity;
	private RelativeLayout mRoot;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mRoot = new RelativeLayout(mActivity);
		mActivity.setContentView(mRoot);
	}

	private int color(int id) {
		return mActivity.getResources().getColor(id);
	}

	@Test
	public void focusedFieldKeepsTypedTextButClears() {
		FocusAwaredEditText field = new FocusAwaredEditText(mActivity);
		FocusAwaredEditText other = new FocusAwaredEditText(mActivity);
		mRoot.addView(field);
		mRoot.addView(other);
		field.setText("1");
		// While focused, non-empty setText is expected to be ignored, keeping typed text; an empty
		// string, empty spannable or null still clears it.
		assertTrue(field.requestFocus());
		field.setText("2");
		assertEquals("1", field.getText().toString());
		field.setText("");
		assertEquals("", field.getText().toString());
		// Appended straight to the editable so each clearing call starts from non-empty text.
		field.getText().append("9");
		field.setText(new SpannableString(""));
		assertEquals("", field.getText().toString());
		field.getText().append("9");
		field.setText((CharSequence) null);
		assertEquals("", field.getText().toString());
		assertTrue(other.requestFocus());
		field.setText("3");
		assertEquals("3", field.getText().toString());
	}

	@Test
	public void loadShowsSpinnerAndValueEndsIt() {
		EditTextProgress field = new EditTextProgress(mActivity);
		assertEquals(color(R.color.auto_text_white), field.getCurrentTextColor());
		mRoot.addView(field);
		field.showProgress(true);
		// The spinner is expected as a sibling added to the field's parent, not inside the field.
		assertEquals(2, mRoot.getChildCount());
		View spinner = mRoot.getChildAt(1);
		assertTrue(spinner instanceof ProgressBar);
		assertFalse(field.isEnabled());
		assertEquals(color(R.color.main_mid_gray), field.getCurrentTextColor());

		field.setText("42");
		// A value ends loading: the spinner is hidden rather than removed, and the field is
		// re-enabled in its normal color.
		assertEquals(View.GONE, spinner.getVisibility());
		assertTrue(field.isEnabled());
		assertEquals(color(R.color.auto_text_white), field.getCurrentTextColor());
	}

	@Test
	public void everyTableLoadSwapsTheFieldForASpinner() {
		TableRow row = new TableRow(mActivity);
		mRoot.addView(row);
		row.addView(new TextView(mActivity));
		EditTextProgressTable field = new EditTextProgressTable(mActivity);
		// Weighted params and neighbours on both sides let the test check that the field returns
		// to index 1 with the same params object.
		TableRow.LayoutParams params = new TableRow.LayoutParams(0,
				TableRow.LayoutParams.WRAP_CONTENT, 1f);
		row.addView(field, params);
		row.addView(new TextView(mActivity));

		field.showProgress(true);
		assertTrue(row.getChildAt(1) instanceof ProgressBar);
		assertEquals(3, row.getChildCount());
		field.setText("5");
		assertSame(field, row.getChildAt(1));
		assertSame(params, field.getLayoutParams());
		// A second load must swap again, so the swap is not one-time.
		field.showProgress(true);
		assertTrue(row.getChildAt(1) instanceof ProgressBar);
	}

	private ShadowCanvas.TextHistoryEvent drawnText(View view) {
		Canvas canvas = new Canvas();
		view.draw(canvas);
		return Shadows.shadowOf(canvas).getDrawnTextEvent(0);
	}

	@Test
	public void axisTextDrawsLabelAndValueAtItsAlignment() {
		AxisValueTextView axis = new AxisValueTextView(mActivity);
		// A 200-pixel width makes the expected x simple: 0 at left, 100 at center, 200 at right.
		axis.layout(0, 0, 200, 40);
		axis.setStaticText("Pitch:");
		axis.setValueText("5");
		assertEquals("Pitch: 5", drawnText(axis).text);
		// setText is expected to replace only the value, keeping the label.
		axis.setText("7");
		ShadowCanvas.TextHistoryEvent left = drawnText(axis);
		assertEquals("Pitch: 7", left.text);
		assertEquals(0f, left.x, 0f);
		axis.setTextAlign(Paint.Align.CENTER);
		assertEquals(100f, drawnText(axis).x, 0f);
		axis.setTextAlign(Paint.Align.RIGHT);
		assertEquals(200f, drawnText(axis).x, 0f);
	}

	@Test
	public void scrollViewHasNoVerticalFadingEdge() {
		assertFalse(new CustomFadingEdgeScrollView(mActivity)
				.isVerticalFadingEdgeEnabled());
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.requiresFadingEdge, "vertical")
				.build();
		// Asked for a vertical fading edge through attributes, the view is still expected to leave
		// it off.
		assertFalse(new CustomFadingEdgeScrollView(mActivity, attrs)
				.isVerticalFadingEdgeEnabled());
	}

}
