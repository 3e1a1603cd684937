/*
 * Radio button that a click unchecks when it is already checked, so a choice can be cleared.
 */
package com.evderen.huimei.logistics.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A RadioButton that a click turns off again as well as on.
 */
public class ToggleRadioButton extends RadioButton {

    public ToggleRadioButton(Context context) {
        super(context);
    }

    public ToggleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void toggle() {
        // RadioButton's own toggle only ever checks; flipping the state lets a second click clear
        // the button.
        setChecked(!isChecked());
    }
}
