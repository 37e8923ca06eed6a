/*
 * Opens Cocos2dxActivity's dialogs through GameThread, which makes the call on the GL thread and
 * runs the main looper, so Cocos2dxHandler has handled its message before the assertions. Covers
 * the message dialog with its Ok button and the edit-box dialog. For the edit box, inputMode,
 * inputFlag, returnType and maxLength become the EditText's input type, IME options, length filter
 * and button label. What goes back to the game is read as "setEditTextDialogResult(...)" lines in
 * the cocos2dcpp log.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The engine's dialogs, opened by the game's calls from its GL thread. */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dxHandlerTest {

    /**
     * Setting up AppActivity runs onCreate, which creates the handler that the dialogs go through.
     */
    private final Cocos2dxActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

    /**
     * Passes the arguments straight to showEditTextDialog and returns the newest dialog, shown by
     * the time GameThread returns.
     */
    private AlertDialog editBoxDialog(String content, int inputMode, int inputFlag, int returnType, int maxLength)
            throws Exception {
        GameThread.run(activity, () -> activity.showEditTextDialog("Name", content, inputMode, inputFlag, returnType, maxLength));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static EditText field(AlertDialog dialog) {
        // The dialog's custom view is the EditText itself.
        return (EditText) shadowOf(dialog).getView();
    }

    @Test
    public void messageDialogShowsTitleMessageAndOk() throws Exception {
        GameThread.run(activity, () -> activity.showDialog("Notice", "Server busy"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notice", shadowOf(dialog).getTitle());
        assertEquals("Server busy", shadowOf(dialog).getMessage());
        assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void editBoxDialogCommitsTextToGame() throws Exception {
        // inputMode 2, inputFlag 1, returnType 2, maxLength 5: a signed number field, multi-line,
        // with no suggestions and a 5-character filter.
        AlertDialog dialog = editBoxDialog("12", 2, 1, 2, 5);
        EditText edit = field(dialog);
        assertEquals("12", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, edit.getInputType());
        assertEquals(5, ((InputFilter.LengthFilter) edit.getFilters()[0]).getMax());
        // setText passes through the LengthFilter, so "1234567" is cut to "12345".
        edit.setText("1234567");
        assertEquals("12345", edit.getText().toString());

        // The negative button is the commit button, labelled by return type, so clicking it sends
        // the text; settle() lets the GL thread run the native call first.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameThread.settle(activity);
        assertEquals(Collections.singletonList("setEditTextDialogResult(12345)"), GameThread.nativeCalls());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void passwordFlagKeepsTheNumberKeyboard() throws Exception {
        // inputMode 5 with inputFlag 0 stays a decimal, signed number field and gains the number
        // password variation rather than switching to a text class.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                field(editBoxDialog("", 5, 0, 0, 0)).getInputType());
    }

    @Test
    public void editorActionCommitsAndCancelSendsNothing() throws Exception {
        AlertDialog first = editBoxDialog("你好", 0, 5, 0, 0);
        // The positive button is the "取消" button; it closes the dialog and sends nothing to the
        // game.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameThread.settle(activity);
        assertFalse(first.isShowing());
        assertTrue(GameThread.nativeCalls().isEmpty());

        AlertDialog second = editBoxDialog("你好", 0, 5, 0, 0);
        // The DONE editor action on the field commits the text just as the negative button does.
        field(second).onEditorAction(EditorInfo.IME_ACTION_DONE);
        GameThread.settle(activity);
        assertFalse(second.isShowing());
        assertEquals(Collections.singletonList("setEditTextDialogResult(你好)"), GameThread.nativeCalls());
    }

    @Test
    public void commitButtonIsLabelledByReturnType() throws Exception {
        // returnType runs 0 to 5; 5 gets the same label and IME_ACTION_NONE as 0.
        String[] labels = {"确定", "完成", "发送", "搜索", "GO", "确定"};
        int[] actions = {EditorInfo.IME_ACTION_NONE, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_SEND,
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_NONE};
        for (int returnType = 0; returnType < labels.length; returnType++) {
            // inputMode 6 with inputFlag 9 yields a plain multi-line text field, and maxLength 0
            // adds no length filter.
            AlertDialog dialog = editBoxDialog("", 6, 9, returnType, 0);
            assertEquals(labels[returnType], dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
            assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
            EditText edit = field(dialog);
            // Every return type also carries IME_FLAG_NO_EXTRACT_UI.
            assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | actions[returnType], edit.getImeOptions());
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, edit.getInputType());
            assertEquals(Arrays.asList(), Arrays.asList(edit.getFilters()));
            // Dismissing each dialog keeps the next round's getLatestDialog on the new one.
            dialog.dismiss();
        }
    }

    @Test
    public void gameDismissesOpenEditBoxDialog() throws Exception {
        AlertDialog dialog = editBoxDialog("x", 0, 0, 0, 0);
        // DismissEditBoxDialog called from the GL thread closes the open dialog without sending
        // its text.
        GameThread.run(activity, () -> activity.getHandler().DismissEditBoxDialog());
        assertFalse(dialog.isShowing());
        assertTrue(GameThread.nativeCalls().isEmpty());
    }
}
