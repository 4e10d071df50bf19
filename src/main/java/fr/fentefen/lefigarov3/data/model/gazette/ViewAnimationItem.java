/*
 * Animates a TextView so its text appears one character at a time, every 50 ms, on the Handler
 * thread. The constructor prepares the text, Handler and repeating Runnable, but only for a
 * TextView with TYPE_ON; startTyping then restarts the reveal from the first character.
 */
package fr.fentefen.lefigarov3.data.model.gazette;

import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import fr.fentefen.lefigarov3.utils.UtilsBase;

public class ViewAnimationItem {

    private AnimationType type;
    private View view;

    private Handler mHandler;
    private Runnable mRunnable;
    private CharSequence mText;
    private int mPosition;
    private final int TYPE_DELAY = 50;

    public ViewAnimationItem(final View view, AnimationType type) {
        this.view = view;
        this.type = type;
        // For any other view or type, mText stays null, so startTyping sees empty text and does
        // nothing.
        if (view instanceof TextView && type.equals(AnimationType.TYPE_ON)) {
            mText = ((TextView) view).getText();

            // The no-argument Handler binds to the constructing thread's Looper, so the object
            // must be built on a thread that has one.
            mHandler = new Handler();

            mRunnable = new Runnable() {
                @Override
                public void run() {
                    mPosition++;
                    // With a shadow, the text is cut to its first mPosition characters; otherwise
                    // the rest is painted transparent so the text keeps its full width. For
                    // "Hello" at position 2, "He" shows and "llo" is transparent.
                    if (UtilsBase.hasJellyBean() && ((TextView) view).getShadowRadius() > 0f) {
                        final CharSequence text = mText.subSequence(0, mPosition);
                        ((TextView) view).setText(text);
                    } else {
                        Spannable spannable = new SpannableString(mText);
                        spannable.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), mPosition, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((TextView) view).setText(spannable);
                    }

                    // Reposting stops once every character is shown, so a 5-character text takes
                    // about 250 ms.
                    if (mPosition < mText.length()) {
                        mHandler.postDelayed(this, TYPE_DELAY);
                    }
                }
            };
        }
    }

    public AnimationType getType() {
        return type;
    }

    public View getView() {
        return view;
    }

    public void startTyping() {
        if (!TextUtils.isEmpty(mText)) {
            mPosition = 0;
            ((TextView) view).setText("");
            // Dropping any pending step first keeps a restart from running two reveal loops at
            // once.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, TYPE_DELAY);
        }
    }
}
