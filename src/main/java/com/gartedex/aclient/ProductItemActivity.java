/*
 * Shows one product taken from the launching Intent and lets the user edit its ordered count
 * ("temp_count") and a rest value ("temp_rest"), both kept on that product object. onCreate fills
 * the fixed labels, looks up the view fields, attaches click listeners defined elsewhere and then
 * draws the initial totals and rest. The listeners and the static dialog helpers all work on this
 * activity's product and view fields, so onCreate must run before any of them. checkCount checks a
 * count against min_count and, depending on app preferences, the remains, and reports failures in
 * a dialog.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

public class ProductItemActivity extends Activity {
	/**
	 * Null until onCreate reads the Parcelable extra; every other method dereferences it.
	 */
	CommonClasses.ProductItem product = null;
	TextView totalPriceText;
	TextView totalWeightText;
	TextView countText;
	TextView restText;
	Button addRestButton;
	Button deleteRestButton;
	Button changeRestButton;
	CheckBox inPacksCheckBox;
	Button addItemButton;
	Button deleteItemButton;
	Button changeItemButton;

	/**
	 * Redraws the count, pack, price and weight figures from temp_count; example: temp_count 12,
	 * in_pack 5, price 3.5 gives "12/2.40" and a total of "42.00". An in_pack of zero or less
	 * shows 0 packs, so there is no division by zero.
	 */
	final void refreshTotals() {
		float cnt = product.getFloat("in_pack") > 0 ? product.getFloat("temp_count")
				/ product.getFloat("in_pack") : 0;
		this.countText.setText(product.getString("temp_count") + "/"
				+ String.format("%2.2f", cnt));
		// Decreasing is allowed only while something is ordered.
		this.deleteItemButton.setEnabled(product.getFloat("temp_count") > 0);
		this.totalPriceText.setText(String.format("%2.2f",
				product.getFloat("price") * product.getFloat("temp_count")));
		this.totalWeightText.setText(String.format("%2.2f",
				product.getFloat("weight") * product.getFloat("temp_count")));
	}

	static void showChangeCountDialog(ProductItemActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Изменение заказа");
		builder.setMessage("Введите количество");
		EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Locale.US keeps a dot as the decimal separator whatever the device locale, e.g. "3.00",
		// so the prefilled text matches the decimal input type.
		input.setText(String.format(Locale.US, "%2.2f",
				activity.product.getFloat("temp_count")));
		input.selectAll();
		builder.setView(input);
		// The OK listener gets the EditText itself and reads its text when pressed; cancel only
		// closes the dialog.
		builder.setPositiveButton("Ок", new CountDialogOkListener(activity, input));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	// Checks the ordered count against the minimal multiple and the remains;
	// shows an error dialog and returns false when the order can't be saved.
	static boolean checkCount(ProductItemActivity activity) {
		float count = activity.product.getFloat("temp_count");
		float minCount = activity.product.getFloat("min_count");
		String message;
		boolean valid;
		// Uses the float remainder: with min_count 6, a count of 10 leaves 4 and fails, 12 passes.
		// A count of 0 always passes this check.
		if (minCount > 0 && count % minCount != 0 && count > 0) {
			message = "Требуемая кратность количества "
					+ String.format(Locale.US, "%2.0f", minCount);
			valid = false;
		} else {
			valid = true;
			message = "";
		}
		// Each remains check runs only when its preference is on. A later failure overwrites the
		// message, so if both fail, the storage message is the one shown.
		if (((AClientApp) activity.getApplication()).getBooleanPref("prefCheckRemains")
				&& count > activity.product.getFloat("series_count")) {
			message = "Количество товара не может быть больше остатков";
			valid = false;
		}
		if (((AClientApp) activity.getApplication()).getBooleanPref("prefCheckStorageRemains")
				&& count > activity.product.getFloat("storage_count")) {
			message = "Количество товара не может быть больше остатков на складе";
			valid = false;
		}
		if (!valid) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Невозможно сохранить заявку");
			builder.setMessage(message);
			// show() does not wait for the user, so valid goes back to the caller while the dialog
			// is still open.
			builder.setNegativeButton("Отмена", new CheckFailedCancelListener(activity));
			builder.show();
		}
		return valid;
	}

	static void showChangeRestDialog(ProductItemActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Изменение заказа");
		builder.setMessage("Введите наличие");
		EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setText(String.format(Locale.US, "%2.2f",
				activity.product.getFloat("temp_rest")));
		input.selectAll();
		builder.setView(input);
		builder.setPositiveButton("Ок", new RestDialogOkListener(activity, input));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	/**
	 * A negative temp_rest means no rest has been entered. The label then shows the not-set text
	 * and the delete button is disabled.
	 */
	protected final void refreshRest() {
		if (product.getFloat("temp_rest") >= 0)
			this.restText.setText(product.getString("temp_rest"));
		else
			this.restText.setText("Не задано");
		this.deleteRestButton.setEnabled(product.getFloat("temp_rest") >= 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		// The sender must put the product under the class's canonical name; without it product
		// stays null and the next line throws.
		product = getIntent().getParcelableExtra(
				CommonClasses.ProductItem.class.getCanonicalName());
		Log.v("ProductItemActivity", product.getString("name"));
		TextView prodName = (TextView) findViewById(R.id.tvProductName);
		TextView prodPrice = (TextView) findViewById(R.id.tvProductPrice);
		TextView prodWeight = (TextView) findViewById(R.id.tvProductWeight);
		this.totalPriceText = (TextView) findViewById(R.id.tvTotalPrice);
		this.totalWeightText = (TextView) findViewById(R.id.tvTotalWeight);
		this.addItemButton = (Button) findViewById(R.id.btnAddItem);
		this.deleteItemButton = (Button) findViewById(R.id.btnDeleteItem);
		this.changeItemButton = (Button) findViewById(R.id.btnChangeItem);
		this.countText = (TextView) findViewById(R.id.tvCount);
		ImageButton btnOk = (ImageButton) findViewById(R.id.btnOk);
		ImageButton btnCancel = (ImageButton) findViewById(R.id.btnCancel);
		this.restText = (TextView) findViewById(R.id.tvRest);
		this.addRestButton = (Button) findViewById(R.id.btnAddRest);
		this.deleteRestButton = (Button) findViewById(R.id.btnDeleteRest);
		this.changeRestButton = (Button) findViewById(R.id.btnChangeRest);
		this.inPacksCheckBox = (CheckBox) findViewById(R.id.chkInPacks);
		ImageButton btnShowPic = (ImageButton) findViewById(R.id.btnShowPic);
		TextView tvLabelMinCount = (TextView) findViewById(R.id.tvLabelMinCount);
		TextView tvMinCount = (TextView) findViewById(R.id.tvMinCount);
		TextView tvRemains = (TextView) findViewById(R.id.tvRemains);
		TextView tvStorageRemains = (TextView) findViewById(R.id.tvStorageRemains);
		TextView tvMarkup = (TextView) findViewById(R.id.tvMarkup);
		TextView tvProfit = (TextView) findViewById(R.id.tvProfit);
		prodName.setText(product.getString("name"));
		prodPrice.setText(product.getString("price") + " руб.");
		prodWeight.setText(product.getString("weight") + " кг.");
		// The color int is written into the font tag exactly as it is for every remains, markup
		// and profit label.
		int color = getResources().getColor(R.color.ab_orange);
		tvRemains.setText(Html.fromHtml("<font color='" + color + "'>"
				+ product.getString("series_count") + "</font> шт."));
		tvStorageRemains.setText(Html.fromHtml("<font color='" + color + "'>"
				+ product.getString("storage_count") + "</font> шт."));
		tvMarkup.setText(Html.fromHtml("<font color='" + color + "'>"
				+ product.getString("markup") + "</font> р."));
		tvProfit.setText(Html.fromHtml("<font color='" + color + "'>"
				+ product.getString("sumProfit") + "</font> р."));
		float minCount = product.getFloat("min_count");
		if (minCount > 0) {
			tvMinCount.setText(String.format(Locale.US, "%2.2f", minCount));
			String addPlus = "+";
			String addMinus = "-";
			if (minCount > 0) {
				// Concatenating the float gives labels such as "+6.0" and "-6.0" for a min_count
				// of 6. Both the count buttons and the rest buttons use them.
				addPlus += minCount;
				addMinus += minCount;
			} else {
				addPlus += 1;
				addMinus += 1;
			}
			this.addItemButton.setText(addPlus);
			this.deleteItemButton.setText(addMinus);
			this.addRestButton.setText(addPlus);
			this.deleteRestButton.setText(addMinus);
		} else {
			tvLabelMinCount.setVisibility(View.GONE);
			tvMinCount.setVisibility(View.GONE);
		}
		this.addItemButton.setOnClickListener(new AddCountClickListener(this));
		this.deleteItemButton.setOnClickListener(new DecreaseCountClickListener(
				this));
		this.changeItemButton
				.setOnClickListener(new ChangeCountClickListener(this));
		// Runs only after the count buttons are found, because it enables or disables
		// deleteItemButton.
		refreshTotals();
		btnOk.setOnClickListener(new SaveOrderClickListener(this));
		btnCancel.setOnClickListener(new CancelClickListener(this));
		this.addRestButton.setOnClickListener(new AddRestClickListener(this));
		this.deleteRestButton
				.setOnClickListener(new DecreaseRestClickListener(this));
		this.changeRestButton
				.setOnClickListener(new ChangeRestClickListener(this));
		// Needs restText and deleteRestButton, which are found above.
		refreshRest();
		inPacksCheckBox.setText("В упаковках (" + product.getString("in_pack") + ")");
		inPacksCheckBox.setOnCheckedChangeListener(new InPacksCheckedListener(
				this));
		// The box is pre-checked only when a pack holds more than one unit and prefUseInPacks is
		// on. The listener is attached first, so this initial change also reaches
		// InPacksCheckedListener.
		if ((product.getFloat("in_pack") > 1)
				&& ((AClientApp) getApplication())
						.getBooleanPref("prefUseInPacks"))
			inPacksCheckBox.setChecked(true);
		btnShowPic.setOnClickListener(new ShowPictureClickListener(this));
	}

}
