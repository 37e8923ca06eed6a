/*
 * Turns two kinds of message into dialogs over a Cocos2dxActivity that is held only weakly.
 * handleMessage reads msg.what and casts msg.obj to the matching payload. A DialogMessage becomes
 * a one-button alert. An EditBoxMessage becomes a modal text-entry dialog whose keyboard type,
 * return key and length limit are built from the message's integer codes. Entered text leaves
 * through Cocos2dxHelper.setEditTextDialogResult, from a dialog button or from the keyboard's
 * editor action, and the open edit dialog is kept so DismissEditBoxDialog can close it from
 * outside.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A message must carry the payload type that matches its what code, because each show method casts
 * msg.obj without checking it.
 */
public class Cocos2dxHandler extends Handler {

    // ===========================================================
    // Constants
    // ===========================================================

    public final static int HANDLER_SHOW_DIALOG = 1;
    /**
     * These are the msg.what codes that handleMessage reads; a message with any other code is
     * dropped without effect.
     */
    public final static int HANDLER_SHOW_EDITBOX_DIALOG = 2;

    // ===========================================================
    // Fields
    // ===========================================================
	private final int kEditBoxInputModeAny = 0;
	private final int kEditBoxInputModeEmailAddr = 1;
	private final int kEditBoxInputModeNumeric = 2; // No decimal point
	private final int kEditBoxInputModePhoneNumber = 3;
	private final int kEditBoxInputModeUrl = 4;
	private final int kEditBoxInputModeDecimal = 5;
	private final int kEditBoxInputModeSingleLine = 6;

	/**
	 * These are the codes for EditBoxMessage.inputFlag, and showEditBoxDialog applies exactly one
	 * of them, so flags cannot be combined. Being final fields with constant initializers, all
	 * these codes are compile-time constants, which is what lets the switches use them as case
	 * labels.
	 */
	private final int kEditBoxInputFlagPassword = 0;
	private final int kEditBoxInputFlagSensitive = 1;
	private final int kEditBoxInputFlagInitialCapsWord = 2;
	private final int kEditBoxInputFlagInitialCapsSentence = 3;
	private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;

	/**
	 * These are the codes for EditBoxMessage.returnType; each one picks an IME action and the
	 * label of the commit button.
	 */
	private final int kKeyboardReturnTypeDefault = 0;
	private final int kKeyboardReturnTypeDone = 1;
	private final int kKeyboardReturnTypeSend = 2;
	private final int kKeyboardReturnTypeSearch = 3;
	private final int kKeyboardReturnTypeGo = 4;

	/**
	 * Holds the edit box dialog now showing, or null; it is set after show() and cleared by either
	 * button and by DismissEditBoxDialog.
	 */
	private AlertDialog dialog_alert_ = null;
	// ===========================================================
	// Constructors
	// ===========================================================

