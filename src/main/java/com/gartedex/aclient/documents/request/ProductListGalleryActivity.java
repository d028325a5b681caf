package com.gartedex.aclient.documents.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.gartedex.aclient.CommonClasses;

import java.util.ArrayList;
import java.util.List;

/**
 * The product list as a gallery, one picture page per product, opened at the tapped product (the
 * list hands its items over through LargeDataTransfer). A tap on a picture or name opens the
 * product card; its changes go into the same items, which the list saves. Back returns result
 * 1003 with the current index.
 */
public class ProductListGalleryActivity extends Activity {
	List<CommonClasses.ProductItem> products;
	ViewPager pager;
	String requestId, urlicoId, customerId, addressId, priceTypeId, storageId;
	int selectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		products = LargeDataTransfer.hasData() ? LargeDataTransfer.getData() : new ArrayList<CommonClasses.ProductItem>();
		Intent intent = getIntent();
		requestId = intent.getStringExtra("id_record");
		urlicoId = intent.getStringExtra("id_urlico");
		customerId = intent.getStringExtra("id_customer");
		addressId = intent.getStringExtra("id_address");
		priceTypeId = intent.getStringExtra("id_pt");
		storageId = intent.getStringExtra("id_storage");
		pager = new ViewPager(this);
		setContentView(pager);
		pager.setAdapter(new ProductGalleryAdapter2(this, this, products));
		pager.setCurrentItem(intent.getIntExtra("_id", 0));
	}

	/** Opens the card of the product at position (the serials screen for serial products). */
	final void openProductItem(int position) {
		selectedIndex = position;
		CommonClasses.ProductItem item = products.get(position);
		Intent intent = new Intent(this, item.getInt("product_type") == 1 ? SerialsSellActivity.class : ProductItemActivity.class);
		intent.putExtra(CommonClasses.ProductItem.class.getCanonicalName(), item);
		intent.putExtra("id_storage", storageId);
		intent.putExtra("id_customer", customerId);
		intent.putExtra("id_address", addressId);
		intent.putExtra("id_urlico", urlicoId);
		intent.putExtra("id_pt", priceTypeId);
		intent.putExtra("id_request", requestId);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1000 && data != null && selectedIndex > -1 && selectedIndex < products.size()) {
			CommonClasses.ProductItem edited = data.getParcelableExtra(CommonClasses.ProductItem.class.getCanonicalName());
			CommonClasses.ProductItem item = products.get(selectedIndex);
			item.copyFrom(edited);
			item.recalculate();
			item.changed = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("index", pager.getCurrentItem());
		// The edited items are the list's own, marked changed; the list saves them itself.
		data.putExtra("needSave", false);
		setResult(1003, data);
		finish();
	}
}
