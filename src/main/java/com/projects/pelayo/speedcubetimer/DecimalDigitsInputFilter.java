/*
 * Rejects any edit that would leave a text field holding anything other than up to N digits,
 * optionally followed by a point and up to M digits, or a lone point, or nothing.
 */
package com.projects.pelayo.speedcubetimer;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filtro de entrada que limita el número de dígitos antes y después
 * del punto decimal.
 */

public class DecimalDigitsInputFilter implements InputFilter {
    Pattern pattern;

    public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
        pattern=Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Builds the text as it would read after the edit: dest before dstart, then the inserted
        // slice, then dest after dend. Returning "" drops the edit and null keeps it, so with
        // (2,3) "12.345" passes and "123" is refused.
        Matcher matcher=pattern.matcher(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
        if(!matcher.matches())
            return "";
        return null;
    }

}
