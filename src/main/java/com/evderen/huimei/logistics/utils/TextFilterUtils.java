package com.evderen.huimei.logistics.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Number display and price input helpers.
 */
public class TextFilterUtils {

    /** Digits allowed after the decimal point of a price. */
    private static final int PRICE_DECIMALS = 2;

    /** A count as shown: the number itself, "0" for a negative value. */
    public static String getNumber(int number) {
        return number < 0 ? "0" : String.valueOf(number);
    }

    /**
     * Lets the field take only a price: digits with at most one '.', not first, and at most 2 digits after it.
     * Other characters and extra decimals are dropped (also from text set in code).
     */
    public static void setPriceFilter(EditText editText) {
        if (editText == null) {
            return;
        }
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new PriceInputFilter();
        editText.setFilters(filters);
    }

    private static class PriceInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String before = dest.subSequence(0, dstart).toString();
            String after = dest.subSequence(dend, dest.length()).toString();
            StringBuilder accepted = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if ((c >= '0' && c <= '9') || c == '.') {
                    accepted.append(c);
                    if (!isPrice(before + accepted + after)) {
                        accepted.deleteCharAt(accepted.length() - 1);
                    }
                }
            }
            if (!isPrice(before + accepted + after)) {
                return dest.subSequence(dstart, dend); // an edit that leaves a leading '.' is refused
            }
            if (accepted.length() == end - start && accepted.toString().equals(source.subSequence(start, end).toString())) {
                return null; // keep the input as typed
            }
            return accepted.toString();
        }

        private static boolean isPrice(String text) {
            int dot = text.indexOf('.');
            if (dot <= 0) {
                return dot < 0; // no price begins with '.'
            }
            if (text.indexOf('.', dot + 1) >= 0) {
                return false;
            }
            return text.length() - dot - 1 <= PRICE_DECIMALS;
        }
    }
}
