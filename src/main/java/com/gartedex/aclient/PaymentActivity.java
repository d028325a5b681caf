/*
 * Creates or edits one payment row in the "payments" table of the database opened through
 * DatabaseHelper. onCreate reads customer, address and payment ids from the intent. It either
 * starts a new PaymentRecord with a random UUID or loads the stored row, then resolves display
 * names through refreshNameViews and fills the widgets. The customer and address choosers fill
 * single-choice dialogs from the "customers" and "address" tables and pass the chosen index to
 * listener classes. Leaving the screen goes through hasUnsavedChanges, which copies widget input
 * into the record, and savePayment, which reports failure through the saveFailed field that the
 * caller reads right after the call.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class PaymentActivity extends Activity {
	
	/**
	 * Chooses insert or update in savePayment; onCreate sets it from the incoming payment id.
	 */
	boolean isNewPayment = true;
	
	EditText commentEdit;
	EditText paymentSumEdit;
	Button paymentDateButton;
	
	TextView customerNameView;
	TextView addressNameView;
	
	ImageButton editCustomerButton;
	ImageButton editAddressButton;
	
	/**
	 * A null customerName or addressName tells refreshNameViews to look that name up in the
	 * database.
	 */
	String customerId;
	String addressId;
	String paymentId;
	String customerName;
	String addressName;
	PaymentRecord payment;
	
	/**
	 * Reset at the start of each savePayment call and read by onOptionsItemSelected just after it.
	 */
	private boolean saveFailed;
	
	/**
	 * Queries every customer ordered by name_lower into two parallel lists, so dialog item i maps
	 * to ids.get(i) in CustomerChoiceListener. The current customer is preselected; if it is not
	 * found the index stays -1 and nothing is checked. With no customers only a toast is shown.
	 */
	static void showCustomerChooser( PaymentActivity activity ) {
		
		DatabaseHelper dbHelper = new DatabaseHelper( activity );
		dbHelper.open();
		
		ArrayList<String> names = new ArrayList<>();
		ArrayList<String> ids = new ArrayList<>();
		
		Cursor cr = dbHelper.db.query(
				"customers",
				new String[] { "id_customer", "name" },
				null, null, null, null,
				"name_lower"
		);
		
		int selected = -1;
		int index = 0;
		while ( cr.moveToNext() ) {
			String id = cr.getString( 0 );
			ids.add( id );
			names.add( cr.getString( 1 ) );
			// The index of the matching row is kept, e.g. the current customer on the third row
			// gives selected = 2.
			selected = id.equals( activity.customerId ) ? index : selected;
			index++;
		}
		cr.close();
		// The database is closed before the dialog opens; the listener only receives the id list.
		dbHelper.close();
		
		if ( names.size() == 0 ) {
			Toast.makeText( activity, "Список клиентов пуст!", Toast.LENGTH_SHORT ).show();
		} else {
			names.trimToSize();
			CharSequence[] items = names.toArray( new String[names.size()] );
			AlertDialog.Builder builder = new AlertDialog.Builder( activity );
			builder.setTitle( "Выберите клиента" );
			builder.setSingleChoiceItems( items, selected, new CustomerChoiceListener( activity, ids ) );
			builder.create().show();
		}
	}
	
	/**
	 * Writes only the customer and address ids and names into the row whose id_payment equals
	 * payment.id. The caller must pass an opened helper and close it afterwards.
	 */
	final void writePaymentDetails(DatabaseHelper dbHelper) {
		
		ContentValues cv = new ContentValues();
		
		cv.put( "id_customer", customerId );
		cv.put( "id_address", addressId );
		cv.put( "name", customerName );
		cv.put( "address", addressName );
		
		dbHelper.db.beginTransaction();
		try {
			dbHelper.db.update(
				"payments",
				cv,
				"id_payment=?",
				new String[] { payment.id }
			);
			dbHelper.db.setTransactionSuccessful();
		} finally {
			dbHelper.db.endTransaction();
		}
	}
	
	/**
	 * Lists the current customer's addresses and adopts one of them immediately, before the dialog
	 * is shown. selected starts at 0, so the first address is taken when the current addressId is
	 * not among them. Example: with addresses A and B and current id B, selected is 1 and B is
	 * kept; with an unknown current id, A is taken.
	 */
	static void showAddressChooser( PaymentActivity activity ) {
		
		DatabaseHelper dbHelper = new DatabaseHelper( activity );
		dbHelper.open();
		
		ArrayList<String> addresses = new ArrayList<>();
		ArrayList<String> ids = new ArrayList<>();
		
		Cursor cr = dbHelper.db.query(
				"address",
				new String[] { "id_address", "address" },
				"id_customer=?",
				new String[] { activity.customerId },
				null, null, null
		);
		
		int selected = 0;
		int index = 0;
		while ( cr.moveToNext() ) {
			String id = cr.getString( 0 );
			ids.add( id );
			addresses.add( cr.getString( 1 ) );
			selected = id.equals( activity.addressId ) ? index : selected;
			index++;
		}
		cr.close();
		
		// fall back to the empty id when the customer has no addresses
		activity.addressId = ids.size() > 0 ? ids.get( selected ) : "00000000-0000-0000-0000-000000000000";
		activity.payment.addressId = activity.addressId;
		
		// Both names are cleared so refreshNameViews queries them again. The write must happen
		// here, while dbHelper is still open; it is closed just after.
		if ( !"00000000-0000-0000-0000-000000000000".equals( activity.addressId ) ) {
			activity.customerName = null;
			activity.addressName = null;
			activity.refreshNameViews();
			activity.payment.customerName = activity.customerName;
			activity.payment.addressName = activity.addressName;
			activity.writePaymentDetails( dbHelper );
		}
		dbHelper.close();
		
		if ( addresses.size() == 0 ) {
			Toast.makeText( activity, "Список адресов для клиента пуст!", Toast.LENGTH_SHORT ).show();
		} else {
			addresses.trimToSize();
			CharSequence[] items = addresses.toArray( new String[addresses.size()] );
			AlertDialog.Builder builder = new AlertDialog.Builder( activity );
			builder.setTitle( "Выберите адрес" );
			builder.setSingleChoiceItems( items, selected, new AddressChoiceListener( activity, ids ) );
			builder.create().show();
		}
	}
	
	/**
	 * Copies the sum and comment widgets into the record and returns the record's changed flag. A
	 * read-only record is left untouched and always reports no changes.
	 */
	private boolean hasUnsavedChanges() {
		
		if ( this.payment.readOnly ) {
			return false;
		}
		
		try {
			// Input that does not parse, such as an empty field or "12,50", sets the sum to 0.
			// "12.50" becomes 12.5.
			this.payment.setSum( Double.parseDouble( paymentSumEdit.getText().toString() ) );
		} catch ( Exception e ) {
			this.payment.setSum( 0 );
		}
		
		String comment = this.commentEdit.getText().toString();
		// The changed flag is set only when the comment text actually differs.
		if ( !this.payment.comment.equals( comment ) ) {
			this.payment.comment = comment;
			this.payment.changed = true;
		}
		
		return this.payment.changed;
	}
	
	/**
	 * Fetches only the names that are still null. A missing row yields the "[НЕ НАЙДЕН]" marker.
	 * The names are then mirrored into the record and both text views.
	 */
	final void refreshNameViews() {
		
		DatabaseHelper dbHelper = new DatabaseHelper( this );
		dbHelper.open();
		
		try {
			if ( this.customerName == null ) {
				Cursor cr = dbHelper.db.query(
						"customers",
						new String[] { "name" },
						"id_customer=?",
						new String[] { this.customerId },
						null, null, null
				);
				this.customerName = cr.moveToFirst() ? cr.getString( 0 ) : "[НЕ НАЙДЕН]";
				cr.close();
			}
	
			if ( this.addressName == null ) {
				Cursor cr = dbHelper.db.query(
						"address",
						new String[] { "address" },
						"id_address=?",
						new String[] { this.addressId },
						null, null, null
				);
				this.addressName = cr.moveToFirst() ? cr.getString( 0 ) : "[НЕ НАЙДЕН]";
				cr.close();
			}
		} finally {
			// The helper is closed even if a query throws.
			dbHelper.close();
		}
		
		this.payment.customerName = this.customerName;
		this.payment.addressName = this.addressName;

		customerNameView.setText( this.payment.customerName );
		addressNameView.setText( this.payment.addressName );
	}
	
	/**
	 * Serializes the record with toValues, then inserts it or updates it by id according to
	 * isNewPayment. Any exception sets saveFailed and shows its message. Because
	 * setTransactionSuccessful is then skipped, endTransaction rolls the write back.
	 */
	protected final void savePayment() {
		
		saveFailed = false;
		DatabaseHelper dbHelper = new DatabaseHelper( this );
		dbHelper.open();
		try {
			ContentValues cv = new ContentValues();
			
			this.payment.toValues( cv );
			
			dbHelper.db.beginTransaction();
			if ( isNewPayment ) {
				dbHelper.db.insert( "payments", null, cv );
			} else {
				dbHelper.db.update( "payments", cv, "id_payment=?", new String[] { this.payment.id } );
			}
			dbHelper.db.setTransactionSuccessful();

		} catch ( Exception e ) {
			saveFailed = true;
			AppUtils.showError( e.getMessage() );
			
		} finally {
			dbHelper.db.endTransaction();
			dbHelper.close();
		}
	}
	
	/**
	 * When there are unsaved changes, offers Yes (save), No (discard) and Cancel. Cancel has no
	 * listener, so it only closes the dialog and the screen stays open.
	 */
	@Override
	public void onBackPressed() {
		if ( hasUnsavedChanges() ) {
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setMessage( "Сохранить платеж?" );
			builder.setCancelable( true );
			builder.setPositiveButton( "Да", new SaveClickListener( this ) );
			builder.setNeutralButton( "Нет", new DiscardClickListener( this ) );
			builder.setNegativeButton( "Отмена", null );
			
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			setResult( RESULT_CANCELED );
			finish();
		}
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.payment );
		
		customerId  = getIntent().getStringExtra( "id_customer" );
		addressId    = getIntent().getStringExtra( "id_address" );
		customerName = getIntent().getStringExtra( "customerName" );
		addressName   = getIntent().getStringExtra( "addressName" );
		paymentId   = getIntent().getStringExtra( "id_payment" );
		
		customerNameView = (TextView)findViewById( R.id.tvCustomerName );
		addressNameView   = (TextView)findViewById( R.id.tvAddressName );
		commentEdit     = (EditText)findViewById( R.id.edComment );
		paymentSumEdit  = (EditText)findViewById( R.id.edPaymentSum );
		paymentDateButton   = (Button)findViewById( R.id.btnPaymentDate );
		editCustomerButton  = (ImageButton)findViewById( R.id.ibEditCustomer );
		editAddressButton   = (ImageButton)findViewById( R.id.ibEditAddress );
		
		ImageButton selectAddresssButton = (ImageButton)findViewById( R.id.ibAddress );
		
		paymentDateButton.setOnClickListener( new DateClickListener2( this ) );
		editCustomerButton.setOnClickListener( new EditCustomerClickListener( this ) );
		editAddressButton.setOnClickListener( new EditAddressClickListener( this ) );
		selectAddresssButton.setOnClickListener( new AddressPickClickListener( this ) );

		payment = new PaymentRecord();
		
		// A missing id or the all-zero id means a new payment. It gets a fresh random UUID and the
		// ids passed in the intent.
		if ( paymentId == null || paymentId.equals( "00000000-0000-0000-0000-000000000000" ) ) {
			isNewPayment = true;
			payment.id = UUID.randomUUID().toString();
			payment.customerId = customerId;
			payment.addressId = addressId;
		} else {
			isNewPayment = false;
			DatabaseHelper dbHelper = new DatabaseHelper( this);
			dbHelper.open();
			try {
				
				Cursor c = dbHelper.db.query(
						"payments",
						new String[] { "*" },
						"id_payment=?",
						new String[] { paymentId },
						null, null, null
				);
				
				// If no row matches, the record keeps its defaults and the intent's ids and names
				// stay in use.
				if ( c.moveToFirst() ) {
					this.payment.load( c );
					customerId   = this.payment.customerId;
					addressId     = this.payment.addressId;
					customerName = this.payment.customerName;
					addressName   = this.payment.addressName;
				}
				
				c.close();
				
			} catch ( Exception e ) {
				e.printStackTrace();
				AppUtils.showError( e.getMessage() );
				setResult( RESULT_CANCELED );
				finish();
				return;
				
			} finally {
				dbHelper.close();
			}
		}
		
		refreshNameViews();
		
		if ( isNewPayment ) {
			this.payment.customerName = this.customerName;
			this.payment.addressName = this.addressName;
		}
		
		// Locale.US forces a dot separator, so 5 shows as "5.00", which Double.parseDouble in
		// hasUnsavedChanges reads back.
		paymentSumEdit.setText(String.format(Locale.US, "%2.2f", this.payment.sum));
		Calendar calendar = AppUtils.toCalendar(this.payment.date);
		paymentDateButton.setText(AppUtils.formatDate(calendar));
		commentEdit.setText( this.payment.comment );
		
		// A read-only record disables editing and hides the edit buttons. onCreateOptionsMenu also
		// hides Save and Cancel for it.
		paymentSumEdit.setFocusable( !this.payment.readOnly );
		paymentSumEdit.setEnabled( !this.payment.readOnly );
		paymentDateButton.setEnabled( !this.payment.readOnly );
		commentEdit.setFocusable( !this.payment.readOnly );
		commentEdit.setEnabled( this.payment.readOnly ? false : true );
		editCustomerButton.setVisibility( this.payment.readOnly ? View.GONE : View.VISIBLE );
		editAddressButton.setVisibility( this.payment.readOnly ? View.GONE : View.VISIBLE );
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		getMenuInflater().inflate( R.menu.payments_menu, menu );

		MenuItem itemSave = menu.findItem( R.id.itSaveRequest );
		if ( itemSave != null ) {
			itemSave.setVisible( !payment.readOnly );
		}

		MenuItem itemCancel = menu.findItem( R.id.itCancelRequest );
		if ( itemCancel != null ) {
			itemCancel.setVisible( !payment.readOnly  );
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {

		switch ( item.getItemId() ) {
		case R.id.itSaveRequest:
			// Called for its side effect of copying widget values into the record; its result is
			// ignored, so Save always writes.
			hasUnsavedChanges();
			savePayment();
			// On failure the activity stays open, so the user can retry after seeing the error.
			if ( saveFailed ) {
				break;
			}
			setResult( RESULT_OK );
			finish();
			break;
		case R.id.itCancelRequest:
			setResult( RESULT_CANCELED );
			finish();
			break;
		default:
			return super.onOptionsItemSelected( item );
		}

		return true;
	}
}
