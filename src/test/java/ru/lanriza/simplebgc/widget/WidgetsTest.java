package ru.lanriza.simplebgc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		assertTrue(field.requestFocus());
		field.setText("2");
		assertEquals("1", field.getText().toString());
		field.setText("");
		assertEquals("", field.getText().toString());
		assertTrue(other.requestFocus());
		field.setText("3");
		assertEquals("3", field.getText().toString());
	}

	@Test
	public void loadShowsSpinnerAndValueEndsIt() {
		EditTextProgress field = new EditTextProgress(mActivity);
		mRoot.addView(field);
		field.showProgress(true);
		assertEquals(2, mRoot.getChildCount());
		View spinner = mRoot.getChildAt(1);
		assertTrue(spinner instanceof ProgressBar);
		assertFalse(field.isEnabled());
		assertEquals(color(R.color.main_mid_gray), field.getCurrentTextColor());

		field.setText("42");
		assertEquals(View.GONE, spinner.getVisibility());
		assertTrue(field.isEnabled());
		assertEquals(color(R.color.auto_text_white), field.getCurrentTextColor());
	}

	@Test
	public void scrollViewHasNoVerticalFadingEdge() {
		assertFalse(new CustomFadingEdgeScrollView(mActivity)
				.isVerticalFadingEdgeEnabled());
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.requiresFadingEdge, "vertical")
				.build();
		assertFalse(new CustomFadingEdgeScrollView(mActivity, attrs)
				.isVerticalFadingEdgeEnabled());
	}

}
