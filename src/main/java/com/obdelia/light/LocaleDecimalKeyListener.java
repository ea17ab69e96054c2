/*
 * Filters text typed into a number field so it holds digits with one decimal separator, accepting
 * a comma as well as a dot when the default locale's country is one of four codes. filter sets the
 * commaLocale flag before handing the input to DigitsKeyListener, and getAcceptedChars reads that
 * flag. getInputType picks a phone or decimal keyboard from a shared preference.
 */
package com.obdelia.light;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

import java.util.Locale;

final class LocaleDecimalKeyListener extends DigitsKeyListener {

    Context context;

    private char[] commaDecimalChars = new char[]{'0','1','2','3','4','5','6','7','8','9',',','.'};
    private char[] dotDecimalChars = new char[]{'0','1','2','3','4','5','6','7','8','9','.'};

    boolean commaLocale = false;
    boolean phoneKeyboard = false;

    public LocaleDecimalKeyListener(Context context) {
        // The arguments allow no sign and allow a decimal point.
        super(false, true);
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        Locale locale = Locale.getDefault();

        // Any of these four countries switches getAcceptedChars to the set that also holds a
        // comma.
        if (locale.getCountry().compareTo("PL") == 0) {
            commaLocale = true;
        }
        if (locale.getCountry().compareTo("DE") == 0) {
            commaLocale = true;
        }
        if (locale.getCountry().compareTo("IT") == 0) {
            commaLocale = true;
        }
        if (locale.getCountry().compareTo("FR") == 0) {
            commaLocale = true;
        }

        if (!commaLocale) {
            return super.filter(source, start, end, dest, dstart, dend);
        }

        // Both characters count as the separator, so with dest "3,5" a typed "." is blocked, and
        // so is a "," typed into "3.5".
        boolean destHasDelimiter = false;
        for (int a = 0; a < dest.length(); a++) {
            if (dest.charAt(a) == ',' || dest.charAt(a) == '.') {
                destHasDelimiter = true;
            }
        }
        boolean sourceHasDelimiter = false;
        for (int a = 0; a < source.length(); a++) {
            if (source.charAt(a) == ',' || source.charAt(a) == '.') {
                sourceHasDelimiter = true;
            }
        }

        CharSequence sourceToReturn = source;

        // A second separator is blocked by swapping in "a", which is not an accepted char, so the
        // superclass filter drops the input. The range then spans the one-character stand-in.
        if (destHasDelimiter && sourceHasDelimiter) {
            sourceToReturn = "a";
            start = 0;
            end = 1;
        }

        return super.filter(sourceToReturn, start, end, dest, dstart, dend);

    }

    @Override
    protected char[] getAcceptedChars() {
        if (commaLocale)
            return commaDecimalChars;
        else return dotDecimalChars;
    }

    @Override
    public int getInputType() {
        // The preference is read on every call, so a changed setting applies the next time the
        // input type is queried.
        phoneKeyboard = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "phoneKeyboard", false);
        if (phoneKeyboard)
            return InputType.TYPE_CLASS_PHONE;
        else
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

}
