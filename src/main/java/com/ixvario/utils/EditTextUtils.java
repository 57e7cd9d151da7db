package com.ixvario.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.text.MessageFormat;

public class EditTextUtils {

	/** Drops emoji (and other pictographs) from typed or pasted text. */
	public static final InputFilter emojiFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// kept stays null while nothing is dropped, and returning null tells the InputFilter
			// to accept the source unchanged.
			StringBuilder kept = null;
			for (int i = start; i < end; ) {
				// Stepping by code point tests surrogate pairs whole, e.g. U+1F600 takes two
				// chars.
				int cp = Character.codePointAt(source, i);
				int len = Character.charCount(cp);
				if (isEmoji(cp)) {
					if (kept == null) {
						// At the first emoji, everything before it is copied, and from then on
						// only non-emoji code points are appended.
						kept = new StringBuilder(source.subSequence(start, i));
					}
				} else if (kept != null) {
					kept.appendCodePoint(cp);
				}
				i += len;
			}
			// When every character is dropped, the empty builder means nothing is inserted.
			return kept;
		}
	};

	public static final InputFilter[] emojiFilters = new InputFilter[]{emojiFilter};

	static boolean isEmoji(int cp) {
		// The joiner, keycap and variation selectors are dropped too, so no loose pieces of an
		// emoji sequence are left in the text.
		return cp >= 0x1F000 && cp <= 0x1FAFF      // emoticons, pictographs, transport, flags...
				|| cp >= 0x2600 && cp <= 0x27BF    // misc symbols, dingbats
				|| cp >= 0x2300 && cp <= 0x23FF    // misc technical (watch, hourglass...)
				|| cp >= 0x2B00 && cp <= 0x2BFF    // arrows, stars
				|| cp >= 0xFE00 && cp <= 0xFE0F    // variation selectors
				|| cp == 0x200D || cp == 0x20E3;   // joiner, keycap
	}

	/**
	 * Caps the text at maxLength characters and shows the count in counter with the
	 * MessageFormat pattern, e.g. "{0}/100".
	 */
	public static void setOnTextWatcher(final EditText editText, final TextView counter, final int maxLength, final String pattern) {
		// The counter is set up front so it is right before the first edit.
		counter.setText(MessageFormat.format(pattern, String.valueOf(editText.length())));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > maxLength) {
					// This deletion fires afterTextChanged again with the shortened text, and that
					// call updates the counter, so this one returns.
					s.delete(maxLength, s.length());
					return;
				}
				counter.setText(MessageFormat.format(pattern, String.valueOf(s.length())));
			}
		});
	}
}
