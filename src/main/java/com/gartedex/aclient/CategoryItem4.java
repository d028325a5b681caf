/*
 * Category entry with a key, display text and a checked flag. It implements CharSequence by
 * delegating to the text, so it can be shown wherever text is expected.
 */
package com.gartedex.aclient;

class CategoryItem4 implements CharSequence {
	String key;
	private String text;
	private boolean checked;

	public CategoryItem4(CatergoryTreeActivity activity, String key, String text, boolean checked) {
		this.key = key;
		this.text = text;
		this.checked = checked;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public String getText() {
		return text;
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	/**
	 * Every CharSequence method delegates to text, so a null text fails on any of them.
	 */
	@Override
	public char charAt(int index) {
		return text.charAt(index);
	}

	@Override
	public int length() {
		return text.length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return text.subSequence(start, end);
	}
	
	public String toString() {
		return text;
	}
}
