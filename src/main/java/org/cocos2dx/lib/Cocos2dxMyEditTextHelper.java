/*
 * Lets callers drive native Android text boxes by integer index, creating, placing, styling,
 * showing, hiding, reading and removing Cocos2dxMyEditText views inside one shared FrameLayout.
 * Every change to a view is queued onto the UI thread with runOnUiThread. Events for the native
 * side (text changes, the return key, keyboard height) are queued onto the GL thread with
 * runOnGLThread. Reads block the caller until a FutureTask finishes on the handler's thread. All
 * state is static and shared by every box, so the constructor must run before any other method,
 * and setInputFlag builds on whatever setInputType last stored.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 管理 Cocos2dx 使用的原生 Android 输入框
 */
public class Cocos2dxMyEditTextHelper {
    /**
     * Set by the constructor and used by every method to reach the UI thread, the GL thread,
     * system services and assets.
     */
    static Cocos2dxActivity cocos2dxActivity;
    /**
     * The container that every box is added to and removed from.
     */
    private static FrameLayout layout;
    /**
     * Bound to the looper of the thread that ran the constructor; callInMainThread posts its tasks
     * here.
     */
    private static Handler handler;
    
    /**
     * Maps each index returned by createEditText to its view; entries are added and removed only
     * inside UI-thread runnables.
     */
    static SparseArray<Cocos2dxMyEditText> editTexts;
    /**
     * Holds every live index, first with the index itself as the value and later with the last
     * keyboard height difference measured by the layout listener.
     */
    public static SparseArray<Integer> linkOldHeigth;
    
    // 缓存为了方便在以原生键盘弹出之后处理逻辑
    private static int mInputModeContraints = 0;
    /**
     * Last flag chosen by setInputFlag; an unknown flag leaves it unchanged, so the previous flag
     * is applied again.
     */
    private static int mInputFlagConstraints = 0;
    /* 原始窗口高度 */
    private static int oldHeigth = 0;
    /**
     * Tag for the log lines in setVisible and setFontColor.
     */
    static final String TAG = Cocos2dxMyEditTextHelper.class.getSimpleName();
    /* 当前View的Tag */
    private static int viewTag = 0;
    /* 高度系数 */
    private static float mCoefficientHeight = 0;
    /* 宽度系数 */
    private static float mCoefficientwidth = 0;
    

    /**
     * Input mode codes that setInputType switches on; any other code falls to the default branch.
     */
    private static final int kEditBoxInputModeAny = 0;
    private static final int kEditBoxInputModeEmailAddr = 1;
    private static final int kEditBoxInputModeNumeric = 2;
    private static final int kEditBoxInputModePhoneNumber = 3;
    private static final int kEditBoxInputModeUrl = 4;
    private static final int kEditBoxInputModeDecimal = 5;    /* numeric and '.' */
    private static final int kEditBoxInputModeSingleLine = 6;
    
    /**
     * Input flag codes that setInputFlag switches on.
     */
    private static final int kEditBoxInputFlagPassword = 0;
    private static final int kEditBoxInputFlagSensitive = 1;
    private static final int kEditBoxInputFlagInitialCapsWord = 2;
    private static final int kEditBoxInputFlagInitialCapsSentence = 3;
    private static final int kEditBoxInputFlagInitialCapsAllCharacters = 4;
    
    /**
     * Return-key codes that setReturnType switches on; they are not listed in numeric order, and
     * any code without a case maps to the send action.
     */
    private static final int kKeyboardReturnTypeDefault = 1;
    private static final int kKeyboardReturnTypeDone = 6;
    private static final int kKeyboardReturnTypeSend = 4;
    private static final int kKeyboardReturnTypeSearch = 3;
    private static final int kKeyboardReturnTypeGo = 2;
    private static final int kKeyboardReturnTypeNext = 5;
    
    
    /**
     * 构造函数
     * @param lay
     */
    public Cocos2dxMyEditTextHelper(FrameLayout lay) {
        // Every field is static, so building a second helper replaces the container and handler
        // and starts with empty maps, which drops the boxes already registered.
        layout = lay;
        // The handler runs on the calling thread's looper, so which thread callInMainThread uses
        // depends on where the helper is built.
        handler = new Handler(Looper.myLooper());
        cocos2dxActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        editTexts = new SparseArray<Cocos2dxMyEditText>();
        linkOldHeigth = new SparseArray<Integer>();
    }
    
    
    private static native void setCloseKeyBoard(int index);
    
