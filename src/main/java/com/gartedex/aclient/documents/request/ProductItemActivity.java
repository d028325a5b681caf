/*
 * Shows one product line of a request and lets the user edit its quantity, price type, price,
 * discount, client price, stock count, unit of measure and comment. onCreate reads the ProductItem
 * parcelable and the request, storage, customer, address and legal-entity ids from the launching
 * intent. It then loads column visibility, price types, measure units and recent shipments from
 * the database, each read holding the DatabaseHelper class lock. Every edit is written into
 * productItem's named fields, after which refreshPrices or updateRestText redraws the views from
 * those fields. The static helpers open the input dialogs, and saveAndFinish hands the edited item
 * back to the caller with result code 1000.
 */
package com.gartedex.aclient.documents.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CommonClasses.ProductItem;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.LabeledValue;
import com.gartedex.aclient.MeasureUnit;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.TableColumn;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * productItem is the single mutable model of the screen, and the views only mirror its fields. The
 * static helpers take the activity as a parameter and read and write its package-private fields
 * directly, so the layout views must be bound in onCreate before any of them runs.
 */
public class ProductItemActivity extends Activity {

	/** ID выбранной таблицы цен */
	String priceTypeId;
	/** Формат цены */
	String priceFormat = "%2.2f";
	/** Формат количества */
	String countFormat = "%2.2f";
	/** Формат количества упаковок */
	private String packFormat = "%2.2f";
	/** Формат остатков */
	String restFormat = "%2.2f";
	/** Приложение */
	AClientApp app;
	/** ID заявки, склада, адреса, клиента и юр. лица */
	String requestId, storageId, addressId, customerId, urlicoId;

	/** Товар */
	CommonClasses.ProductItem productItem;

	/** Разрешено менять цену. */
	boolean canEditPrice = false;
	/** Уведомлять если ошиблись с остатками. */
	boolean notifyCheckRemains = false;
	/** Название таблицы цен */
	Map<String, String> priceTypeNames = new HashMap<>();
	/** Список единиц измерения */
	List<MeasureUnit> units = new ArrayList<>();
	/** Выбранная единица измерения */
	MeasureUnit selectedUnit;

	/** Список колонок для вывода */
	List<TableColumn> columns = new ArrayList<>();
	/**
	 * This row is shown only while the item's customer_price is non-zero, and refreshPrices
	 * toggles it on every redraw.
	 */
	TextView customerPriceDiscountText;
	View customerPriceDiscountLayout;
	/**
	 * priceText is used when the price cannot be edited, and customPriceText sits inside the
	 * editable price row shown when canEditPrice is set; onCreate makes exactly one of the two
	 * visible.
	 */
	TextView priceText;
	TextView priceTypeText;
	TextView customPriceText;
	TextView totalPriceText;
	TextView totalWeightText;
	TextView weightText;
	/**
	 * Shows the selected unit's name, or the item's own measure text when no unit is selected.
	 */
	TextView measureTypeText;
	/**
	 * When min_count is positive, the add and delete buttons, and their stock-count counterparts,
	 * are relabelled with that step, for example "+0.5" and "-0.5".
	 */
	Button addButton;
	Button deleteButton;
	Button changeButton;
	/**
	 * Rendered as "<temp_count> <measure>/<packs>", where packs is temp_count divided by in_pack.
	 */
	TextView countText;
	/**
	 * bySeriesText shows the item's by_series total, and seriesLayout visibility follows the
	 * "by_series" column.
	 */
	TextView bySeriesText;
	View seriesLayout;
	TextView bySeriesButton;
	/**
	 * A negative temp_rest means the stock count is not set, and this text then reads "Не задано".
	 */
	TextView restText;
	Button addRestButton;
	Button deleteRestButton;
	Button changeRestButton;
	TextView discountText;
	TextView priceClientText;
	TextView priceDiscountText;
	EditText commentEdit;
	/**
	 * Visible only when in_pack is positive. While it is checked, the count and stock dialogs show
	 * and ask for pack counts instead of units.
	 */
	CheckBox packCheckBox;
	/**
	 * Stays hidden unless onPostCreate finds shipments of this product to this customer since the
	 * start of the month.
	 */
	TextView notificationsText;

	/**
	 * The label and layout hold up to five shipment views, filled newest-first by loadShipments.
	 */
	View shipmentLabel;
	View shipmentLayout;
	TextView shipment1Text;
	TextView shipment2Text;
	TextView shipment3Text;
	TextView shipment4Text;
	TextView shipment5Text;

	/**
	 * Показывает диалог выбора типа цен
	 */
	static void showPriceTypeDialog(ProductItemActivity activity) {
		// With no price types loaded, no dialog is built and a toast is shown instead.
		if (activity.priceTypeNames.size() != 0) {
			// индекс текущего типа цен, 0 если не найден
			int checkedIndex = 0;
			int index = 0;
			for (String key : activity.priceTypeNames.keySet()) {
				if (key.equals(activity.productItem.getDisplayString("id_pt"))) {
					checkedIndex = index;
					break;
				}
				index++;
			}
			// ids runs parallel to items, so a position chosen in the dialog maps back to its
			// price-type id.
			final ArrayList<String> ids = new ArrayList<>();
			final CharSequence[] items = new CharSequence[activity.priceTypeNames.size()];
			final String currency = AppPreferences.from(activity).getCurrencyLong();
			final String productId = activity.productItem.getString("id_product");
			int i = 0;
			for (Map.Entry<String, String> entry : activity.priceTypeNames.entrySet()) {
				ids.add(entry.getKey());
				// Each entry shows the price this type gives for this product and storage, falling
				// back to base_price when the calculated price is zero.
				float price = (float) activity.app.calculatePrice(entry.getKey(), productId, activity.storageId);
				if (price == 0.0f) {
					price = activity.productItem.getFloat("base_price");
				}
				// For example, a name "Опт", a price of 12.5, the pattern "%2.2f" and a currency C
				// produce "Опт (12.50 C)".
				items[i] = String.format(Locale.US, "%s (" + activity.priceFormat + " %s)",
						entry.getValue(), price, currency);
				i++;
			}
			final AlertDialog.Builder alert = new AlertDialog.Builder(
					new ContextThemeWrapper(activity, R.style.AB_Dialog));
			alert.setTitle("Тип цен");
			alert.setSingleChoiceItems(items, checkedIndex, new PriceTypeChoiceListener(activity, ids));
			alert.show();
			return;
		}
		Toast.makeText(activity, "Типы цен не заданы!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Показывает диалог ввода количества
	 */
	static void showCountDialog(ProductItemActivity activity) {
		// In pack mode the stored unit count is shown as packs, for example temp_count 24 with
		// in_pack 6 gives 4.
		final float count;
		if (activity.packCheckBox.isChecked()) {
			count = activity.productItem.getFloat("temp_count") / activity.productItem.getFloat("in_pack");
		} else {
			count = activity.productItem.getFloat("temp_count");
		}
		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// A zero or negative count leaves the field empty, so the user types a fresh value.
		input.setText(count > 0.0f ? String.format(Locale.US, activity.countFormat, count) : "");
		input.selectAll();
		final AlertDialog.Builder alert = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, R.style.AB_Dialog));
		alert.setTitle("Изменение заказа");
		alert.setMessage("Введите количество" + (activity.packCheckBox.isChecked() ? " упаковок" : ""));
		alert.setView(input);
		alert.setPositiveButton("Ок", new TempCountDialogListener(activity, input));
		alert.setNegativeButton("Отмена", null);
		alert.show();
	}

