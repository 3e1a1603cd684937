/*
 * Treats null, empty and whitespace-only text as empty, and treats an EditText as empty when the
 * field is null, its text is null, or its text is empty.
 */
package com.evderen.huimei.logistics.utils;

import android.widget.EditText;

/**
 * Null-safe emptiness checks for strings and input fields.
 */
public class SPStringUtils {

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isEmpty(String text) {
        // trim only strips characters up to U+0020, so "  " counts as empty but a full-width space
        // does not.
        return text == null || text.trim().length() == 0;
    }

    /**
     * True when the field is null or its text is empty or blank.
     */
    public static boolean isEditEmpty(EditText editText) {
        if (editText == null || editText.getText() == null) {
            return true;
        }
        return isEmpty(editText.getText().toString());
    }
}
