/*
 * Consumes the Enter key-down on its view so the view does not process it; other keys and the
 * Enter key-up pass through.
 */
package com.gartedex.aclient;

import android.view.KeyEvent;
import android.view.View;

class SubjectKeyListener implements View.OnKeyListener {
		SubjectKeyListener(TaskActivity taskActivity) {

		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
		}
	}
