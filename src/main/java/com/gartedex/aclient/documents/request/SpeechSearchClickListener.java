package com.gartedex.aclient.documents.request;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Toast;

/**
 * The microphone of the product search: asks the speech recognizer for the text; the result
 * (request 300) fills the search field.
 */
class SpeechSearchClickListener implements View.OnClickListener {
	final ProductListActivity activity;

	SpeechSearchClickListener(ProductListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Поиск товара");
		try {
			activity.startActivityForResult(intent, 300);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "Распознавание речи недоступно", Toast.LENGTH_SHORT).show();
		}
	}
}
