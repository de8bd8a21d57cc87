/*
 * Uses the right compound drawable found at construction as a clear icon: the icon shows only
 * while the field has focus and text, and releasing a touch over it empties the field. The text
 * watcher and onFocusChanged both recompute the icon through setClearDrawableVisible, so either
 * event can show or hide it. setNextEdit can hand the keyboard's next action to another field.
 */
package com.xxx.sdk.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * An EditText with a clear icon (its right drawable) shown while it has focus and text, and an
 * optional next field that the keyboard's next key moves to.
 */
public class ExtendEditText extends EditText {
    /**
     * Held separately because hiding the icon puts null in the right slot, which would otherwise
     * lose the drawable.
     */
    private Drawable clearDrawable;

    public ExtendEditText(Context context) {
        this(context, null);
    }

    public ExtendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be read before the hide below nulls the right slot; with no right drawable in the
        // layout this is null and the icon never appears.
        clearDrawable = getCompoundDrawables()[2];
        setClearDrawableVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // E.g. deleting the last character while focused gives length 0 and hides the
                // icon.
                setClearDrawableVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setClearDrawableVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; left, top and bottom drawables are passed back as they are.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    public void setNextEdit(final EditText next) {
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_NEXT) {
                    // Any other action returns false so default handling still runs.
                    return false;
                }
                next.requestFocus();
                return true;
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearDrawableVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A clear tap counts only on release, only while the icon is shown, and only inside the
        // right padding area: e.g. width 300 with total right padding 48 clears when x is above
        // 252.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        // The event still reaches super, so focus and cursor handling happen as usual.
        return super.onTouchEvent(event);
    }
}
