/*
 * A multi-line EditText that reports to Cocos2dxMyEditTextHelper under its viewTag. A text watcher
 * caps the length and turns a typed trailing newline into a return callback. The editor-action
 * listener also reports the keyboard's action key as return, and a back key seen before the input
 * method triggers closeKeyBorad. Position and size come from setCocos2dxEditTextRect, as margins
 * inside a FrameLayout.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Cocos2dxMyEditText extends EditText {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = Cocos2dxMyEditTextHelper.class
			.getSimpleName();

	// ===========================================================
	// Fields
	// ===========================================================

	private Cocos2dxActivity mcocos2dxActivity;
	/**
	 * Passed to every helper callback to tell this box apart; it is -1 when the box is built with
	 * the one-argument constructor.
	 */
	private int viewTag = -1;
	private int editTextHeigth = 0;
	/**
	 * A value of 0 means no limit; setCocos2dxMaxLength sets it and the text watcher reads it.
	 */
	private int mMaxLength = 0;

	// ===========================================================
	// Constructors
	// ===========================================================

	public Cocos2dxMyEditText(final Context context, int tag) {
		super(context);
		// The context must be a Cocos2dxActivity, since the cast throws ClassCastException
		// otherwise.
		this.mcocos2dxActivity = (Cocos2dxActivity) context;
		this.viewTag = tag;

		this.setTextColor(Color.YELLOW);
		this.setFocusable(true);
		this.setBackgroundColor(Color.TRANSPARENT); // 透明背景
		this.setCocos2dxEditTextListener();

		// Multi-line, so Enter inserts a newline that the text watcher turns into a return
		// callback.
		this.setSingleLine(false);
		this.setImeOptions(EditorInfo.IME_ACTION_SEND);
		this.setInputType(InputType.TYPE_CLASS_TEXT);

		this.setCocos2dxOnEditorActionListener();
	}

	public Cocos2dxMyEditText(final Context pContext) {
		this(pContext, -1);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// 隐藏键盘
		int keyCode = event.getKeyCode();
		// Runs before the input method consumes the key, so the back press that hides the keyboard
		// is still seen here; it fires on both the down and the up event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Cocos2dxMyEditTextHelper.closeKeyBorad(viewTag);
		}

		return super.dispatchKeyEventPreIme(event);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public void setCocos2dxMaxLength(int length) {
		this.mMaxLength = length;
		// The filter admits one character more than the limit so a newline can still be typed at
		// full length. With limit 5, typing f after abcde gives six characters that the watcher
		// cuts back to abcde. By contrast, abcde plus a newline passes untrimmed and becomes a
		// return.
		if (length > 0) {
			this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					length + 1) });
		}
	}

	public void setCocos2dxEditTextRect(int x, int y, int w, int h) {
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lParams.leftMargin = x;
		lParams.topMargin = y;
		lParams.width = w;
		lParams.height = h;
		lParams.gravity = Gravity.LEFT | Gravity.TOP;
		this.setLayoutParams(lParams);

		// getHeight reports the last laid-out height, not h, because the new params apply only on
		// the next layout pass.
		this.editTextHeigth = this.getHeight();

	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void setCocos2dxEditTextListener() {
		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				// Text ending in a newline is left untrimmed so the return check below still sees
				// it. A max length of 0, as before setCocos2dxMaxLength, sets no limit.
				if (s.length() > 0 && mMaxLength > 0) {
					if (s.length() > mMaxLength) {
						if(!s.toString().endsWith("\n")){
							s.delete(mMaxLength, s.length());
						}
					}
				}

				// A trailing newline is treated as the return key
				if (s.toString().endsWith("\n")) {
					// Editing s inside afterTextChanged runs this watcher again with the shortened
					// text, so after a return the second pass reports the trimmed text through
					// _afterTextChanged.
					s.replace(s.toString().length() - 1,
							s.toString().length(), "");
					Cocos2dxMyEditTextHelper.editboxOnReturn(viewTag);
				}else{
					Cocos2dxMyEditTextHelper._afterTextChanged(viewTag, s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence pString, final int beginIndex,
										  int pCount, int after) {
			}

			@Override
			public void onTextChanged(CharSequence stringMem, final int beginIndex,
									  int pBefore, final int pCount) {
			}
		});
	}

	public String getCocos2dxStringText() {
		return this.getText().toString();
	}

	public void setCocos2dxPlaceHolder(final String placeholder) {
		this.setHint(placeholder);
	}

	public void setCocos2dxOnEditorActionListener() {
		this.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean bExit = false;

				// Same rule as the dialog editor: any specified action, or the key-down of an
				// unspecified action, counts as return once.
				if (actionId != EditorInfo.IME_ACTION_UNSPECIFIED
						|| (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null && event
								.getAction() == KeyEvent.ACTION_DOWN)) {
					// Reports the return only; no text is passed here.
					Cocos2dxMyEditTextHelper.editboxOnReturn(viewTag);

					bExit = true;
				}

				return bExit;
			}
		});
	}
}
