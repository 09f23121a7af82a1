/*
 * Stand-in for com.github.nikartm.button.FitButton, a library that no registry here serves.
 * Written from the app's own calls: a button view whose label comes from android:text (and
 * android:textSize) in a layout or from setText(String); setButtonColor fills it; a disabled
 * button is drawn faded, so its state shows.
 */
package com.github.nikartm.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FitButton extends LinearLayout {
    private final TextView label;
    private final GradientDrawable shape = new GradientDrawable();

    public FitButton(Context context) {
        this(context, null);
    }

    public FitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        // attribute ids in ascending order, as obtainStyledAttributes wants them
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.text});
        if (a.hasValue(0)) label.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0, 0));
        CharSequence text = a.getText(1);
        a.recycle();
        if (text != null) label.setText(text);
        addView(label);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        shape.setCornerRadius(6 * density);
        shape.setStroke(Math.max(1, (int) density), Color.GRAY);
        shape.setColor(Color.WHITE);
        setBackground(shape);
        setClickable(true);
        setFocusable(true);
    }

    public String getText() {
        return label.getText().toString();
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setButtonColor(int color) {
        shape.setColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.45f);
    }
}
