/*
 * An input filter that removes disallowed characters from each inserted span.
 */
package com.ms.screencast;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only the characters a file name can take: letters, digits, '_', '-'
 * and '.'.
 */
public class NameFilter implements InputFilter {

	public NameFilter(Screencast screencast) {
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder(end - start);
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-'
					|| c == '.') {
				kept.append(c);
			}
		}

		// Returning null keeps the insertion unchanged when nothing was removed; inserting "a b"
		// instead returns "ab".
		if (kept.length() == end - start) {
			return null;
		}
		return kept.toString();
	}
}