	public Cocos2dxHandler(final Cocos2dxActivity activity) {
		// The activity is held weakly so the handler does not keep it alive; get() returns null
		// once the activity has been collected.
		mActivity = new WeakReference<>(activity);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
			case HANDLER_SHOW_DIALOG:
				showDialog(msg);
				break;
			case HANDLER_SHOW_EDITBOX_DIALOG:
				showEditBoxDialog(msg);
				break;

		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void DismissEditBoxDialog(){
	    // Does nothing when no edit dialog is recorded; clearing the field afterwards keeps a
	    // second call from dismissing the same dialog again.
	    if(dialog_alert_!=null){
			dialog_alert_.dismiss();
			dialog_alert_ = null;
        }
    }
	private void showDialog(Message msg) {
		final Cocos2dxActivity theActivity = mActivity.get();
		// No reference to this alert is kept, so DismissEditBoxDialog cannot close it.
		final DialogMessage dialogMessage = (DialogMessage) msg.obj;

		(new AlertDialog.Builder(theActivity))
				.setTitle(dialogMessage.titile)
				.setMessage(dialogMessage.message)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							// Left empty because an AlertDialog closes itself after a button
							// listener returns, so pressing OK only closes the alert.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	private void showEditBoxDialog(Message msg) {
		EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
		Log.d("tag", "cocos-----1--showEditBoxDialog");

		int mInputMode   = editBoxMessage.inputMode;
		int mInputFlag 	 = editBoxMessage.inputFlag;
		int mReturnType  = editBoxMessage.returnType;
		int mMaxLength   = editBoxMessage.maxLength;
		// Fixed to true, so the multi-line flag is added to every input mode below, SingleLine
		// included.
		boolean mIsMultiline = true ;
		int   mInputFlagConstraints = 0;

		final Cocos2dxActivity theActivity = mActivity.get();
		final EditText edit_text = new EditText(theActivity);
		edit_text.setText( editBoxMessage.content);

		int oldImeOptions =  edit_text.getImeOptions();
		// IME_FLAG_NO_EXTRACT_UI keeps the input method from covering the dialog with its
		// full-screen extract editor. The options are read back so each later setImeOptions call
		// ORs onto this flag.
		edit_text.setImeOptions(oldImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		oldImeOptions =  edit_text.getImeOptions();

		int   mInputModeContraints;
		// Maps the mode code to input-type bits, and an unknown code falls back to plain text. For
		// example, Decimal (5) gives TYPE_CLASS_NUMBER with the decimal and signed flags, and then
		// the multi-line flag is ORed on.
		switch (mInputMode) {
			case kEditBoxInputModeAny:
				mInputModeContraints = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				break;

			case kEditBoxInputModeEmailAddr:
				mInputModeContraints = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			case kEditBoxInputModeNumeric:
				mInputModeContraints = InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_SIGNED;
				break;
			case kEditBoxInputModePhoneNumber:
				mInputModeContraints = InputType.TYPE_CLASS_PHONE;
				break;
			case kEditBoxInputModeUrl:
				mInputModeContraints = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_URI;
				break;
			case kEditBoxInputModeDecimal:
				mInputModeContraints = InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_NUMBER_FLAG_SIGNED;
				break;
			case kEditBoxInputModeSingleLine:
				mInputModeContraints = InputType.TYPE_CLASS_TEXT;
				break;

			default:
				mInputModeContraints = InputType.TYPE_CLASS_TEXT;
				break;
		}

		if (mIsMultiline) {
			mInputModeContraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}

		edit_text.setInputType(mInputModeContraints | mInputFlagConstraints);

		// An unknown flag leaves mInputFlagConstraints at 0. The chosen bits are ORed onto the
		// mode bits; only a text password first drops the mode's class and variation.
		switch (mInputFlag) {
			case kEditBoxInputFlagPassword:
				// A number mode gets the number password; any other mode keeps only its flags
				// under a text password.
				if ((mInputModeContraints & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
					mInputFlagConstraints = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				} else {
					// For example, EmailAddr with Password loses its email variation and ends as
					// TYPE_CLASS_TEXT with the password variation and the multi-line flag.
					mInputModeContraints &= InputType.TYPE_MASK_FLAGS;
					mInputFlagConstraints = InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}
				break;

			case kEditBoxInputFlagSensitive:
				mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
				break;

			case kEditBoxInputFlagInitialCapsWord:
				mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
				break;

			case kEditBoxInputFlagInitialCapsSentence:
				mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
				break;

			case kEditBoxInputFlagInitialCapsAllCharacters:
				mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
				break;
		}
		edit_text.setInputType(mInputModeContraints | mInputFlagConstraints);

		// Label for the button that commits the text; the Default and unknown return types keep
		// this first label.
		String s_ok = "确定";
		switch (mReturnType) {
			case kKeyboardReturnTypeDefault:
				edit_text.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_NONE);
				break;

			case kKeyboardReturnTypeDone:
				edit_text.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_DONE);
				s_ok = "完成";
				break;

			case kKeyboardReturnTypeSend:
				edit_text.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_SEND);
				s_ok = "发送";
				break;

			case kKeyboardReturnTypeSearch:
				edit_text.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_SEARCH);
				s_ok = "搜索";
				break;

			case kKeyboardReturnTypeGo:
				edit_text.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_GO);
				s_ok = "GO";
				break;