	/**
	 * Показывает диалог ввода цены
	 */
	static void showPriceDialog(ProductItemActivity activity) {
		// The dialog is pre-filled with the current price, or left empty when the price is zero or
		// below.
		final float price = activity.productItem.getFloat("price");
		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setText(price > 0.0f ? String.format(Locale.US, activity.priceFormat, price) : "");
		input.selectAll();
		final AlertDialog.Builder alert = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, R.style.AB_Dialog));
		alert.setTitle("Изменение цены");
		alert.setMessage("Введите цену");
		alert.setView(input);
		alert.setPositiveButton("Ок", new PriceEditDialogListener(activity, input));
		alert.setNegativeButton("Отмена", null);
		alert.show();
	}

	/**
	 * Сохраняет комментарий и возвращает товар вызывающей активности
	 */
	static void saveAndFinish(ProductItemActivity activity) {
		// The comment text is copied into the item here, before the item is parcelled into the
		// result.
		activity.productItem.put("comment", activity.commentEdit.getText().toString());
		// The item goes back into the launching intent under the same key onCreate read it from,
		// so the caller finds it where it put it.
		activity.getIntent().putExtra(CommonClasses.ProductItem.class.getCanonicalName(), activity.productItem);
		activity.setResult(1000, activity.getIntent());
		activity.finish();
	}

	/**
	 * Clears the ordered quantity of the product.
	 */
	static void resetCount(ProductItemActivity activity) {
		// Only the quantity is reset; the redraw also disables the delete button, because the
		// count is no longer positive.
		activity.productItem.put("temp_count", Float.valueOf(0f));
		activity.refreshPrices();
	}

	/**
	 * Показывает диалог ввода наличия
	 */
	static void showRestDialog(ProductItemActivity activity) {
		final float rest;
		if (activity.packCheckBox.isChecked()) {
			// This is the same pack conversion as in the count dialog, applied to temp_rest.
			rest = activity.productItem.getFloat("temp_rest") / activity.productItem.getFloat("in_pack");
		} else {
			rest = activity.productItem.getFloat("temp_rest");
		}
		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The emptiness test uses the raw temp_rest and not the converted value, so a stock of
		// zero is shown as "0.00" and only a negative (unset) stock leaves the field empty; the
		// count dialog, by contrast, empties the field for zero.
		input.setText(activity.productItem.getFloat("temp_rest") >= 0.0f
				? String.format(Locale.US, activity.restFormat, rest) : "");
		input.selectAll();
		final AlertDialog.Builder alert = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, R.style.AB_Dialog));
		alert.setTitle("Изменение заказа");
		alert.setMessage("Введите наличие" + (activity.packCheckBox.isChecked() ? " упаковок" : ""));
		alert.setView(input);
		alert.setPositiveButton("Ок", new TempRestDialogListener(activity, input));
		alert.setNegativeButton("Отмена", null);
		alert.show();
	}

	/**
	 * Показывает диалог ввода скидки
	 */
	static void showDiscountDialog(ProductItemActivity activity) {
		// The discount is a percentage but is pre-filled with the price pattern.
		final float discount = activity.productItem.getFloat("discount");
		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setText(discount > 0.0f ? String.format(Locale.US, activity.priceFormat, discount) : "");
		input.selectAll();
		final AlertDialog.Builder alert = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, R.style.AB_Dialog));
		alert.setTitle("Изменение заказа");
		alert.setMessage("Введите скидку");
		alert.setView(input);
		alert.setPositiveButton("Ок", new DiscountInputListener(activity, input));
		alert.setNegativeButton("Отмена", null);
		alert.show();
	}

	/**
	 * Показывает диалог ввода цены клиента
	 */
	static void showClientPriceDialog(ProductItemActivity activity) {
		// A client price of zero or below leaves the field empty.
		final float priceClient = activity.productItem.getFloat("price_client");
		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setText(priceClient > 0.0f ? String.format(Locale.US, activity.priceFormat, priceClient) : "");
		input.selectAll();
		final AlertDialog.Builder alert = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, R.style.AB_Dialog));
		alert.setTitle("Изменение заказа");
		alert.setMessage("Введите цену клиента");
		alert.setView(input);
		alert.setPositiveButton("Ок", new PriceApplyListener(activity, input));
		alert.setNegativeButton("Отмена", null);
		alert.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		app = (AClientApp) getApplication();

		AppPreferences prefs = AppPreferences.from(this);
		// Each display pattern comes from its own precision preference, and each defaults to 2
		// decimals.
		priceFormat = prefs.getFormatPattern("prefDecimalCount", 2);
		countFormat = prefs.getFormatPattern("prefCountPrecision", 2);
		packFormat = prefs.getFormatPattern("prefPackPrecision", 2);
		restFormat = prefs.getFormatPattern("prefRestsPrecision", 2);
		final String currencyLong = prefs.getCurrencyLong();
		final String currencyShort = prefs.getCurrencyShort();

		final Intent intent = getIntent();
		// An intent extra "view" of 1 turns the window into a right-hand side panel with a
		// slide-in animation; finish plays the same animation when closing.
		if (intent.getIntExtra("view", 0) == 1) {
			// боковая панель справа
			final android.view.WindowManager.LayoutParams params = getWindow()
					.getAttributes();
			params.width = getResources().getDimensionPixelSize(
					R.dimen.right_panel_size);
			params.gravity = Gravity.FILL_VERTICAL | Gravity.RIGHT;
			params.verticalWeight = 1.0f;
			getWindow().setAttributes(params);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		} else {
			// Any other value of "view" makes the window fill the screen.
			final android.view.WindowManager.LayoutParams params = getWindow()
					.getAttributes();
			params.gravity = Gravity.FILL;
			params.horizontalWeight = 1.0f;
			params.verticalWeight = 1.0f;
			getWindow().setAttributes(params);
		}

		requestId = intent.getStringExtra("id_request");
		storageId = intent.getStringExtra("id_storage");
		priceTypeId = intent.getStringExtra("id_pt");
		customerId = intent.getStringExtra("id_customer");
		addressId = intent.getStringExtra("id_address");
		urlicoId = intent.getStringExtra("id_urlico");

		// The item arrives as a parcelable under its class's canonical name, the same key
		// saveAndFinish writes back.
		productItem = (CommonClasses.ProductItem) intent
				.getParcelableExtra(CommonClasses.ProductItem.class.getCanonicalName());
		productItem.setContext(this);
		// Customer-specific price and discount are kept on the item for the customer row. A
		// non-zero customer price replaces the item's price, and price_discount is recomputed from
		// it: for example, price 200 with discount 10 gives 200 * 90 / 100 = 180.
		final double oldPrice = app.getCustomerPrice(productItem.getString("id_product"));
		final double discount = app.getCustomerDiscount(productItem.getString("id_product"));
		productItem.put("customer_price", Float.valueOf((float) oldPrice));
		productItem.put("customer_discount", Float.valueOf((float) discount));
		if (oldPrice != 0.0) {
			productItem.put("price", Float.valueOf((float) oldPrice));
			productItem.put("price_discount", Float
					.valueOf(productItem.getFloat("price")
							* (100.0f - productItem.getFloat("discount")) / 100.0f));
		}

		// These three flags are read once here. canEditPrice and notifyCheckRemains also steer
		// setPriceType and confirmOverRemains later.
		canEditPrice = (DatabaseHelper.getParam(this,
				"prefCanEditPrice", false, Boolean.class)).booleanValue();
		notifyCheckRemains = (DatabaseHelper.getParam(this,
				"prefNotifyCheckRemains", false, Boolean.class)).booleanValue();
		final boolean lockPriceType = (DatabaseHelper.getParam(
				this, "prefLockPriceType", false, Boolean.class))
				.booleanValue();

		Log.v("ProductItemActivity", productItem.getDisplayString("name"));
		TextView productName = (TextView) findViewById(R.id.tvProductName);
		priceText = (TextView) findViewById(R.id.tvProductPrice);
		weightText = (TextView) findViewById(R.id.tvProductWeight);
		final View priceTypeLayout = findViewById(R.id.llPriceType);
		priceTypeText = (TextView) findViewById(R.id.tvPriceType);
		final View priceLayout = findViewById(R.id.llPrice);
		final View priceChangeLayout = findViewById(R.id.llPriceChange);
		customPriceText = (TextView) findViewById(R.id.tvCustomPrice);
		totalPriceText = (TextView) findViewById(R.id.tvTotalPrice);
		TextView totalCurrency = (TextView) findViewById(R.id.tvTotalCurrency);
		totalWeightText = (TextView) findViewById(R.id.tvTotalWeight);
		addButton = (Button) findViewById(R.id.btnAddItem);
		deleteButton = (Button) findViewById(R.id.btnDeleteItem);
		changeButton = (Button) findViewById(R.id.btnChangeItem);
		countText = (TextView) findViewById(R.id.tvCount);
		seriesLayout = findViewById(R.id.llBySeries);
		bySeriesText = (TextView) findViewById(R.id.tvBySeries);
		bySeriesButton = (TextView) findViewById(R.id.btnBySeries);
		final ImageButton okButton = (ImageButton) findViewById(R.id.btnOk);
		final ImageButton cancelButton = (ImageButton) findViewById(R.id.btnCancel);
		restText = (TextView) findViewById(R.id.tvRest);
		addRestButton = (Button) findViewById(R.id.btnAddRest);
		deleteRestButton = (Button) findViewById(R.id.btnDeleteRest);
		changeRestButton = (Button) findViewById(R.id.btnChangeRest);
		packCheckBox = (CheckBox) findViewById(R.id.chkInPacks);

		ImageButton btnShowPic = (ImageButton) findViewById(R.id.btnShowPic);
		TextView labelMinCount = (TextView) findViewById(R.id.tvLabelMinCount);
		TextView minRest = (TextView) findViewById(R.id.tvMinCount);
		TextView rest = (TextView) findViewById(R.id.tvRemains);
		TextView storageRest = (TextView) findViewById(R.id.tvStorageRemains);
		TextView markup = (TextView) findViewById(R.id.tvMarkup);
		TextView sumProfit = (TextView) findViewById(R.id.tvProfit);
		discountText = (TextView) findViewById(R.id.tvDiscount);
		priceClientText = (TextView) findViewById(R.id.tvPriceClient);
		commentEdit = (EditText) findViewById(R.id.edComment);
		priceDiscountText = (TextView) findViewById(R.id.tvPriceDiscount);
		TextView description = (TextView) findViewById(R.id.tvDescription);

		View tempRest1Layout = findViewById(R.id.llTempRest1);
		View tempRest2Layout = findViewById(R.id.llTempRest2);
		final View restLayout = findViewById(R.id.llRest);
		final View storageRestLayout = findViewById(R.id.llStorageRest);
		final View markupLayout = findViewById(R.id.llMarkup);
		final View profitLayout = findViewById(R.id.llProfit);
		final View discountLayout = findViewById(R.id.llDiscount);
		final View priceDiscountLayout = findViewById(R.id.llPriceDiscount);
		final View priceClientLayout = findViewById(R.id.llPriceClient);
		final View descriptionLayout = findViewById(R.id.llDescription);
		final View similarButton = findViewById(R.id.btnSimilarProduct);
		notificationsText = (TextView) findViewById(R.id.tvNotifications);
		final View measureTypeLayout = findViewById(R.id.llMeasureType);
		measureTypeText = (TextView) findViewById(R.id.tvMeasureType);
		customerPriceDiscountLayout = findViewById(R.id.llPriceDiscountCustomer);
		customerPriceDiscountText = (TextView) findViewById(R.id.tvPriceDiscountCustomer);
		shipmentLabel = findViewById(R.id.tvLabelShipment);
		shipmentLayout = findViewById(R.id.llShipment);
		shipment1Text = (TextView) findViewById(R.id.tvShipment1);
		shipment2Text = (TextView) findViewById(R.id.tvShipment2);
		shipment3Text = (TextView) findViewById(R.id.tvShipment3);
		shipment4Text = (TextView) findViewById(R.id.tvShipment4);
		shipment5Text = (TextView) findViewById(R.id.tvShipment5);

		productName.setText(productItem.getDisplayString("name"));
		totalCurrency.setText(currencyLong);

		// With canEditPrice, the price appears in the tappable custom-price row; otherwise it
		// appears in the plain price text and the editable rows are hidden.
		if (canEditPrice) {
			customPriceText.setText(String.format("%s " + currencyLong,
					productItem.getDisplayString("price")));
			priceText.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
			priceChangeLayout.setVisibility(View.VISIBLE);
		} else {
			priceText.setText(String.format("%s " + currencyLong,
					productItem.getDisplayString("price")));
			priceText.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
			priceChangeLayout.setVisibility(View.GONE);
		}
		weightText.setText(String.format("%s кг.", productItem.getDisplayString("weight")));
		// An item with no measure text is shown in pieces ("шт.").
		String measure = productItem.getDisplayString("measure");
		if (TextUtils.isEmpty(measure)) {
			measure = "шт.";
		}

		// The columns must be loaded before the columnVisibility calls below; with an empty list
		// every optional row would be hidden.
		loadColumns();

		final int color = getResources().getColor(R.color.ab_orange);
		rest.setText(Html.fromHtml(new StringBuilder("<font color='").append(color).append("'>")
				.append(productItem.getDisplayString("series_count"))
				.append("</font> ").append(measure).toString()));
		storageRest.setText(Html.fromHtml(new StringBuilder("<font color='").append(color).append("'>")
				.append(productItem.getDisplayString("storage_count"))
				.append("</font> ").append(measure).toString()));
		markup.setText(Html.fromHtml(new StringBuilder("<font color='").append(color).append("'>")
				.append(productItem.getDisplayString("markup"))
				.append("</font> ").append(currencyShort).toString()));
		sumProfit.setText(Html.fromHtml(new StringBuilder("<font color='").append(color).append("'>")
				.append(productItem.getDisplayString("sumProfit")).append("</font> ")
				.append(currencyShort).toString()));
		description.setText(productItem.getDisplayString("description"));

		// Each optional row follows its column definition, and a field with no column row is
		// hidden.
		tempRest1Layout.setVisibility(columnVisibility("temp_rest"));
		tempRest2Layout.setVisibility(columnVisibility("temp_rest"));
		restLayout.setVisibility(columnVisibility("series_count"));
		storageRestLayout.setVisibility(columnVisibility("storage_count"));
		markupLayout.setVisibility(columnVisibility("markup"));
		profitLayout.setVisibility(columnVisibility("sumProfit"));
		priceTypeLayout.setVisibility(columnVisibility("price_type"));
		discountLayout.setVisibility(columnVisibility("discount"));
		priceDiscountLayout.setVisibility(columnVisibility("discount"));
		priceClientLayout.setVisibility(columnVisibility("price_client"));
		commentEdit.setVisibility(columnVisibility("comment"));
		descriptionLayout.setVisibility(columnVisibility("description"));
		similarButton.setVisibility(columnVisibility("similar"));
		measureTypeLayout.setVisibility(columnVisibility("measure"));
		seriesLayout.setVisibility(columnVisibility("by_series"));

		// When min_count is positive, it is shown and used as the button step; otherwise the
		// minimum label and value are hidden and the buttons keep their layout labels.
		final float minCount = productItem.getFloat("min_count");
		if (minCount > 0) {
			minRest.setText(String.format(Locale.US, countFormat, minCount));
			final String plus = minCount > 0.0f ? "+" + minCount : "+1";
			final String minus = minCount > 0.0f ? "-" + minCount : "-1";
			addButton.setText(plus);
			deleteButton.setText(minus);
			addRestButton.setText(plus);
			deleteRestButton.setText(minus);
		} else {
			labelMinCount.setVisibility(View.GONE);
			minRest.setVisibility(View.GONE);
		}

		// The price-type names must be loaded before the label lookup; an id missing from the map
		// yields null and the label shows nothing.
		loadPriceTypes();
		priceTypeText.setText(priceTypeNames.get(productItem
				.getDisplayString("id_pt")));
		// With prefLockPriceType set, the label gets no click listener, so the price type cannot
		// be changed from this screen.
		if (!lockPriceType) {
			priceTypeText
					.setOnClickListener(new ProductItemClickListener(this));
		}
		addButton.setOnClickListener(new ProductItemIncrementListener(this));
		deleteButton.setOnClickListener(new ProductItemDecrementListener(this));
		changeButton.setOnClickListener(new ProductItemActionListener(this));
		// The custom-count button is hidden when prefDisableRequestCustomCount is set.
		changeButton.setVisibility(DatabaseHelper.getParam(this,
				"prefDisableRequestCustomCount", false, Boolean.class)
				.booleanValue() ? View.GONE : View.VISIBLE);
		customPriceText.setOnClickListener(new ProductItemActionListener2(this));

		// The unit matching id_measure is chosen by id alone here, while loadMeasureValues also
		// requires the unit's product id to match the item's.
		loadMeasureUnits();
		final String id_measure = productItem.getString("id_measure");
		if (!TextUtils.isEmpty(id_measure)) {
			for (MeasureUnit unit : units) {
				if (unit.getId().equals(id_measure)) {
					selectedUnit = unit;
					break;
				}
			}
		}

		// The first redraw comes after selectedUnit is set, so the measure label already shows the
		// unit's name.
		refreshPrices();

		okButton.setOnClickListener(new ProductItemConfirmListener2(this));
		cancelButton.setOnClickListener(new ProductItemCancelListener(this));
		addRestButton.setOnClickListener(new ProductItemIncrementListener2(this));
		deleteRestButton.setOnClickListener(new ProductItemDecrementListener2(this));
		changeRestButton.setOnClickListener(new ChangeRestClickListener(this));
		updateRestText();
		// The pack checkbox is visible only for a positive in_pack, and its label shows the pack
		// size, for example "В упаковках (6)".
		packCheckBox
				.setVisibility(productItem.getFloat("in_pack") > 0.0f ? View.VISIBLE
						: View.GONE);
		packCheckBox.setText(new StringBuilder("В упаковках (").append(productItem.getDisplayString("in_pack"))
				.append(")").toString());
		// The listener is attached before the automatic check below, so checking the box here also
		// runs the listener.
		packCheckBox.setOnCheckedChangeListener(new ProductItemCheckedListener(this));
		// Pack mode starts on only when a pack holds more than one unit and prefUseInPacks is
		// enabled.
		if (productItem.getFloat("in_pack") > 1.0f && AppPreferences.from(this).getBoolean("prefUseInPacks", false)) {
			packCheckBox.setChecked(true);
		}

		btnShowPic.setOnClickListener(new PictureClickListener(this));

		commentEdit.clearFocus();
		commentEdit.setOnKeyListener(new CommentKeyListener(this));
		discountText.setOnClickListener(new DiscountClickListener(this));
		priceClientText.setOnClickListener(new ClientPriceClickListener(this));
		similarButton.setOnClickListener(new AnalogsClickListener(this));
		measureTypeText.setOnClickListener(new MeasureDialogListener(this));
		bySeriesButton.setOnClickListener(new SeriesEditClickListener(this));

		// The shipment history loads last, after every view it touches is bound.
		loadShipments();
	}

	/**
	 * Устанавливает тип цен и пересчитывает цену товара
	 */
	static void setPriceType(ProductItemActivity activity, String priceType) {
		// Choosing the type that is already set changes nothing. A null current type always counts
		// as a change.
		final String current = activity.productItem.getDisplayString("id_pt");
		if (current == null || !current.equals(priceType)) {
			activity.productItem.put("id_pt", priceType);
			activity.priceTypeText.setText(activity.priceTypeNames.get(activity.productItem.getDisplayString("id_pt")));
			// The new price is the calculated price for the type, product and storage, or
			// base_price when the calculation gives zero.
			final float price = (float) activity.app.calculatePrice(priceType,
					activity.productItem.getString("id_product"), activity.storageId);
			activity.productItem.put("price",
					Float.valueOf(price == 0.0f ? activity.productItem.getFloat("base_price") : price));
			// With a unit selected, the price is multiplied by that unit's ratio: for example, 100
			// per base unit with ratio 12 gives 1200.
			if (activity.selectedUnit != null) {
				// цена за выбранную единицу измерения
				final double basePrice = activity.productItem.getFloat("price");
				activity.productItem.put("price",
						Float.valueOf((float) (activity.selectedUnit.getRatio() * basePrice)));
			}
			// price_edited is set to 1 when the resulting price differs from base_price and to 0
			// otherwise, but only when price editing is allowed.
			if (activity.canEditPrice) {
				activity.productItem.put("price_edited", Integer.valueOf(
						activity.productItem.getFloat("price") != activity.productItem.getFloat("base_price") ? 1 : 0));
			}
			// price_discount follows the new price, for example 1200 at a 5% discount gives 1140.
			final float newPrice = activity.productItem.getFloat("price");
			activity.productItem.put("price_discount",
					Float.valueOf((100.0f - activity.productItem.getFloat("discount")) * newPrice / 100.0f));
			activity.refreshPrices();
		}
	}

	/**
	 * Returns the visibility of the first column whose field matches; a field that no column
	 * defines is hidden.
	 */
	private int columnVisibility(String field) {
		for (TableColumn column : columns) {
			if (field.equals(column.field)) {
				return column.visible ? View.VISIBLE : View.GONE;
			}
		}
		return View.GONE;
	}

	/**
	 * Returns false and shows a blocking dialog when the count breaks a rule; the dialog is shown
	 * without waiting, so callers act only on the returned value. Both the count and min_count are
	 * rounded half-up to prefCountPrecision before comparing, so float noise such as 2.9999998
	 * becomes 3.00.
	 */
	final boolean validateCount() {
		final AppPreferences prefs = AppPreferences.from(this);
		final int scale = prefs.getIntPreference("prefCountPrecision", 2);
		double realCount = new BigDecimal(productItem.getFloat("temp_count"))
				.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		double minCount = new BigDecimal(productItem.getFloat("min_count")).setScale(
				scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		String message = "";
		boolean valid = true;
		// The multiple-of-minimum rule applies only when both min_count and the count are
		// positive, and AppUtils.isMultiple decides it at the same scale.
		if (minCount > 0 && !AppUtils.isMultiple(realCount, minCount, scale)
				&& realCount > 0) {
			valid = false;
			message = new StringBuilder("Требуемая кратность количества ")
					.append(String.format(Locale.US, countFormat, minCount)).toString();
		}
		// If more than one check fails, the message of the last failing check is the one shown.
		final SharedPreferences settings = AppPreferences.from(this);
		// проверяем, не превышено ли общее количество товара
		if (settings.getBoolean("prefCheckRemains", false)) {
			// A negative series_count or storage_count skips its check, so an unknown stock never
			// blocks saving.
			if (realCount > productItem.getFloat("series_count")
					&& productItem.getFloat("series_count") >= 0.0f) {
				valid = false;
				message = "Количество товара не может быть больше остатков";
			}
		}
		if (settings.getBoolean("prefCheckStorageRemains", false)) {
			if (realCount > productItem.getFloat("storage_count")
					&& productItem.getFloat("storage_count") >= 0.0f) {
				valid = false;
				message = "Количество товара не может быть больше остатков на "
						+ "складе";
			}
		}
		// отображаем диалог, если валидация не прошла
		if (!valid) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.AB_Dialog));
			alert.setTitle("Невозможно сохранить заявку");
			alert.setMessage(message);
			alert.setNegativeButton("Отмена", new ProductItemDismissListener(
					this));
			alert.show();
		}
		return valid;
	}

	/**
	 * Returns true when similar_product has a row for this product; any database error is logged
	 * and gives false. The early return inside the try still runs the finally block, so the
	 * database is closed either way.
	 */
	final boolean hasSimilarProducts() {
		final BaseDatabase db = new DatabaseHelper(this);
		// Every database access in this class holds the DatabaseHelper class lock from open to
		// close.
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				return db
						.hasRow("similar_product", "id_product",
								productItem.getString("id_product"));
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return false;
	}

	/**
	 * Загружает описание колонок таблицы
	 */
	private void loadColumns() {
		// The list is cleared first, so reloading replaces the columns instead of appending to
		// them.
		columns.clear();
		DatabaseHelper db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				String selection = null;
				// When prefDisableCustomPrice is set and this request's req_params is empty, the
				// discount and client-price columns are excluded, which hides their rows through
				// columnVisibility.
				if (DatabaseHelper.readParam(db,
						"prefDisableCustomPrice", false, Boolean.class)
						.booleanValue()) {
					final Cursor cursor = db.database.query("requests",
							new String[] { "req_params" }, "id_request=?",
							new String[] { requestId }, null, null, null);
					if (cursor.moveToFirst()) {
						if (TextUtils.isEmpty(cursor.getString(0))) {
							selection = "col_field NOT IN('discount','price_client')";
						}
					}
					cursor.close();
				}
				// Columns are read in col_order, with a null selection loading them all.
				Cursor cursor = db.database
						.query(
								"columns",
								new String[] { "id_column", "col_label",
										"col_order", "col_field", "sort_flag",
										"col_visibility", "col_width",
										"data_type" }, selection, null, null, null, "col_order");
				while (cursor.moveToNext()) {
					columns.add(new TableColumn(this, cursor));
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Names are keyed by price-type id in a HashMap, so the price-type dialog lists them in the
	 * map's own order and not in table order.
	 */
	private void loadPriceTypes() {
		priceTypeNames.clear();
		final BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				final Cursor cursor = db.database.query("price_type", new String[] {
						"id_pt", "pt_name" }, null, null, null, null, null);
				while (cursor.moveToNext()) {
					priceTypeNames.put(cursor.getString(0), cursor.getString(1));
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				AppUtils.writeLog("ProductItemActivity.loadPrices: " + e.getMessage());
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	/**
	 * A prefShowProductShippment value of 0 or 3 hides the shipment block without querying the
	 * database.
	 */
	private void loadShipments() {
		final int mode = DatabaseHelper.getParam(this,
				"prefShowProductShippment", 0, Integer.class);
		if (mode == 0 || mode == 3) {
			shipmentLabel.setVisibility(View.GONE);
			shipmentLayout.setVisibility(View.GONE);
			return;
		}

		final List<LabeledValue> items = new ArrayList<LabeledValue>();
		final int scale = AppPreferences.from(this).getIntPreference("prefCountPrecision", 2);
		final BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				// At most five rows are read, newest shipping_date first, for this product and
				// customer; rows with an empty or null address also match any address.
				final Cursor cursor = db.database.query(
						"sellspeed",
						new String[] { "ship", "shipping_date" },
						"id_product=? AND id_customer=? AND (id_address=? OR id_address='' OR id_address ISNULL)",
						new String[] { productItem.getString("id_product"), customerId, addressId },
						null, null, "shipping_date DESC", "5");
				while (cursor.moveToNext()) {
					// Rows without a date are skipped, so fewer than five shipments may be shown.
					if (!TextUtils.isEmpty(cursor.getString(1))) {
						items.add(new LabeledValue(cursor.getDouble(0), cursor.getString(1), scale));
					}
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}

		// The list is reversed to oldest-first and then read from its end, so the first view gets
		// the newest shipment. For example, rows dated D3 > D2 > D1 become [D1, D2, D3], and the
		// views read D3, D2, D1, with views four and five hidden.
		Collections.reverse(items);

		if (!items.isEmpty()) {
			shipmentLabel.setVisibility(View.VISIBLE);
			shipmentLayout.setVisibility(View.VISIBLE);
			shipment1Text.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
			shipment2Text.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
			shipment3Text.setVisibility(items.size() > 2 ? View.VISIBLE : View.GONE);
			shipment4Text.setVisibility(items.size() > 3 ? View.VISIBLE : View.GONE);
			shipment5Text.setVisibility(items.size() > 4 ? View.VISIBLE : View.GONE);

			String measure = productItem.getDisplayString("measure");
			if (TextUtils.isEmpty(measure)) {
				measure = "шт.";
			}
			// index walks down from the last element, and each view takes the next older entry
			// while one remains.
			int index = items.size() - 1;
			shipment1Text.setText((index > -1)
					? items.get(index--).formatWithSuffix(measure)
					: "");
			shipment2Text.setText((index > -1)
					? items.get(index--).formatWithSuffix(measure)
					: "");
			shipment3Text.setText((index > -1)
					? items.get(index--).formatWithSuffix(measure)
					: "");
			shipment4Text.setText((index > -1)
					? items.get(index--).formatWithSuffix(measure)
					: "");
			shipment5Text.setText((index > -1)
					? items.get(index--).formatWithSuffix(measure)
					: "");
		} else {
			shipmentLabel.setVisibility(View.GONE);
			shipmentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the unit of measure of this product with the given id: its weight, and the price
	 * scaled from the previous unit.
	 */
	final void loadMeasureValues(String unitId) {
		// Without a break, the last unit that matches both the id and the item's product wins. An
		// id with no match leaves the item unchanged.
		MeasureUnit selectedMeasureUnit = null;
		for (MeasureUnit unit : units) {
			if (unit.getId().equals(unitId) && unit.getProductId().equals(productItem.getString("id_product"))) {
				selectedMeasureUnit = unit;
			}
		}
		if (selectedMeasureUnit == null) return;
		productItem.put("id_measure", selectedMeasureUnit.getId());
		// The item's weight becomes the unit's weight.
		productItem.put("weight", ((float)selectedMeasureUnit.weight));
		double coef = 0;
		// The price is scaled by the ratio of the new unit to the current one, or by the new ratio
		// alone when no unit was selected: for example, 60 per unit of ratio 6 becomes 120 for a
		// unit of ratio 12.
		if (selectedUnit != null)
			coef = selectedMeasureUnit.getRatio() / selectedUnit.getRatio();
		else
			coef = selectedMeasureUnit.getRatio();
		coef = coef  * productItem.getFloat("price");
		productItem.put("price", (float)coef);
		productItem.put("price_discount",
				(productItem.getFloat("price")
						* (100.f - productItem.getFloat("discount"))) / 100);
		// selectedUnit is replaced only after the old ratio has been used, because the scaling
		// depends on it.
		selectedUnit = selectedMeasureUnit;
		refreshPrices();
	}

	private void loadMeasureUnits() {
		units.clear();
		final BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				// Every row of nomen_units is loaded whatever its product, and columns are found
				// by name, so the table's column order does not matter.
				final Cursor cursor = db.database.query("nomen_units",
						new String[] { "*" }, null, null, null, null, null);
				while (cursor.moveToNext()) {
					// Each unit gets id_record, name, id_product, count and weight, in that order.
					units.add(new MeasureUnit(cursor.getString(cursor
							.getColumnIndex("id_record")), cursor
							.getString(cursor.getColumnIndex("name")), cursor
							.getString(cursor.getColumnIndex("id_product")),
							cursor.getDouble(cursor.getColumnIndex("count")),
							cursor.getDouble(cursor.getColumnIndex("weight"))));
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				AppUtils.writeLog("ProductItemActivity.loadUnits: " + e.getMessage());
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Returns true when a warning dialog was shown. It fires only with notifyCheckRemains set and
	 * a count above a non-negative series_count; "Продолжить" proceeds through the confirm
	 * listener, and "Исправить" just closes the dialog.
	 */
	final boolean confirmOverRemains() {
		final AppPreferences prefs = AppPreferences.from(this);
		final int scale = prefs.getIntPreference("prefCountPrecision", 2);
		// The count is rounded the same way as in validateCount, so both checks compare the same
		// value.
		double realCount = new BigDecimal(productItem.getFloat("temp_count"))
				.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		boolean check = false;
		String message = "";
		if (notifyCheckRemains) {
			if (realCount > productItem.getFloat("series_count")
					&& productItem.getFloat("series_count") >= 0.0f) {
				check = true;
				message = "Количество товара больше остатков";
			}
		}
		if (check) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.AB_Dialog));
			alert.setTitle("Уведомление");
			alert.setMessage(message);
			alert.setPositiveButton("Продолжить", new ProductItemConfirmListener(
					this));
			alert.setNegativeButton("Исправить", null);
			alert.show();
		}
		return check;
	}

	final void openSimilarProducts() {
		final SharedPreferences preferences = AppPreferences.from(this);
		final Class<?> clazz;
		// prefUseModernInterface selects which product list opens.
		if (preferences.getBoolean("prefUseModernInterface", false)) {
			clazz = ProductListActivity.class;
		} else {
			clazz = ProductChoiceActivity.class;
		}
		// The request's context is passed along. id_pt is the price type from the launching
		// intent, not the item's current id_pt, which setPriceType may have changed.
		startActivity(new Intent(this, clazz)
				.putExtra("id_similar", productItem.getString("id_product"))
				.putExtra("id_record", requestId)
				.putExtra("id_urlico", urlicoId)
				.putExtra("id_customer", customerId)
				.putExtra("id_address", addressId)
				.putExtra("id_pt", priceTypeId)
				.putExtra("id_storage", storageId));
	}

	final void refreshPrices() {
		// packCount is zero when in_pack is not positive; otherwise, for example, 24 units with
		// in_pack 6 give 4 packs, shown as "24 шт./4.00".
		float packCount = productItem.getFloat("in_pack") > 0.0f ? productItem
				.getFloat("temp_count") / productItem.getFloat("in_pack") : 0.0f;

		final double percent = app.getCustomDiscount(productItem.getString("id_product"));
		final String currency = AppPreferences.from(this).getCurrencyLong();
		// A non-zero custom discount is appended as a percentage, for example "100.00 C (5.00%)".
		if (percent != 0.0) {
			priceText.setText(String
					.format(Locale.US, "%1$s %3$s (%2$2.2f%%)",
							productItem.getDisplayString("price"), percent, currency));
		} else {
			priceText.setText(String.format(Locale.US, "%1$s %2$s",
					productItem.getDisplayString("price"), currency));
		}
		customPriceText.setText(productItem.getDisplayString("price"));
		priceDiscountText.setText(productItem.getDisplayString("price_discount"));

		final String measure = selectedUnit != null ? selectedUnit.getName()
				: productItem.getDisplayString("measure");
		measureTypeText.setText(measure);
		countText.setText(String.format(Locale.US, "%s %s/" + packFormat, productItem.getDisplayString("temp_count"),
				measure, packCount));
		bySeriesText.setText(productItem.getDisplayString("by_series"));
		// The unit delete button works only while the count is positive.
		deleteButton.setEnabled(productItem.getFloat("temp_count") > 0.0f);
		// The totals are price and weight times the line's whole count, its series amounts
		// included, as the request line sums them; both use priceFormat.
		final float lineCount = productItem.getFloat("temp_count") + productItem.getFloat("by_series");
		// For example, price 10 with temp_count 3 and by_series 2 gives a total of 50.00.
		totalPriceText.setText(String.format(Locale.US, priceFormat, productItem
				.getFloat("price") * lineCount));
		weightText.setText(String.format("%s кг.", productItem.getDisplayString("weight")));
		totalWeightText.setText(String.format(Locale.US, priceFormat, productItem
				.getFloat("weight") * lineCount));
		discountText.setText(String.format(Locale.US, "%2.2f %%",
				productItem.getFloat("discount")));
		priceClientText.setText(String.format(Locale.US, priceFormat,
				productItem.getFloat("price_client")));
		// Each redraw resets the comment field to the item's stored comment. In this class the
		// item's comment is copied from the field only in saveAndFinish.
		commentEdit.setText(productItem.getString("comment"));
		// The customer row shows the customer price with its discount percentage, for example
		// "180.00 (10%)".
		if (productItem.getFloat("customer_price") != 0.0f) {
			customerPriceDiscountLayout.setVisibility(View.VISIBLE);
			customerPriceDiscountText
					.setText(String.format(Locale.US, "%1$s (%2$s%%)", productItem
							.getDisplayString("customer_price"), productItem
							.getDisplayString("customer_discount")));
		} else {
			customerPriceDiscountLayout.setVisibility(View.GONE);
		}
	}

	protected void updateRestText() {
		// A negative temp_rest reads as not set, and its delete button is then disabled.
		restText.setText(productItem.getFloat("temp_rest") >= 0.0f ? productItem
				.getDisplayString("temp_rest") : "Не задано");
		deleteRestButton.setEnabled(productItem.getFloat("temp_rest") >= 0.0f);
	}

	@Override
	public void finish() {
		// The slide animation is requested after super.finish so that it applies to the closing
		// transition of the side-panel view.
		super.finish();
		final Intent intent = getIntent();
		if (intent.getIntExtra("view", 0) == 1) {
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 123 answered with result 101 reloads the line from the database; other
		// results fall straight through to the superclass.
		if (requestCode == 123 && resultCode == 101) {
			final BaseDatabase db = new DatabaseHelper(this);
			synchronized (DatabaseHelper.class) {
				try {
					db.openDefault();
					// The line is the row without a series; the series editor may have written it.
					Cursor cursor = db.database.query("temp_request_data",
							new String[] { "temp_count", "_id" },
							"id_request=? AND id_product=? AND (id_series IS NULL OR id_series = 0)", new String[] { requestId,
									productItem.getString("id_product") }, null, null, null);
					// If there is no row without a series, temp_count keeps its current value.
					if (cursor.moveToFirst()) {
						productItem.put("temp_count",
								Float.valueOf(cursor.getFloat(0)));
						// requestDataId is taken from the row without a series, linking the item
						// to that stored line.
						productItem.requestDataId = cursor.getString(1);
					}
					cursor.close();
					// SUM always returns one row, even when nothing matches, so moveToFirst below
					// succeeds and by_series is overwritten every time.
					cursor = db.database.query("temp_request_data",
							new String[] { "SUM(temp_count)" },
							"id_request=? AND id_product=? AND NOT id_series IS NULL AND id_series <> 0", new String[] { requestId,
									productItem.getString("id_product") }, null, null, null);
					if (cursor.moveToFirst()) {
						productItem.put("by_series",
								Float.valueOf(cursor.getFloat(0)));
					}
					cursor.close();
				} catch (Exception e) {
					Crashlytics.logException(e);
					e.printStackTrace();
				} finally {
					db.close();
				}
			}
			// The redraw picks up the reloaded count and by_series in the totals.
			refreshPrices();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getActionBar() != null) {
			getActionBar().setTitle("Подбор");
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The similar-product prompt appears only when such products exist and
		// prefShowAnalogProductDialog is neither empty nor "0". A value of "1" shows the built-in
		// text, and any other value is shown as the message itself.
		super.onPostCreate(savedInstanceState);

		//***** Диалог аналоговых товаров **************
		final String message = DatabaseHelper.getParam(this, "prefShowAnalogProductDialog", "0", String.class);
		if (hasSimilarProducts() && !TextUtils.isEmpty(message) && !"0".equals(message)) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.AB_Dialog));
			alert.setTitle("Уведомление");
			alert.setMessage("1".equals(message) ? "Скоро товар будет выведен из прайса. Показать аналогичный товар?" : message);
			alert.setPositiveButton("Да", new ProductItemOkListener(this));
			alert.setNegativeButton("Нет", null);
			alert.show();
		}

		final StringBuilder sb = new StringBuilder();
		final BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();

				// начало текущего месяца
				final Calendar c = Calendar.getInstance();
				// The calendar is moved to midnight on the first day of the current month, and
				// shipments dated on or after that are summed.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				final String date = AppUtils.formatDate(c);

				final Cursor cursor = db.database.query(
						"sellspeed",
						new String[] { "SUM(ship)" },
						"id_product=? AND id_customer=? AND (id_address=? OR id_address='' OR id_address ISNULL) AND shipping_date>=?",
						new String[] { productItem.getString("id_product"), customerId, addressId, date },
						null, null, null, "1");
				// The notification text is built only when the month's summed shipment is
				// positive; otherwise notificationsText keeps its layout visibility.
				if (cursor.moveToFirst() && cursor.getFloat(0) > 0.0f) {
					sb.append("В этом месяце были отгрузки товара в количестве ");
					sb.append(String.format(Locale.US, countFormat, cursor.getFloat(0)));
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		//***** Уведомление о том, что был отгруз в этом месяце */
		if (sb.length() > 0) {
			notificationsText.setText(sb);
			notificationsText.setVisibility(View.VISIBLE);
		}
	}

}
