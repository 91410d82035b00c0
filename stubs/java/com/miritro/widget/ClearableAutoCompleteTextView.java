/*
 * Stand-in for the clearable text field widget that the app was built with, which no registry
 * serves. Written from the app's calls only: while the field holds text it shows the clear
 * drawable at its right end, and a touch on that drawable clears the text and tells the listener.
 */
package com.miritro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

    public interface Listener {
        void didClearEditText();
    }

    private Listener mListener;
    private Drawable mClearDrawable;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setClearDrawable(int resId) {
        mClearDrawable = getResources().getDrawable(resId);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        showClearDrawable();
    }

    private void showClearDrawable() {
        Drawable right = getText().length() > 0 ? mClearDrawable : null;
        setCompoundDrawables(null, null, right, null);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from TextView's constructor, before the drawable is set.
        if (mClearDrawable != null) {
            showClearDrawable();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (mListener != null) {
                    mListener.didClearEditText();
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
