/*
 * Sets the typeface and size in each of the three constructors, skipping them in the layout
 * editor's preview, and makes alpha changes fade the text colour as well.
 */
package com.lw.internalmarkiting;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView using the bundled Century Gothic font at a text size of 20.
 */
public class CustomTextView extends TextView {
    public CustomTextView(Context context) {
        super(context);
        // The layout editor's preview skips the asset font and size, so it draws with the default
        // look.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/century_gothm.ttf"));
            setTextSize(20);
        }
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/century_gothm.ttf"));
            setTextSize(20);
        }

    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/century_gothm.ttf"));
            setTextSize(20);
        }

    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Applies the alpha to every state colour in the text colour list before the superclass
        // handles the alpha.
        setTextColor(getTextColors().withAlpha(alpha));
        return super.onSetAlpha(alpha);
    }
}
