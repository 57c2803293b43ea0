/*
 * Adds a filter to an EditText that drops surrogate chars and OTHER_SYMBOL chars from each edit,
 * and keeps the filters it already had.
 */
package com.zenvovio.ble.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;

public class EditTextInputUtil {

	/** Keeps emoji (symbols and surrogate pairs) out of what is typed or pasted from now on. */
	public void setEditTextEmoji(EditText editText) {
		InputFilter emojiFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (!Character.isSurrogate(c) && Character.getType(c) != Character.OTHER_SYMBOL) {
						kept.append(c);
					}
				}
				// Returning null accepts the input unchanged; otherwise the kept chars replace it,
				// so "a☺b" becomes "ab".
				return kept.length() == end - start ? null : kept;
			}
		};
		InputFilter[] filters = editText.getFilters();
		// Grows the array by one slot so that earlier filters, such as a length limit, still
		// apply.
		filters = Arrays.copyOf(filters, filters.length + 1);
		filters[filters.length - 1] = emojiFilter;
		editText.setFilters(filters);
	}
}
