/*
 * An EditText with a clear icon on the right and optional grouping of typed digits with spaces.
 * Focus changes and text changes keep the icon visible only while the field is focused and not
 * empty. Releasing a touch over the icon area empties the field. When showType is set, each text
 * change regroups the digits in fours, or as 3-4-4 when showMobileType is also set.
 * beforeTextChanged stores the old length so that onTextChanged can tell a deletion from an
 * insertion and move the cursor across the inserted spaces.
 */
package com.belretra.zqy.things.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class MyEditText extends EditText implements View.OnFocusChangeListener {
	/**
	 * 删除按钮的引用
	 */
	private Drawable mClearDrawable;
	/**
	 * 控件是否有焦点
	 */
	private boolean hasFoucs;

	int length;
	/**
	 * setText inside show fires onTextChanged again. This flag makes that nested call skip
	 * regrouping and reset itself, so each edit is formatted once.
	 */
	private boolean isRun = false;
	public boolean showType;
	// 是否需要格式化手机号，默认关闭
	public boolean showMobileType;

	private String inputStr = "";

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyEditText(Context context) {
		this(context, null);
	}

	public MyEditText(Context context, AttributeSet attrs) {

		this(context, attrs, android.R.attr.editTextStyle);
	}

	private void init() {
		// A right icon set in the layout is the clear icon; without one the platform's delete icon is.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		}

		setOnFocusChangeListener(this);

		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (hasFoucs) {
					setClearIconVisible(s.length() > 0);
				}
				// 格式化手机号
				// Lengths 4, 9, 14 ... are where the 3-4-4 mobile grouping adds or drops a space,
				// and 5, 10, 15 ... for plain groups of four, so the cursor moves by one to stay
				// beside the typed character.
				int n = showMobileType ? s.length() : s.length() - 1;
				if (length > s.length()) { // 删除
					int cursor = getSelectionStart();
					if (n % 5 == 4 && cursor > 0) {
						cursor -= 1;
					}
					show(s, cursor);
				} else { // 增加
					int cursor = getSelectionStart();
					// Example with mobile grouping: typing a fourth digit after "138" gives s =
					// "1384" and n = 4, so the cursor moves from 4 to 5 and lands after the
					// reformatted "138 4".
					if (n % 5 == 4) {
						cursor += 1;
					}
					show(s, cursor);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				length = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// 判断是否清除按钮

				boolean touchable = event.getX() > (getWidth()
						- getTotalPaddingRight())
						&& (event.getX() < (getWidth() - getPaddingRight()));

				if (touchable) {
					this.setText("");
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/*
	 * 当MyEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFoucs = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/*
	 * 设置删除图片
	 */
	protected void setClearIconVisible(boolean visible) {
		// A null right drawable hides the icon, and the other three compound drawables are passed
		// back unchanged.
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	private void show(CharSequence s, int index) {

		// With showType false, no regrouping happens and isRun never changes.
		if (showType) {
			if (!isRun) {
				isRun = true;

				inputStr = "";
				// 该字符串digits表示当前EditText中去掉空格后的全部内容
				String digits = s.toString().replace(" ", "");

				int i = 0;
				if (showMobileType) {
					if (3 < digits.length()) {
						inputStr = inputStr + digits.substring(i, 3) + " ";
						i += 3;
					}
				}
				// Example: "13812345678" becomes "138 " and then "1234 ", and the loop stops at i
				// = 7 because 11 < 11 is false. The tail "5678" gives "138 1234 5678", so a last
				// full group gets no trailing space.
				while (i + 4 < digits.length()) {
					inputStr = inputStr + digits.substring(i, (i + 4)) + " ";
					i += 4;
				}

				inputStr = inputStr + digits.substring(i, digits.length());

				setText(inputStr);
				// 光标显示在正确的位置上
				setSelection(index);

			} else {
				isRun = false;
			}
		}

	}

}
