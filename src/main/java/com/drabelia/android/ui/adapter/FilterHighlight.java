package com.drabelia.android.ui.adapter;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		// Whole entities are matched too, so that no term is marked up inside one.
		Matcher matcher = Pattern.compile("(?i)(" + TextUtils.join("|", terms) + ")|&#?\\w+;").matcher(escaped);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(result, matcher.group(1) == null ? "$0" : "<b><u>$1</u></b>");
		}
		matcher.appendTail(result);
		return result.toString();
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
				terms.add(Pattern.quote(TextUtils.htmlEncode(term)));
			}
		}
		return terms.toArray(new String[0]);
	}
}
