/*
 * Shows a titled list dialog of the given template strings on click. The choice is handled by an
 * ArrayPickListener built around this listener, which also holds the target text view.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

class TemplateChooserClickListener implements View.OnClickListener {
	
	final String[] items;
	final TextView target;
	
	TemplateChooserClickListener(String[] items, TextView target) {
		this.items = items;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setTitle("Шаблоны");
		builder.setItems(items, new ArrayPickListener(this));
		builder.show();
	}
}
