package com.drabelia.android.ui.adapter;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The search highlighting that the cursor-backed pickers share: the filter text's words, and the
 * row text with each of them in bold underline.
 */
final class FilterHighlight {
	private FilterHighlight() {
	}

	static String getString(Cursor cursor, String column)
	{
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	/**
	 * Wraps each filter term in bold underline, ignoring case; the text keeps its own case. The
	 * text is HTML-escaped first so it renders as typed.
	 */
	static String highlight(String text, String[] terms)
	{
		if (text == null) {
			return "";
		}
		String escaped = TextUtils.htmlEncode(text);
		if (terms == null || terms.length == 0) {
			return escaped;
		}
		return escaped.replaceAll("(?i)(" + TextUtils.join("|", terms) + ")", "<b><u>$1</u></b>");
	}

	/** The filter text's space-separated words, each to match literally. */
	static String[] terms(CharSequence filterText)
	{
		if (filterText == null || "".contentEquals(filterText)) {
			return new String[0];
		}
		List<String> terms = new ArrayList<String>();
		for (String term : TextUtils.split(String.valueOf(filterText), " ")) {
			// Empty terms (double spaces) would match everywhere; each kept term is literal.
			if (term.length() > 0) {
				terms.add("\\Q" + TextUtils.htmlEncode(term) + "\\E");
			}
		}
		return terms.toArray(new String[0]);
	}
}
