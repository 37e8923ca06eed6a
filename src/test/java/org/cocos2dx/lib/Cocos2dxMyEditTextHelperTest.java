/*
 * Drives Cocos2dxMyEditTextHelper's static calls from the GL thread through GameThread, as the
 * game does, and checks the resulting Cocos2dxMyEditText views inside the activity's FrameLayout.
 * Boxes get consecutive ids, which map to views in the helper's editTexts map. Once an id is
 * removed, setters on it change nothing and getStringText returns "". Callbacks to the game are
 * read as cocos2dcpp log lines (afterTextChanged, setEditboxOnReturn, setIMEHeigth). The log is
 * cleared after each create(), so only what follows the box's creation is checked.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;

/** The native edit boxes, driven by the game's calls from its GL thread. */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dxMyEditTextHelperTest {

    private final Cocos2dxActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    /**
     * The FrameLayout that Cocos2dxActivity.onCreate sets as content is where the helper adds its
     * boxes.
     */
    private final FrameLayout layout = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    /**
     * The shadow of the input method manager lets the tests read whether the soft keyboard is
     * showing.
     */
    private final ShadowInputMethodManager keyboard =
            shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));

    /** A new box reports its empty text as its constructor sets it up; the native log starts after that. */
    private int create() throws Exception {
        // The id comes back from the GL thread through GameThread.call, which has also settled
        // both threads by then.
        int id = GameThread.call(activity, () -> Cocos2dxMyEditTextHelper.createEditText(1920, 1080));
        // Clearing only after call() has settled drops the afterTextChanged line the new box sends
        // for its empty text.
        ShadowLog.clear();
        return id;
    }

    private void game(Runnable call) throws Exception {
        GameThread.run(activity, call);
    }

    private static Cocos2dxMyEditText box(int id) {
        // Reads the helper's static map directly; the entry is null once the box is removed.
        return Cocos2dxMyEditTextHelper.editTexts.get(id);
    }

    @Test
    public void boxIsCreatedPlacedShownHiddenAndRemoved() throws Exception {
        int first = create();
        int second = create();
        // Ids are consecutive: the second box gets the first id plus one.
        assertEquals(first + 1, second);
        assertEquals(2, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof Cocos2dxMyEditText);

        // setEditTextRect(id, left, top, width, height) becomes left and top margins plus width
        // and height: 10, 20, 300 by 40.
        game(() -> Cocos2dxMyEditTextHelper.setEditTextRect(first, 10, 20, 300, 40));
        FrameLayout.LayoutParams rect = (FrameLayout.LayoutParams) box(first).getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 40), Arrays.asList(rect.leftMargin, rect.topMargin, rect.width, rect.height));

        // Showing a box focuses it and opens the soft keyboard, while hiding sets GONE rather than
        // INVISIBLE.
        game(() -> Cocos2dxMyEditTextHelper.setVisible(first, true));
        assertEquals(View.VISIBLE, box(first).getVisibility());
        assertTrue(box(first).hasFocus());
        assertTrue(keyboard.isSoftInputVisible());
        game(() -> Cocos2dxMyEditTextHelper.setVisible(first, false));
        assertEquals(View.GONE, box(first).getVisibility());

        // Kept before removal so the test can check that later calls on the id never reach this
        // view.
        Cocos2dxMyEditText removed = box(first);
        game(() -> Cocos2dxMyEditTextHelper.removeEditText(first));
        assertNull(box(first));
        assertEquals(1, layout.getChildCount());
        // None of these throw: GameThread.call returns through task.get(), which would rethrow a
        // failure from the GL thread.
        game(() -> {
            Cocos2dxMyEditTextHelper.setText(first, "late");
            Cocos2dxMyEditTextHelper.setSingleLine(first, true);
            Cocos2dxMyEditTextHelper.setFont(first, 30f);
            Cocos2dxMyEditTextHelper.setRequestFocus(first);
            Cocos2dxMyEditTextHelper.setLineAndWordSpacing(first, 5f, 5f);
        });
        assertEquals("", removed.getText().toString());
        assertEquals("", GameThread.call(activity, () -> Cocos2dxMyEditTextHelper.getStringText(first)));
    }

    @Test
    public void settingsChangeTheBox() throws Exception {
        int id = create();
        Cocos2dxMyEditText box = box(id);
        game(() -> {
            // Max length 4 shows up as a LengthFilter of 5, one more than the value passed.
            Cocos2dxMyEditTextHelper.setMaxLength(id, 4);
            Cocos2dxMyEditTextHelper.setReturnType(id, 6);
            Cocos2dxMyEditTextHelper.setInputType(id, 2);
            // Input type 2 followed by flag 0 gives a signed number field with the number password
            // variation.
            Cocos2dxMyEditTextHelper.setInputFlag(id, 0);
            Cocos2dxMyEditTextHelper.setPlaceHolder(id, "name");
            Cocos2dxMyEditTextHelper.setText(id, "abc");
            Cocos2dxMyEditTextHelper.setFontColor(id, 10, 20, 30);
            Cocos2dxMyEditTextHelper.setSingleLine(id, true);
            Cocos2dxMyEditTextHelper.setFont(id, 30f);
            Cocos2dxMyEditTextHelper.setLineAndWordSpacing(id, 5f, 5f);
            Cocos2dxMyEditTextHelper.setRequestFocus(id);
        });
        assertEquals(5, ((InputFilter.LengthFilter) box.getFilters()[0]).getMax());
        assertEquals(EditorInfo.IME_ACTION_DONE, box.getImeOptions());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD, box.getInputType());
        assertEquals("name", box.getHint().toString());
        assertEquals("abc", box.getText().toString());
        // setText puts the cursor at the end: 3 for "abc".
        assertEquals(3, box.getSelectionStart());
        assertEquals(Color.rgb(10, 20, 30), box.getCurrentTextColor());
        assertTrue(box.isSingleLine());
        // setFont's value arrives as a text size of 30 in pixels.
        assertEquals(30f, box.getTextSize(), 0f);
        // setLineAndWordSpacing(5, 5) leaves a line spacing multiplier of 1.1, not 5.
        assertEquals(1.1f, box.getLineSpacingMultiplier(), 0f);
        assertTrue(box.hasFocus());
        assertTrue(keyboard.isSoftInputVisible());

        game(() -> {
            Cocos2dxMyEditTextHelper.setReturnType(id, 99);
            // Setting input type 6 after the earlier flag leaves only TYPE_CLASS_TEXT, so the
            // password variation set before is gone.
            Cocos2dxMyEditTextHelper.setInputType(id, 6);
        });
        assertEquals(EditorInfo.IME_ACTION_SEND, box.getImeOptions());
        assertEquals(InputType.TYPE_CLASS_TEXT, box.getInputType());

        game(() -> {
            Cocos2dxMyEditTextHelper.setInputType(id, 1);
            // Input type 1 followed by flag 0 gives a text password field.
            Cocos2dxMyEditTextHelper.setInputFlag(id, 0);
        });
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, box.getInputType());
    }

    @Test
    public void gameReadsTextAndKeyboardState() throws Exception {
        int id = create();
        game(() -> {
            Cocos2dxMyEditTextHelper.setMaxLength(id, 10);
            Cocos2dxMyEditTextHelper.setText(id, "hello");
        });
        assertEquals("hello", GameThread.call(activity, () -> Cocos2dxMyEditTextHelper.getStringText(id)));
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getIsActiveIME answers what the input method manager's isActive says for the same box.
        assertEquals(imm.isActive(box(id)), GameThread.call(activity, () -> Cocos2dxMyEditTextHelper.getIsActiveIME(id)));
    }

    @Test
    public void textReturnAndBackKeyReachTheGame() throws Exception {
        int id = create();
        game(() -> {
            Cocos2dxMyEditTextHelper.setMaxLength(id, 5);
            Cocos2dxMyEditTextHelper.setText(id, "he");
            Cocos2dxMyEditTextHelper.setVisible(id, true);
        });
        // Only setText reaches the game here; setMaxLength and setVisible log nothing.
        assertEquals(Arrays.asList("afterTextChanged(" + id + ", he)"), GameThread.nativeCalls());

        Cocos2dxMyEditText box = box(id);
        // With max length 5, appending "llo!" and then a newline to "he" leaves "hello". The game
        // then hears "hello" three more times. The newline and the SEND editor action together
        // produce two setEditboxOnReturn lines.
        box.append("llo!");
        box.append("\n");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        GameThread.settle(activity);
        assertEquals("hello", box.getText().toString());
        assertEquals(Arrays.asList("afterTextChanged(" + id + ", he)", "afterTextChanged(" + id + ", hello)",
                "afterTextChanged(" + id + ", hello)", "afterTextChanged(" + id + ", hello)",
                "setEditboxOnReturn(" + id + ")", "setEditboxOnReturn(" + id + ")"), GameThread.nativeCalls());

        assertTrue(keyboard.isSoftInputVisible());
        // Back before the IME sees it hides the soft keyboard that setVisible opened.
        box.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameThread.settle(activity);
        assertFalse(keyboard.isSoftInputVisible());
    }

    @Test
    public void boxWithoutMaxLengthKeepsTypedText() throws Exception {
        // Without setMaxLength no filter trims typed text, so "hi" stays whole.
        Cocos2dxMyEditText box = box(create());
        box.append("hi");
        assertEquals("hi", box.getText().toString());
    }

    @Test
    public void keyboardHeightGoesToLiveBoxesOnly() throws Exception {
        int removed = create();
        int live = create();
        game(() -> {
            Cocos2dxMyEditTextHelper.removeEditText(removed);
            // The global layout listener is set for the live box only, after the other box was
            // removed.
            Cocos2dxMyEditTextHelper.setOnGlobalLayoutListener(live);
        });
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        GameThread.settle(activity);

        View root = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // Keyboard height is the root view's height minus the visible frame's height; the same
        // figure goes into the expected line and into linkOldHeigth.
        int height = root.getRootView().getHeight() - frame.height();
        String expected = "setIMEHeigth(" + live + ", " + height + ", "
                + activity.getResources().getDisplayMetrics().heightPixels + ")";
        // distinct() folds repeated reports; the one line left must name the live id, with no line
        // for the removed box.
        assertEquals(Arrays.asList(expected), GameThread.nativeCalls().stream().distinct().collect(Collectors.toList()));
        // linkOldHeigth keeps the last height for each box that reported, here only the live one.
        assertEquals(1, Cocos2dxMyEditTextHelper.linkOldHeigth.size());
        assertEquals(Integer.valueOf(height), Cocos2dxMyEditTextHelper.linkOldHeigth.get(live));
    }
}