			default:
				edit_text.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_NONE);
				break;
		}

		// A maxLength of zero or less sets no limit. Otherwise LengthFilter rejects typing past
		// the limit, and setFilters replaces any filters already on the field.
		if(mMaxLength>0){
			edit_text.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxLength)});
		}

		// Commit path: hands the text to Cocos2dxHelper, hides the keyboard using the field's
		// window token, closes the dialog and clears dialog_alert_ so a later DismissEditBoxDialog
		// does nothing.
		DialogInterface.OnClickListener on_click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Cocos2dxHelper.setEditTextDialogResult(edit_text.getText().toString());
				InputMethodManager imm = (InputMethodManager)theActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_text.getWindowToken(),0);
				dialog.dismiss();
				dialog_alert_ = null;
			}
		};
		// Cancel path: does the same teardown as on_click but sends no result.
		DialogInterface.OnClickListener on_click_cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				InputMethodManager imm = (InputMethodManager)theActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_text.getWindowToken(),0);
				dialog.dismiss();
				dialog_alert_ = null;
			}
		};
		// The fixed label goes on the positive slot with the cancel listener, and s_ok goes on the
		// negative slot with the commit listener. With setCancelable(false), back presses and
		// outside taps do not close the dialog, so it ends through a button, the editor action or
		// DismissEditBoxDialog.
		AlertDialog dialog =  new AlertDialog.Builder(theActivity)
				.setTitle(editBoxMessage.title)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(edit_text)
				.setPositiveButton("取消", on_click_cancel)
				.setNegativeButton(s_ok ,on_click)
				.setCancelable(false).show();

		dialog_alert_ = dialog;


		// Focus the field and show the keyboard once the dialog is laid out
		Handler initHandler = new Handler();
		// This Handler uses the calling thread's looper, so the runnable runs on the same thread
		// as this method, 200 ms later.
		initHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				edit_text.requestFocus();
				// Puts the caret after any preset content rather than at the start.
				edit_text.setSelection(edit_text.length());
				InputMethodManager imm = (InputMethodManager)theActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit_text, 0);
			}
		}, 200);

		// Lets the keyboard's action key commit without a dialog button, doing the same result and
		// keyboard steps as on_click.
		edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean bExit = false;

				// IME_ACTION_UNSPECIFIED arrives with Enter key events. Only its ACTION_DOWN
				// counts, so one press commits once rather than twice.
				if (actionId != EditorInfo.IME_ACTION_UNSPECIFIED
						|| (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null && event
						.getAction() == KeyEvent.ACTION_DOWN)) {
					Cocos2dxHelper.setEditTextDialogResult(edit_text.getText().toString());
					InputMethodManager imm = (InputMethodManager)theActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit_text.getWindowToken(),0);
					bExit = true;
					dialog.dismiss();

				}

				// Returning true consumes the action; returning false leaves the event to the
				// field's default handling.
				return bExit;
			}
		});
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	private WeakReference<Cocos2dxActivity> mActivity;

	/**
	 * Payload for HANDLER_SHOW_DIALOG; the field titile holds the constructor's title argument.
	 */
	public static class DialogMessage {
		public String titile;
		public String message;

		public DialogMessage(String title, String message) {
			this.titile = title;
			this.message = message;
		}
	}

	/**
	 * Payload for HANDLER_SHOW_EDITBOX_DIALOG. inputMode, inputFlag and returnType are matched
	 * against the k constants above, and an unknown value takes that switch's fallback; a
	 * maxLength of 0 or less means no limit.
	 */
	public static class EditBoxMessage {
		public String content;
		public String title;
		public int inputMode=0;
		public int inputFlag=0;
		public int returnType  =0 ;
		public int maxLength   =0;

		public EditBoxMessage(String  title, String content, int inputMode, int inputFlag,
				int returnType, int maxLength) {
			this.content = content;
			this.title   = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}

}
