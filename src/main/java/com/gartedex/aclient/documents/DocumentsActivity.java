package com.gartedex.aclient.documents;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.CustomersCardActivity;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.documents.encashment.EncashmentActivity;
import com.gartedex.aclient.documents.supply.SupplyActivity;
import com.gartedex.aclient.documents.writeoff.WriteOffActivity;
import com.gartedex.aclient.R;

/**
 * Lists the document types that are not hidden, each with the date of the latest such document for
 * this client and address. Tapping a row opens that document's screen. The row's code serves as
 * both the switch key and the request code.
 */
public class DocumentsActivity extends Activity {
	
	ListView lvDocActions;
	String customerId, addressId, customerName, addressName;
	boolean customerBlocked = false;
	
	OnItemClickListener il_listener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	
        	Intent i;
        	// The item comes from the row's tag. Its code selects the branch below.
        	DocumentItem item = (DocumentItem) v.getTag();
        	
        	// Disabled rows do nothing.
        	if (!v.isEnabled()) return;
        	
        	switch(item.code) {
        	
		    	case 100: {
		    		
		    		if (customerId.length() == 0) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные о клиенте.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    			
		    		// Only new requests (100) and photo reports (600) check the block list. A
		    		// blocked client closes this screen as well.
		    		if (customerBlocked) {
	  	              	Toast.makeText(DocumentsActivity.this, "Клиент в блок-листе!", Toast.LENGTH_SHORT).show();
	  	              	finish();
	  	              	return;
	  	            }
		    		
		    		// onCreate replaces a missing address with this same constant, so the check
		    		// catches both an empty and an absent address.
		    		if (addressId.length() == 0 || addressId.equals("00000000-0000-0000-0000-000000000000")) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные об адресе.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    		
		    		i = new Intent(DocumentsActivity.this, RequestsListActivity.class);
		    		i.putExtra("id_customer", customerId);
		    		i.putExtra("id_address", addressId);
		    		i.putExtra("customerName", customerName);
		    		i.putExtra("addressName", addressName);
		    		startActivityForResult(i, 100);
		    		break;
		    	}
		    	case 200: {
		    		
		    		if (customerId.length() == 0) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные о клиенте.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    			
		    		if (addressId.length() == 0 || addressId.equals("00000000-0000-0000-0000-000000000000")) {
		    			Toast.makeText(DocumentsActivity.this, "Укажите код адреса в карточке клиента.", Toast.LENGTH_SHORT).show();
		    			openCustomerCard();
		    			return;
		    		}
		    		
		    		i = new Intent(DocumentsActivity.this, PaymentsActivity.class);
		    		i.putExtra("id_customer", customerId);
		    		i.putExtra("id_address", addressId);
		    		i.putExtra("customerName", customerName);
		    		i.putExtra("addressName", addressName);
		    		startActivityForResult(i, 200);
		    		break;
		    	}
		    	case 500: {
		    		
		    		if (customerId.length() == 0) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные о клиенте.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    			
		    		if (addressId.length() == 0 || addressId.equals("00000000-0000-0000-0000-000000000000")) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Укажите код адреса в карточке клиента.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    		
		    		i = new Intent(DocumentsActivity.this, RemainsExitActivity.class);
		    		i.putExtra("id_customer", customerId);
		    		i.putExtra("id_address", addressId);
		    		i.putExtra("customerName", customerName);
		    		i.putExtra("addressName", addressName);
		    		startActivityForResult(i, 500);
		    		break;
		    	}
		    	case 600: {
		    		
		    		if (customerId.length() == 0) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные о клиенте.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    		
		    		if (customerBlocked) {
	  	              	Toast.makeText(DocumentsActivity.this, "Клиент в блок-листе!", Toast.LENGTH_SHORT).show();
	  	              	finish();
	  	              	return;
	  	            }
		    			
		    		if (addressId.length() == 0 || addressId.equals("00000000-0000-0000-0000-000000000000")) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные об адресе.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    		
		    		i = new Intent(DocumentsActivity.this, PRreportActivity.class);
		    		i.putExtra("id_customer", customerId);
		    		i.putExtra("id_address", addressId);
		    		i.putExtra("customerName", customerName);
		    		i.putExtra("addressName", addressName);
		    		startActivityForResult(i, 600);
		    		break;
		    	}
		    	case 700: {
		    		
		    		if (customerId.length() == 0) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные о клиенте.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    			
		    		if (addressId.length() == 0 || addressId.equals("00000000-0000-0000-0000-000000000000")) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные об адресе.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    		
		    		i = new Intent(DocumentsActivity.this, WriteOffActivity.class);
		    		i.putExtra("id_customer", customerId);
		    		i.putExtra("id_address", addressId);
		    		i.putExtra("customerName", customerName);
		    		i.putExtra("addressName", addressName);
		    		startActivityForResult(i, 700);
		    		break;
		    	}
		    	case 800: {
		    		
		    		if (customerId.length() == 0) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные о клиенте.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    			
		    		if (addressId.length() == 0 || addressId.equals("00000000-0000-0000-0000-000000000000")) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные об адресе.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    		
		    		i = new Intent(DocumentsActivity.this, EncashmentActivity.class);
		    		i.putExtra("id_customer", customerId);
		    		i.putExtra("id_address", addressId);
		    		i.putExtra("customerName", customerName);
		    		i.putExtra("addressName", addressName);
		    		startActivityForResult(i, 800);
		    		break;
		    	}
		    	case 900: {
		    		
		    		if (customerId.length() == 0) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные о клиенте.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    			
		    		if (addressId.length() == 0 || addressId.equals("00000000-0000-0000-0000-000000000000")) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные об адресе.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    		
		    		i = new Intent(DocumentsActivity.this, RefundActivity.class);
		    		i.putExtra("id_customer", customerId);
		    		i.putExtra("id_address", addressId);
		    		i.putExtra("customerName", customerName);
		    		i.putExtra("addressName", addressName);
		    		startActivityForResult(i, 900);
		    		break;
		    	}
		    	case 1000: {
		    		
		    		if (customerId.length() == 0) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные о клиенте.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    			
		    		if (addressId.length() == 0 || addressId.equals("00000000-0000-0000-0000-000000000000")) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные об адресе.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    		
		    		i = new Intent(DocumentsActivity.this, PassonEquipActivity.class);
		    		i.putExtra("id_customer", customerId);
		    		i.putExtra("id_address", addressId);
		    		i.putExtra("customerName", customerName);
		    		i.putExtra("addressName", addressName);
		    		startActivityForResult(i, 1000);
		    		break;
		    	}
		    	case 1100: {
		    		
		    		if (customerId.length() == 0) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные о клиенте.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    			
		    		if (addressId.length() == 0 || addressId.equals("00000000-0000-0000-0000-000000000000")) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные об адресе.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    		
		    		i = new Intent(DocumentsActivity.this, InventarizationActivity.class);
		    		i.putExtra("id_customer", customerId);
		    		i.putExtra("id_address", addressId);
		    		i.putExtra("customerName", customerName);
		    		i.putExtra("addressName", addressName);
		    		startActivityForResult(i, 1100);
		    		break;
		    	}
		    	case 1200: {
		    		
		    		// Payments of counterparties need no client or address, so they skip the
		    		// checks and get empty strings.
		    		i = new Intent(DocumentsActivity.this, PaymentsCompanyActivity.class);
		    		i.putExtra("id_customer", "");
		    		i.putExtra("id_address", "");
		    		i.putExtra("customerName", "");
		    		i.putExtra("addressName", "");
		    		startActivityForResult(i, 1200);
		    		break;
		    	}
		    	case 1300: {		    		
		    		if (customerId.length() == 0) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные о клиенте.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    			
		    		if (addressId.length() == 0 || addressId.equals("00000000-0000-0000-0000-000000000000")) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные об адресе.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}   		
		    		
		    		i = new Intent(DocumentsActivity.this, SupplyActivity.class);
		    		i.putExtra("id_customer", customerId);
		    		i.putExtra("id_address", addressId);
		    		i.putExtra("customerName", customerName);
		    		i.putExtra("addressName", addressName);
		    		startActivityForResult(i, 1300);
		    		break;
		    	}
		    	
