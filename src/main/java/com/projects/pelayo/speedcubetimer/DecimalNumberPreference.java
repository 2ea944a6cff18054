/*
 * An EditTextPreference whose text box only accepts up to two digits before the point and three
 * after, such as 12.345.
 */
package com.projects.pelayo.speedcubetimer;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputFilter;
import android.util.AttributeSet;

public class DecimalNumberPreference extends EditTextPreference {

	public DecimalNumberPreference(Context context, AttributeSet set) {
		super(context, set);
		getEditText().setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 3)});
	}
}
