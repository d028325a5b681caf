/*
 * Edits the count, price and sum of one product line. Initial values and ids come from the
 * launching intent, and the edited values go back in that same intent with result code 1000, or
 * the screen returns 1001 when cancelled. Three text watchers keep the fields consistent, but only
 * the field that holds focus drives a recalculation. For serial products (product_type 1) the
 * count field is locked and is filled from SerialSelectionActivity's result instead. valuesChanged
 * decides whether a back press returns the values or cancels.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class SupplyItemActivity extends Activity {

	EditText countEdit, priceEdit, sumEdit;
	ImageButton cancelButton;
	String productId, customerId, requestId;
	/**
	 * Only the serial-selection path sets this, so typing in the fields alone does not make a back
	 * press return values.
	 */
	boolean valuesChanged = false;
	String numberFormat;
	
	/**
	 * Selecting all text on tap, and on focus below, lets new input replace the shown number
	 * instead of being appended to it.
	 */
	View.OnClickListener valueClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((EditText) v).selectAll();
		}
	};
	
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus)
				((EditText) v).selectAll();
		}
	};
	
	/**
	 * OK returns req_sum as count*price rather than the sum field's text. For example, typing a
	 * sum of 10 with count 3 gives price 3.33 at two places, so 9.99 is returned.
	 */
	class OkClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			float count = parseFloatOrZero(countEdit.getText().toString());
			float price = parseFloatOrZero(priceEdit.getText().toString());
			
			getIntent().putExtra("count", count);
			getIntent().putExtra("price", price);
			getIntent().putExtra("req_sum", count*price);
			
			// 1000 together with the launching intent is the success code that SupplyListActivity
			// checks.
			setResult(1000, getIntent());
			finish();
		}
		
	}
	
	class CancelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			setResult(1001, null);
			finish();
		}
		
	}
	
	class SerialSelectClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// valuesChanged is set before the launch, so a later back press returns the current
			// values even if the selection is cancelled.
			valuesChanged = true;
			Intent intent = new Intent(SupplyItemActivity.this, SerialSelectionActivity.class);
			intent.putExtra("id_product", productId);
			intent.putExtra("id_request", requestId);
			intent.putExtra("id_customer", customerId);
			// The selection starts with no serials preselected, and is_supply is passed as true.
			intent.putExtra("selected_serials", "");
			intent.putExtra("is_supply", true);
			
			startActivityForResult(intent, 0);
		}
		
	}
	
	// пересчёт выполняется только для поля, которое редактирует пользователь,
	// чтобы программные изменения не вызывали друг друга по кругу
	class CountTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if(!countEdit.hasFocus())
				return;
			float count = parseFloatOrZero(countEdit.getText().toString());
			float price = parseFloatOrZero(priceEdit.getText().toString());
			 
			sumEdit.setText(String.format(Locale.US, numberFormat, count*price));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) { 
			
		}

	}
	
	class PriceTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if(!priceEdit.hasFocus())
				return;
			float count = parseFloatOrZero(countEdit.getText().toString());
			float price = parseFloatOrZero(priceEdit.getText().toString());
			 
			sumEdit.setText(String.format(Locale.US, numberFormat, count*price));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

	}
	
	/**
	 * With a positive count the price is derived: sum 10 and count 4 give price 2.50. With count 0
	 * and a positive price the count is derived instead, even for a serial product whose count
	 * field is otherwise locked. When both are zero nothing changes.
	 */
	class SumTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if(!sumEdit.hasFocus())
				return;
			float count = parseFloatOrZero(countEdit.getText().toString());
			float price = parseFloatOrZero(priceEdit.getText().toString());
			float sum = parseFloatOrZero(sumEdit.getText().toString());
			if(count > 0) { 
				price = sum/count;
				priceEdit.setText(String.format(Locale.US, numberFormat, price));
			}
			else if(price > 0) {
				count = sum/price;
				countEdit.setText(String.format(Locale.US, numberFormat, count));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

	}
	
	
	/**
	 * Returns 0 for empty, non-numeric or null text, because any exception from parsing is
	 * swallowed.
	 */
	static float parseFloatOrZero(String val) {
		float result = 0f;
		try {
			result = Float.parseFloat(val);
		}
		catch(Exception ex) { };
		
		return result;
	}
	
	/**
	 * Handles SerialSelectionActivity's result; any other result code leaves the fields as they
	 * are.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
         
          if(resultCode == 1000) {
        	  float count = data.getFloatExtra("count", 0f);
        	  // A zero or negative count from the selection is shown as 0.
        	  count = count > 0 ? count : 0f;
        	  // The count watcher ignores this update because the locked count field cannot hold
        	  // focus, so the sum is recomputed here explicitly.
        	  countEdit.setText(String.format(Locale.US, numberFormat, count));
        	  float price = parseFloatOrZero(priceEdit.getText().toString());
        	  
        	  sumEdit.setText(String.format(Locale.US, numberFormat, count * price));
        	  valuesChanged = true;
        	  // With Cancel hidden after a selection, only OK or back remain, and both return the
        	  // values.
        	  cancelButton.setVisibility(View.GONE);
          }
    }
	
	@Override
	public void onBackPressed() {
		// Back cancels unless valuesChanged is set; otherwise it returns the sum field as shown,
		// unlike OK, which recomputes it.
		if(!valuesChanged)
			setResult(1001);
		else {
			float count = parseFloatOrZero(countEdit.getText().toString());
			float price = parseFloatOrZero(priceEdit.getText().toString());
			float sum = parseFloatOrZero(sumEdit.getText().toString());
			
			getIntent().putExtra("count", count);
			getIntent().putExtra("price", price);
			getIntent().putExtra("req_sum", sum);
			
			setResult(1000, getIntent());
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_edit_item);
		
		String name = getIntent().getStringExtra("name");
		float count = getIntent().getFloatExtra("count", 0);
		float price = getIntent().getFloatExtra("price", 0);
		float sum = getIntent().getFloatExtra("req_sum", 0);
		int productType = getIntent().getIntExtra("product_type", 0);
		productId = getIntent().getStringExtra("id_product");
		customerId = getIntent().getStringExtra("id_customer");
		requestId = getIntent().getStringExtra("id_request");

        ImageView serialIcon = (ImageView) findViewById(R.id.ivSerialIcon);
		TextView nameView = (TextView) findViewById(R.id.tvProductName);
		countEdit = (EditText) findViewById(R.id.etCountValue);
		priceEdit = (EditText) findViewById(R.id.etPriceValue);
		sumEdit = (EditText) findViewById(R.id.etSumValue);
		Button serialSelectButton = (Button) findViewById(R.id.btnSerialSelect);
		ImageButton okButton = (ImageButton) findViewById(R.id.btnOk);
		cancelButton = (ImageButton) findViewById(R.id.btnCancel);
		
		int decimalPlaces = ((AClientApp) getApplication()).getIntPreference("prefDecimalCount" , 2);
		numberFormat = AppUtils.getNumberFormat(decimalPlaces);

        if(productType == 1) { //Если из серийного, то убираем возможность вводить количество без серии
        	serialIcon.setVisibility(View.VISIBLE);
        	serialSelectButton.setVisibility(View.VISIBLE);
        	// Disabled and unfocusable, the count field can never trigger its own watcher for
        	// serial products.
        	countEdit.setEnabled(false);
        	countEdit.setFocusable(false);
        	serialSelectButton.setOnClickListener(new SerialSelectClickListener());
        }

		nameView.setText(name);
		// Counts of zero or below are shown as 0.
		countEdit.setText(String.format(Locale.US, numberFormat, count > 0 ? count : 0f));
		priceEdit.setText(String.format(Locale.US, numberFormat, price));
		sumEdit.setText(String.format(Locale.US, numberFormat, sum));

		okButton.setOnClickListener(new OkClickListener());
		cancelButton.setOnClickListener(new CancelClickListener());
		
		countEdit.setOnClickListener(valueClickListener);
		priceEdit.setOnClickListener(valueClickListener);
		sumEdit.setOnClickListener(valueClickListener);

		countEdit.setOnFocusChangeListener(focusListener);
		priceEdit.setOnFocusChangeListener(focusListener);
		sumEdit.setOnFocusChangeListener(focusListener);
		
		// The watchers are attached only after the initial setText calls, so filling the fields
		// does not trigger any recalculation.
		countEdit.addTextChangedListener(new CountTextWatcher());
		priceEdit.addTextChangedListener(new PriceTextWatcher());
		sumEdit.addTextChangedListener(new SumTextWatcher());
	}

}
