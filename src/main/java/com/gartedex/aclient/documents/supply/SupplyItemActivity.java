/*
 * Edits the count, price and sum of one supply line and returns them to the caller. The intent
 * supplies the starting values and ids; three text watchers keep count × price = sum, each acting
 * only when its field is the one in focusedField, which the click and focus listeners set. For
 * products of type 1 the count is read-only and filled from the serials screen. Leaving returns
 * result 1000 with count, price and req_sum extras, or 1001 from back when nothing changed.
 */
package com.gartedex.aclient.documents.supply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.R;

import java.util.Locale;

public class SupplyItemActivity extends Activity {

	/**
	 * Pattern from AppPreferences under prefDecimalCount with 2 as the default; always used with
	 * Locale.US, so decimals use a dot that parseNumber can read back.
	 */
	String decimalFormat;
	ImageButton cancelButton;
	EditText countField;
	EditText priceField;

	EditText sumField;
	/**
	 * Field the user last tapped or focused; watchers compare against it so only user edits
	 * recalculate. Null until a field is touched.
	 */
	EditText focusedField;

	String productId;
	String customerId;
	String requestId;

	/**
	 * Set only when the serials screen returns a count; decides whether back returns the values
	 * with 1000 or just 1001.
	 */
	boolean changed = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1000 from the serials screen applies; a 1001 cancel leaves the fields as
		// they are.
		if (resultCode == 1000) {
			float extraCount = data.getFloatExtra("count", 0);
			// A negative count becomes 0, and the sum is recomputed here because the count watcher
			// ignores text set while count is not focused.
			float count = extraCount > 0 ? extraCount : 0f;
			countField.setText(String.format(Locale.US, decimalFormat, count));
			float price = parseNumber(priceField.getText().toString());				
			sumField.setText(String.format(Locale.US, decimalFormat, price * count));
			changed = true;
			// With cancel hidden, OK and back both return the new values, since changed is now
			// true.
			cancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Unless a serials result set changed, back reports 1001 with no extras.
		if (!changed) {
			setResult(1001);
		} else {
			getIntent().putExtra("count", parseNumber(countField.getText().toString()));
			getIntent().putExtra("price", parseNumber(priceField.getText().toString()));
			getIntent().putExtra("req_sum", parseNumber(sumField.getText().toString()));
			setResult(1000, getIntent());
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.supply_edit_item);

		String name = getIntent().getStringExtra("name");
		float count = getIntent().getFloatExtra("count", 0.0f);
		float price = getIntent().getFloatExtra("price", 0.0f);
		float reqSum = getIntent().getFloatExtra("req_sum", 0.0f);
		// Missing product_type defaults to 0, which keeps the count field editable.
		int productType = getIntent().getIntExtra("product_type", 0);
		productId = getIntent().getStringExtra("id_product");
		customerId = getIntent().getStringExtra("id_customer");
		requestId = getIntent().getStringExtra("id_request");

		ImageView ivSerialIcon = (ImageView) findViewById(R.id.ivSerialIcon);
		TextView tvName = (TextView) findViewById(R.id.tvProductName);
		countField = (EditText) findViewById(R.id.etCountValue);
		priceField = (EditText) findViewById(R.id.etPriceValue);
		sumField = (EditText) findViewById(R.id.etSumValue);
		Button btnSerialSelect = (Button) findViewById(R.id.btnSerialSelect);
		ImageButton btnOk = (ImageButton) findViewById(R.id.btnOk);
		cancelButton = (ImageButton) findViewById(R.id.btnCancel);

		decimalFormat = AppPreferences.from(this).getFormatPattern("prefDecimalCount", 2);

		// Type 1 products take their count from serials: the count field is disabled and
		// unfocusable, and the serial button opens SerialsSupplyActivity.
		if (productType == 1) {
			ivSerialIcon.setVisibility(View.VISIBLE);
			btnSerialSelect.setVisibility(View.VISIBLE);

			countField.setEnabled(false);
			countField.setFocusable(false);

			btnSerialSelect.setOnClickListener(new SerialsOpenListener(this));
		}

		tvName.setText(name);
		// The count is shown clamped at 0; price and sum are shown as received.
		countField.setText(String.format(Locale.US, decimalFormat, count > 0 ? count : 0f));
		priceField.setText(String.format(Locale.US, decimalFormat, price));
		sumField.setText(String.format(Locale.US, decimalFormat, reqSum));

		btnOk.setOnClickListener(new OkClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));

		// The click listener also catches a tap on a field that already holds focus, when no focus
		// change fires.
		countField.setOnClickListener(clickListener);
		priceField.setOnClickListener(clickListener);
		sumField.setOnClickListener(clickListener);

		countField.setOnFocusChangeListener(focusListener);
		priceField.setOnFocusChangeListener(focusListener);
		sumField.setOnFocusChangeListener(focusListener);

		// Watchers are added after the initial setText calls, so the starting values do not
		// trigger recalculation.
		countField.addTextChangedListener(new CountTextWatcher(this));
		priceField.addTextChangedListener(new PriceTextWatcher(this));
		sumField.addTextChangedListener(new SumTextWatcher(this));
	}

	/**
	 * Returns 0 for any text Float.parseFloat rejects, after printing the stack trace; e.g. "2.50"
	 * gives 2.5 and "abc" gives 0.
	 */
	final float parseNumber(String value) {
		float result = 0.0f;
		
		try {
			result = Float.parseFloat(value);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * One instance of each focus-tracking listener is shared by all three fields.
	 */
	View.OnClickListener clickListener = new FocusTrackClickListener(this);
	View.OnFocusChangeListener focusListener = new FocusTrackListener(this);
}
