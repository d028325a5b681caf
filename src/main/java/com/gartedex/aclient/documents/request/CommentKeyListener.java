package com.gartedex.aclient.documents.request;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Enter in the product card's comment closes the keyboard; the text is taken on saving.
 */
class CommentKeyListener implements View.OnKeyListener {
	final ProductItemActivity activity;

	CommentKeyListener(ProductItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			v.clearFocus();
			return true;
		}
		return false;
	}
}
