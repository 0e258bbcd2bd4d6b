/*
 * Wires a shared title bar into any layout that contains it. Both setContentView overloads call
 * init after the layout is set. When the commen_title container is present, init applies the skin
 * background, binds the left back view, the center title and two right text slots, and sets the
 * left label from the launching intent. The title and button setters work only after this binding
 * and do nothing when the views are absent. setRightButton fills the first right slot, then the
 * second, and refuses a third.
 */
package com.telnenix.android.school.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.skin.SkinManager;

public class DecorTitleActivity extends BaseActivity {

	/**
	 * Bound in init. They stay null in layouts that have no commen_title container.
	 */
	protected TextView leftView;

	protected TextView centerView;

	protected TextView rightViewText;

	protected TextView rightViewText2;

	protected ViewGroup vg;

	/**
	 * Intent extra key. When it holds a string, that string replaces the default back label on the
	 * left view.
	 */
	public static final String EXTRAS_LEFT_VIEW_NAME = "leftViewName";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void init(Intent intent) {
		vg = (ViewGroup) findViewById(R.id.commen_title);
		// Without the container no title view is bound, and the setters below do nothing.
		if (vg != null) {
			// 设置头部背景
			SkinManager.SetBackground(this, R.id.commen_title);

			onCreateLeftView();

			onCreateCenterView();

			onCreateRightView();

			// Runs after onCreateLeftView because it writes into the leftView that method binds.
			setLeftViewName(intent);

		}
	}

	/**
	 * Public hooks that return the bound view or null, so subclasses can bind their own title
	 * views.
	 */
	public View onCreateCenterView() {
		centerView = (TextView) findViewById(R.id.title_name);
		if (centerView != null) {
			centerView.setSelected(true);
			return centerView;
		}
		return null;
	}

	public View onCreateLeftView() {
		leftView = (TextView) findViewById(R.id.title_btn_left);
		if (leftView != null) {
			leftView.setOnClickListener(mBackListener);
			return leftView;
		}
		return null;
	}

	public View onCreateRightView() {
		rightViewText = (TextView) findViewById(R.id.title_btn_right_text);
		rightViewText2 = (TextView) findViewById(R.id.title_btn_right_text2);
		// Only the first right slot is returned; the second is bound along the way.
		return rightViewText;
	}

	protected OnClickListener mBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackEvent();
		}
	};

	/**
	 * The default back listener calls this, so a subclass can override it to intercept back
	 * clicks.
	 */
	public boolean onBackEvent() {
		finish();
		return false;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// init runs after every setContentView call, so the title views are bound again whenever
		// the content is replaced.
		init(getIntent());
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		init(getIntent());
	}

	public void setLeftButton(int textId, OnClickListener listener) {
		if (leftView != null) {
			// Hides the plain left view and points leftView at a separate button view, so later
			// label writes go to the button. A null listener keeps the back behaviour. Nothing
			// happens unless init bound a left view.
			leftView.setVisibility(View.GONE);
			leftView = (TextView) findViewById(R.id.title_btn_left_button);
			leftView.setVisibility(View.VISIBLE);
			leftView.setText(textId);
			if (listener == null) {
				leftView.setOnClickListener(mBackListener);
			} else {
				leftView.setOnClickListener(listener);
			}

		}
	}

	protected void setLeftViewName(Intent intent) {
		if (leftView != null && leftView instanceof TextView) {
			TextView name = leftView;
			if (intent != null && intent.getExtras() != null
					&& intent.getExtras().getString(EXTRAS_LEFT_VIEW_NAME) != null) {
				name.setText(intent.getExtras().getString(EXTRAS_LEFT_VIEW_NAME));
			} else {
				name.setText(getString(R.string.back));
			}
		}
	}

	public void setRightButton(int textId, OnClickListener listener) {
		if (rightViewText != null && rightViewText2 != null) {
			// Slots fill in order. With neither slot visible the first is used, with the first
			// visible the second is used, and with both visible an UnsupportedOperationException
			// is thrown. A null listener leaves any earlier listener in place.
			if (rightViewText2.getVisibility() == View.VISIBLE) {
				throw new UnsupportedOperationException("totle have two button");
			} else if (rightViewText.getVisibility() == View.VISIBLE) {
				rightViewText2.setVisibility(View.VISIBLE);
				rightViewText2.setText(textId);
				rightViewText2.setEnabled(true);
				if (listener != null) {
					rightViewText2.setOnClickListener(listener);
				}
			} else {
				rightViewText.setVisibility(View.VISIBLE);
				rightViewText.setText(textId);
				rightViewText.setEnabled(true);
				if (listener != null) {
					rightViewText.setOnClickListener(listener);
				}
			}
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Routes through the CharSequence overload, so the text goes to centerView.
		setTitle(getString(titleId));
	}

	public void setTitle(int title, OnClickListener listener) {
		setTitle(getString(title));
		if (centerView != null && listener != null) {
			centerView.setOnClickListener(listener);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// super.setTitle is not called, so only centerView shows the title. Before init binds it,
		// the title is dropped.
		if (centerView != null && centerView instanceof TextView) {
			centerView.setText(title);
		}
	}

}
