/*
 * Text with an optional highlighted part. When a highlight is set, toString returns HTML in which
 * the first match appears in grey square brackets that take the place of the one character on each
 * side of it; otherwise it returns the plain text.
 */
package com.gartedex.aclient;

class HighlightedText {
	String text;
	String highlight;
	
	HighlightedText(String text, String highlight) {
		this.text = text;
		this.highlight = highlight;
	}
	
	HighlightedText(String text) {
		this.text = text;
	}
	
	@Override
	public String toString() {
		if (highlight != null) {
			int i = text.indexOf(highlight);
			return String.format("%s<font color='#CCCCCC'>[%s]</font>%s",
					text.substring(0, i - 1), highlight, text.substring(i + highlight.length() + 1));
		}
		else
			return text;
	}
}