		    	case 1400: {		    		
		    		if (customerId.length() == 0) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные о клиенте.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}
		    			
		    		if (addressId.length() == 0 || addressId.equals("00000000-0000-0000-0000-000000000000")) {
		    			
		    			Toast.makeText(DocumentsActivity.this, "Заполните данные об адресе.", Toast.LENGTH_SHORT).show();
		    			
		    			openCustomerCard();
		    			return;
		    		}   		
		    		
		    		i = new Intent(DocumentsActivity.this, RegForm.class);
		    		i.putExtra("id_customer", customerId);
		    		i.putExtra("id_address", addressId);
		    		i.putExtra("customerName", customerName);
		    		i.putExtra("addressName", addressName);
		    		startActivityForResult(i, 1400);
		    		break;
		    	}
        	}
        }
    };
	
	
	/**
	 * The card opens with request code 10, which onActivityResult passes through without any extra
	 * handling.
	 */
	protected final void openCustomerCard() {
		
		final Intent i = new Intent(this, CustomersCardActivity.class);
		
		i.putExtra("id_customer", customerId);
		i.putExtra("id_address", addressId);
		i.putExtra("customerName", customerName);
		i.putExtra("addressName", addressName);
	
		startActivityForResult(i, 10);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Every result from a child screen is forwarded to this screen's caller. The result
		// carries the request code, added to this screen's own intent.
		getIntent().putExtra("requestCode", requestCode);
		setResult(resultCode, getIntent());
		
		switch (requestCode) {
		
		case 100: {
		
			// Result code 100 from the requests screen closes this screen as well.
			if (resultCode == 100) {
				finish();
			}
			break;
		}
		case 200: {
				if (resultCode == Activity.RESULT_OK) {
					Toast.makeText(this, "Создан платеж для клиента " + customerName + " по адресу " + addressName + ".", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "Платеж не создан.", Toast.LENGTH_SHORT).show();
				}
				break;
		}
		
		default: break;			
			
		}	
		
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.documents_view);
        
        /**
         * 	Поучаем из Intent'а значения customerId, addressId, customerName и addressName
         */
        
        customerId = getIntent().getStringExtra("id_customer");
	    addressId = getIntent().getStringExtra("id_address");
	    
	    // A missing or empty address is normalised to the same constant that the click checks
	    // compare against.
	    if (addressId == null || addressId.equals("")) addressId = "00000000-0000-0000-0000-000000000000";
	    
	    customerName = getIntent().getStringExtra("customerName");
	    addressName = getIntent().getStringExtra("addressName");
        
	    
	    
	    /**
         * Настраиваем TextView'а на странице с информацией о клиенте и обработчики кликов для кнопок открытия карточки клиента и адреса
         */
        TextView tvName = (TextView)findViewById(R.id.tvName);
        TextView tvAddress = (TextView)findViewById(R.id.tvAddress);
        
        ImageButton ibCustomerCard = (ImageButton)findViewById(R.id.ibCustomerCard);
        ImageButton ibAddress = (ImageButton)findViewById(R.id.ibAddress);
        
        lvDocActions = (ListView) findViewById(R.id.lvDocumentsAction);
        lvDocActions.setOnItemClickListener(il_listener);
        
        /**
         * 	Обработчик нажатия на кнопку открытия карточки клиента
         * 	В Intent'е передаем id и название клиента, id адреса и сам адрес
         */
        ibCustomerCard.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				openCustomerCard();
			}
		});
        
        /**
         * 	Обработчик нажатия на кнопку открытия списка адресов клиента
         */
        ibAddress.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				Intent i = new Intent(DocumentsActivity.this, AddressesListActivityOld.class);
	    		i.putExtra("id_customer", customerId);
	    		i.putExtra("id_address", addressId);
	    		i.putExtra("customerName", customerName);
	    		startActivityForResult(i, 15);
			}
		});
        
        /**
         * 	Заносим информацию о клиенте и адресе в соответствующие TextView
         */
        tvName.setText(customerName);
        tvAddress.setText(addressName);
        
		
		ArrayList<DocumentItem> items = new ArrayList<DocumentItem>();
		DocumentItem item = null;
		ArrayList<String> queryList = new ArrayList<String>();
		String table = null, field = null, date = null;
		
		
		DatabaseHelper db = new DatabaseHelper(this);
		db.open();
		
		try {
			// Document types whose row has visibility "0" are left out of the list.
			Cursor c = db.database.query("documents", new String[]{"idDocument"}, "visibility=?", new String[]{"0"}, null, null, null);
			
			while (c.moveToNext()) {
		        queryList.add(c.getString(c.getColumnIndex("idDocument")));
		    }
	        c.close();
			
			// The list follows the order of DocumentTypes.ids. Any id without a branch below, such
			// as ids[9], is skipped.
			for (String docId: DocumentTypes.ids) {
				
				if (queryList.contains(docId)) continue;
				
				if (docId.equals(DocumentTypes.ids[0])) {
					
					item = new DocumentItem("Заявка", 100, "", DocumentTypes.icons[0]);
					table = "requests";
					field = "req_datetime";
					
				} else if (docId.equals(DocumentTypes.ids[1])) {
					
					item = new DocumentItem("Платеж", 200, "", DocumentTypes.icons[1]);
					table = "payments";
					field = "payment_date";
					
				} else if (docId.equals(DocumentTypes.ids[2])) {
					
	    			item = new DocumentItem("Снятие остатков", 500, "", DocumentTypes.icons[2]);
	    			table = "remains";
	    			field = "rem_datetime";
					
				} else if (docId.equals(DocumentTypes.ids[3])) {
					
	    			item = new DocumentItem("Фотоотчет", 600, "", DocumentTypes.icons[3]);
	    			table = "photoreports";
	    			field = "pr_datetime";
					
				} else if (docId.equals(DocumentTypes.ids[4])) {
					
	    			item = new DocumentItem("Списание", 700, "", DocumentTypes.icons[4]);
	    			table = "writeoff";
	    			field = "record_datetime";
					
				} else if (docId.equals(DocumentTypes.ids[5])) {
					
	    			item = new DocumentItem("Заявка инкассатору", 800, "", DocumentTypes.icons[5]);
	    			table = "encashment";
	    			field = "record_datetime";
					
				} else if (docId.equals(DocumentTypes.ids[6])) {
					
	    			item = new DocumentItem("Заявка на возврат", 900, "", DocumentTypes.icons[6]);
	    			table = "refunds";
	    			field = "record_datetime";
					
				} else if (docId.equals(DocumentTypes.ids[7])) {
					
	    			item = new DocumentItem("Передача/возврат оборудования", 1000, "", DocumentTypes.icons[7]);
	    			table = "passon_equip";
	    			field = "record_datetime";
					
				} else if (docId.equals(DocumentTypes.ids[8])) {
					
					item = new DocumentItem("Инвентаризация оборудования", 1100, "", DocumentTypes.icons[8]);
	    			table = "inventory_equip";
	    			field = "record_datetime";
					
				} else if (docId.equals(DocumentTypes.ids[10])) {
					
	    			item = new DocumentItem("Платежи контрагентов", 1200, "", DocumentTypes.icons[10]);
	    			table = null;
	    			field = null;
					
				} else if (docId.equals(DocumentTypes.ids[11])) {
	    			
	    			item = new DocumentItem("Поступление", 1300, "", DocumentTypes.icons[11]);
	    			table = "supply";
	    			field = "record_datetime";
	    			
	    		} else if (docId.equals(DocumentTypes.ids[12])) {
	    			
	    			item = new DocumentItem("Акт приема регистрационных форм", 1400, "", DocumentTypes.icons[12]);
	    			table = "reg_form";
	    			field = "record_datetime";
	    			
	    		} else continue;
				
				if (item != null) {
					items.add(item);
				} else {
					continue;
				}
				
				// Only counterparty payments have no table, so they show no last date.
				if (table != null && field != null) {
					
					// Fetches only the newest record for this client and address: sorted by the
					// date field descending, limit 1.
					Cursor cursor = db.database.query(table, new String[]{field + " as date"}, "id_customer=? AND id_address=?", new String[]{customerId, addressId}, null, null, field + " DESC", "1");
					
					if (cursor.moveToFirst()) {
						
			        	date = cursor.getString(cursor.getColumnIndex("date"));
			        	
			        	// Dates containing "-" are reformatted for display. Any other value is
			        	// shown as stored.
			        	if (date.contains("-")) date = AppUtils.formatDateTime(AppUtils.parseDateTime(date));
			        	
				        item.lastDate = date;
				    }
			
			        cursor.close();
				}
			}
			
			
			// customerBlocked keeps its false default when the client row is not found.
			Cursor cursor = db.database.query("customers", new String[]{"blocked"}, "id_customer=?", new String[]{customerId}, null, null, null);
			
			if (cursor.moveToFirst()) {
				customerBlocked = (cursor.getInt(cursor.getColumnIndex("blocked")) == 1);
			}
			cursor.close();
		
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			db.close();
		}
        
        // The list rows are built by RemainsAdapter from the DocumentItem list.
        RemainsAdapter ra = new RemainsAdapter(this, items);
        
		/**
	     * 	Вывод полученного списка в ListView
		 */
		lvDocActions.setAdapter(ra);
	}
}