    /**
     * 设置 ime 的状态
     * @param i
     * @param n
     */
    private static native void setIMEHeigth(int i, int n, int nn);
    /**
     * call c++ 的回调函数
     * @param index
     * @param s
     */
    private static native void afterTextChanged(int index, String s );
    
    /**
     * 设置 editbox 按回车键推出。
     * @param index
     */
    private static native void setEditboxOnReturn(int index);
    
    /**
     * 设置 刷新每行到达边界换行。
     * @param index
     * @param n
     */
    private static native void setRemoveLineChange(int index, float n);
    
    /**
     * 
     * 设置 cocos2dx 的 ime 状态
     * @param index
     * @param heigth
     */
    public static void setCocos2dIMEHeigth(final int index, final int heigth, final int szHeigth) {
        // The native call is made on the GL thread rather than the caller's thread; the final
        // parameters are captured by the runnable.
        cocos2dxActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                setIMEHeigth(index, heigth, szHeigth);
            }
        });
    }
    
    
    /**
     * 在 GL 线程中通知 c++ 文字已改变
     * @param index
     */
    public static void _afterTextChanged(final int index, final String s) {
        // Queued on the GL thread so the native callback sees each text change in the order it was
        // posted.
        cocos2dxActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                afterTextChanged(index, s);
            }
        });
    }
    
    
    /**
     * 设置隐藏键盘
     * @param index
     */
    public static void closeKeyBorad(final int index) {
        // Uses the box's window token to hide the keyboard; an unknown or removed index does
        // nothing.
        cocos2dxActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) cocos2dxActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                Cocos2dxMyEditText editText = Cocos2dxMyEditTextHelper.editTexts.get(index);
                if (null != editText) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        });
    }
    
    /**
     * 点回车键盘
     * @param index
     */
    public static void editboxOnReturn(final int index) {
        // Passes only the index to the native return handler, on the GL thread.
        cocos2dxActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                setEditboxOnReturn(index);
            }
        });
    }
    
    /**
     * 创建输入框对象
     * Cocos2dxMyEditText
     * @param winSizeHeight
     * @param winSizeWidth
     * @return Cocos2dxMyEditText 唯一标识
     */
    public static int createEditText(final int winSizeHeight, final int winSizeWidth) {
        // The index is taken before viewTag is incremented, so the runnable and the return value
        // both use the same number, for example 0 for the first box and then 1.
        final int index = viewTag;
        // The view is built later on the UI thread. Setters called afterwards for this index also
        // go through runOnUiThread, so they are queued behind this runnable and find the box in
        // editTexts.
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMyEditText editText = new Cocos2dxMyEditText(cocos2dxActivity, index);
                FrameLayout.LayoutParams lParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.addView(editText, lParams);
                // Registering the index here is what makes the global layout listener report
                // keyboard height for this box.
                linkOldHeigth.put(index, index);
                editTexts.put(index, editText);
                DisplayMetrics dm = new DisplayMetrics();
                cocos2dxActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Both coefficients are overwritten on every creation from the current display
                // size and the window size passed in.
                mCoefficientHeight = dm.heightPixels / winSizeHeight;
                mCoefficientwidth = dm.widthPixels / winSizeWidth;
            }
        });
        
        // Post-increment returns the old value, which matches index, and advances the counter for
        // the next box.
        return viewTag++;
    }
    
    /**
     * 移除单个输入框
     * @param index 要移除的还是唯一标识
     */
    public static void removeEditText(final int index) {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMyEditText editText = editTexts.get(index);
                // An index that was never created or was already removed is ignored; otherwise the
                // view leaves both maps and the container together.
                if (null != editText) {
                    editTexts.remove(index);
                    linkOldHeigth.remove(index);
                    layout.removeView(editText);
                }
            }
        });
    }
    
    /**
     * 显示/隐藏输入框
     * @param index
     * @param visible
     */
    public static void setVisible(final int index, final boolean visible) {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager) cocos2dxActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                Cocos2dxMyEditText edtSelected = editTexts.get(index);
                if (null != edtSelected) {
                    // Showing makes the box focusable and enabled, focuses it, puts the cursor
                    // after the last character, asks for the keyboard and fades in over 500 ms.
                    if (visible) {
                        edtSelected.setVisibility(View.VISIBLE);
                        edtSelected.setFocusable(true);
                        edtSelected.setEnabled(true);
                        edtSelected.requestFocus();
                        edtSelected.setSelection(edtSelected.length());
                        imm.showSoftInput(edtSelected, 0);
                        AlphaAnimation alpha = new AlphaAnimation(0, 1);
                        alpha.setDuration(500);
                        edtSelected.setAnimation(alpha);
                        // The listener only logs the start and end of the fade.
                        alpha.setAnimationListener(new Animation.AnimationListener() {
                            @Override  
                            public void onAnimationStart(Animation animation) {
                                Log.d(TAG, "onAnimationStart");
                            }
                            
                            @Override  
                            public void onAnimationRepeat(Animation animation) {
                                
                            }
                            
                            @Override  
                            public void onAnimationEnd(Animation animation) {
                                Log.d(TAG, "onAnimationEnd");
                            }
                        });  
                        
                    } else {
                        // Hiding sets GONE, so the box takes no layout space. It attaches a 10 ms
                        // fade-out and does not touch the keyboard or focus.
                        edtSelected.setVisibility(View.GONE);
                        AlphaAnimation alpha = new AlphaAnimation(1, 0);
                        alpha.setDuration(10);
                        edtSelected.setAnimation(alpha);
                   }
                }
            }
        });
    }
    
    /**
     * 设置输入框的 rect
     * @param index
     * @param X
     * @param Y
     * @param width
     * @param height
     */
    public static void setEditTextRect(final int index, final int X, final int Y, final int width, final int height) {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMyEditText editText = editTexts.get(index);
                if (null != editText) {
                    // The four values are handed unchanged to the box, which does its own
                    // positioning.
                    editText.setCocos2dxEditTextRect(X, Y, width, height);
                }
            }
        });
    }
    
    /**
     * 设置输入框的最大值
     * @param index
     * @param maxLength
     */
    public static void setMaxLength(final int index, final int maxLength) {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMyEditText editText = editTexts.get(index);
                if (null != editText) {
                    // The limit is passed straight to the box, which decides how to enforce it.
                    editText.setCocos2dxMaxLength(maxLength);
                }
            }
        });
    }
    
    /**
     * 设置键盘回车键类型
     * @param index
     * @param returnType
     */
    public static void setReturnType(final int index, final int returnType) {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMyEditText editText = editTexts.get(index);
                if (null != editText) {
                    // Example: code 6 gives IME_ACTION_DONE, code 1 gives IME_ACTION_NONE, and an
                    // unmatched code such as 0 or 7 gives IME_ACTION_SEND.
                    switch (returnType) {
                    case kKeyboardReturnTypeDefault:
                        editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
                        break;

                    case kKeyboardReturnTypeDone:
                        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        break;

                    case kKeyboardReturnTypeGo:
                        editText.setImeOptions(EditorInfo.IME_ACTION_GO);
                        break;

                    case kKeyboardReturnTypeNext:
                        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        break;

                    case kKeyboardReturnTypeSearch:
                        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                        break;

                    case kKeyboardReturnTypeSend:
                        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                        break;

                    default:
                        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                        break;
                    }
                }
            }
        });
    }
    
    /**
     * 设置输入模型
     * @param index
     * @param InputMode
     */
    public static void setInputType(final int index, final int InputMode) {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMyEditText editText = editTexts.get(index);
                if (null != editText) {
                    // The chosen type is stored in the shared static before it is applied, so a
                    // later setInputFlag call for any box combines its flag with the mode of the
                    // last box passed here.
                    switch (InputMode) {
                        case kEditBoxInputModeAny:
                            // Any mode and unknown codes both allow multi-line text; the
                            // single-line mode differs only by leaving out the multi-line flag.
                            mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                            break;
    
                        case kEditBoxInputModeDecimal:
                            mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                                    | InputType.TYPE_NUMBER_FLAG_SIGNED;
                            break;
    
                        case kEditBoxInputModeEmailAddr:
                            mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                            break;
    
                        case kEditBoxInputModeNumeric:
                            mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                            break;
    
                        case kEditBoxInputModePhoneNumber:
                            mInputModeContraints = InputType.TYPE_CLASS_PHONE;
                            break;
    
                        case kEditBoxInputModeUrl:
                            mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                            break;
    
                        case kEditBoxInputModeSingleLine:
                            mInputModeContraints = InputType.TYPE_CLASS_TEXT;
                            break;
    
                        default:
                            mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                            break;
                    }
    
                    // This replaces the whole input type, so a flag set earlier by setInputFlag is
                    // lost until setInputFlag is called again.
                    editText.setInputType(mInputModeContraints);
                }
            }
        });
    }
    
    /**
     * 设置输入标识
     * @param index
     * @param inputFlag
     */
    public static void setInputFlag(final int index, final int inputFlag) {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMyEditText editText = editTexts.get(index);
                if (null != editText) {
                    switch (inputFlag) {
                        case kEditBoxInputFlagInitialCapsAllCharacters:
                            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                            break;
    
                        case kEditBoxInputFlagInitialCapsSentence:
                            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                            break;
    
                        case kEditBoxInputFlagInitialCapsWord:
                            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                            break;
    
                        case kEditBoxInputFlagPassword:
                            // A number mode gets the number password. Any other mode gets the text
                            // password, whose class replaces the mode's class and variation below.
                            mInputFlagConstraints = (mInputModeContraints & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
                                    ? InputType.TYPE_NUMBER_VARIATION_PASSWORD
                                    : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                            break;
    
                        case kEditBoxInputFlagSensitive:
                            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                            break;
    
                        default:
                            break;
                    }
                    // If the flag brings its own class (the text password), the mode keeps only
                    // its flag bits, such as multi-line, and loses its class and variation.
                    // Otherwise the whole mode is kept. Example: Numeric plus Password gives
                    // number class, signed and number password. Email plus Password gives text
                    // class with text password, because the email variation is not a flag bit.
                    int mode = (mInputFlagConstraints & InputType.TYPE_MASK_CLASS) != 0
                            ? mInputModeContraints & InputType.TYPE_MASK_FLAGS : mInputModeContraints;
                    // Applies the combined value. Because it reads the shared mode, setInputType
                    // should run first for the same box.
                    editText.setInputType(mode | mInputFlagConstraints);
                }
            }
        });
    }
    
    /**
     * 获取输入输入框里边的文字
     * @param index
     * @return
     */
    public static String getStringText(final int index) {
        
        // Runs on the handler's thread, so the view is read on the thread that owns the handler. A
        // missing box yields an empty string.
        Callable<String> call = new Callable<String>() {
            @Override
            public String call() throws Exception {
                Cocos2dxMyEditText editText = editTexts.get(index);
                return null != editText ? editText.getText().toString() : "";
            }
        };
        
        String text = "";
        try {
            // Blocks until the callable has run. A failed or interrupted wait is swallowed and the
            // empty string is returned.
            text = callInMainThread(call);
        } catch (ExecutionException | InterruptedException e) {
            
        }
        
        return text;
    }
    
    /**
     * 在主线程中 回调给主线程提交的 task
     * 同步调用
     * @param call
     * @return
     * @throws InterruptedException
     * @throws ExecutionException
     */
    public static <T> T callInMainThread(Callable<T> call) throws ExecutionException, InterruptedException {
        // Wrapping the callable lets its result or exception come back through get after it runs
        // on the handler's thread.
        FutureTask<T> task = new FutureTask<T>(call);
        handler.post(task);
        // Blocks the caller until the posted task finishes. If the caller is the handler's own
        // thread, the task cannot run while get waits, so this must be called from another thread.
        return task.get();
    }
    
    
    /**
     * 设置 cocos2d_edittext 的 setCocos2dxPlaceHolder
     * @param index
     * @param placeHolder
     */
    public static void setPlaceHolder(final int index, final String placeHolder) {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMyEditText editText = editTexts.get(index);
                if (null != editText) {
                    // The placeholder text is handed to the box, which decides how to show it.
                    editText.setCocos2dxPlaceHolder(placeHolder);
                }
            }
        });
    }
    
    
    /**
     * 设置输入框内容
     * @param index
     * @param text
     */
    public static void setText(final int index, final String text) {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMyEditText editText = editTexts.get(index);
                if (null != editText) {
                    editText.setText(text);
                    // Moving the selection to the text length puts the cursor after the new text
                    // rather than at the start.
                    editText.setSelection(editText.getText().length());
                }
            }
        });
    }

    /**
     * 设置字体颜色
     * @param index
     * @param red
     * @param green
     * @param blue
     */
    public static void setFontColor(final int index, final int red, final int green, final int blue) {

        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "---setFontColor---->>" + red + "," + green + "," + blue);
                Cocos2dxMyEditText editText = editTexts.get(index);
                if (null != editText) {
                    // Each component is used as given, with no alpha, so the text is fully opaque;
                    // for example 255, 0, 0 gives red.
                    editText.setTextColor(Color.rgb(red, green, blue));
                }
            }
        });
    }

    public static void setSingleLine(final int index, final boolean isSingleLine) {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMyEditText editText = editTexts.get(index);
                if (null != editText) {
                    // Applied directly and independent of the input mode set by setInputType.
                    editText.setSingleLine(isSingleLine);
                }
            }
        });
    }

    /**
     * 设置字号
     * @param index
     * @param fontSize
     */
    public static void setFont(final int index, final float fontSize) {

        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMyEditText editText = editTexts.get(index);
                if (null != editText) {
                    // The size is in raw pixels, so the caller must scale it for screen density.
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                }
            }
        });
    }

    /**
     * 设置字体
     * @param index
     * @param typeface
     */
    public static void setTypeface(final int index, final String typeface) {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The name is a path inside the app's assets. The font is loaded before the box is
                // looked up, so it is loaded even when the index is unknown.
                Typeface typeFace = Typeface.createFromAsset(cocos2dxActivity.getAssets(), typeface);
                Cocos2dxMyEditText editText = editTexts.get(index);
                if (null != editText) {
                    editText.setTypeface(typeFace);
                }
            }
        });
    }

    public static void setRequestFocus(final int index) {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMyEditText editText = editTexts.get(index);
                if (null != editText) {
                    // Focusing the box, placing the cursor at the end, then asking for the
                    // keyboard repeats the showing path of setVisible without changing visibility
                    // or fading.
                    editText.requestFocus();
                    editText.setSelection(editText.getText().length());
                    InputMethodManager imm =
                            (InputMethodManager) cocos2dxActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }
        });
    }
    
    /**
     * 设置字间距和行间距
     * @param index
     * @param lineSpacing
     * @param wordSpacing
     */
    public static void  setLineAndWordSpacing(final int index, final float lineSpacing, final float wordSpacing) {
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMyEditText editText = editTexts.get(index);
                if (null != editText) {
                    editText.setLineSpacing(0, 1.1F);
                }
            }
        });
    }
    
    public static boolean getIsActiveIME(final int index) {
        boolean isActive = false;
        // Runs on the handler's thread and asks the input method manager whether this box
        // currently has its input connection.
        Callable<Boolean> call = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Cocos2dxMyEditText editText =
                        editTexts.get(index);
                InputMethodManager imm = 
                        (InputMethodManager) cocos2dxActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Reports whether this box is the view active in the input method.
                return imm.isActive(editText);
            }
        };
        try {
            isActive = callInMainThread(call);
        } catch (ExecutionException e) {
            e.printStackTrace();
            isActive = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            isActive = true;
        }
        return isActive;
    }
    
    
    public static void setOnGlobalLayoutListener(final int index) {
        cocos2dxActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                
                // Each call adds another listener to the decor view, and none is removed here, so
                // repeated calls report each layout change once per listener.
                cocos2dxActivity.getWindow().getDecorView()
                        .getViewTreeObserver().
                        addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    
                    @Override
                    public void onGlobalLayout() {
                        DisplayMetrics dm = new DisplayMetrics();
                        cocos2dxActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        Rect r = new Rect();
                        cocos2dxActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        // The root view's height is the full window; the visible frame excludes
                        // the area covered by the keyboard.
                        int screenHeight = cocos2dxActivity.getWindow().getDecorView().getRootView().getHeight();
                        // Example: a root height of 1920 with a visible frame from 0 to 1200 gives
                        // a difference of 720, which is roughly the keyboard height. With the
                        // keyboard closed it is near zero.
                        int heightDifference = screenHeight - (r.bottom - r.top);
                        // Every registered box gets the same difference and the display height on
                        // the GL thread, so every box is notified whether or not it has focus.
                        for (int i = 0; i < Cocos2dxMyEditTextHelper.linkOldHeigth.size(); i++) {
                            setCocos2dIMEHeigth(linkOldHeigth.keyAt(i), heightDifference, dm.heightPixels);
                            // Overwriting the value at an existing key keeps the map's size and
                            // key order, so the loop still visits each box exactly once.
                            Cocos2dxMyEditTextHelper.linkOldHeigth.put(linkOldHeigth.keyAt(i), heightDifference);
                        }
                    }
                });
            }
        });
    }
}
