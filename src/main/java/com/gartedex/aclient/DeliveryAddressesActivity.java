/*
 * Shows one customer's delivery addresses and lets the user edit one in a dialog that offers place
 * suggestions. loadAddresses reads the addresses for customerId, joined with any locally edited
 * copy, and hands them to the list. editAddress builds the edit dialog and leaves saving to a
 * listener, and saveAddress writes the edit as a row keyed by address and customer. Both database
 * methods lock on DatabaseHelper.class, open a new helper and close it in finally, so each call
 * stands alone. The GoogleApiClient is built and connected in onCreate, feeds the suggestion
 * adapter, and is disconnected in onDestroy.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.gartedex.aclient.classes.ItemListAdapter;
import support.maps.geo.util.GeoOffsetCalculator;

import java.util.ArrayList;
import java.util.List;

public class DeliveryAddressesActivity extends AbstractActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in onCreate with the Places geo data API and passed to each autocomplete adapter;
     * connect is asynchronous, so a dialog may be opened before the client is connected.
     */
    protected GoogleApiClient googleApiClient;

    /**
     * Read from the id_customer intent extra; it is the bind value of every query here and is
     * written into new rows.
     */
    String customerId;

    ListView addressList;

    /**
     * Each call replaces the list adapter with a fresh list read from the database in position
     * order.
     */
    private void loadAddresses() {
        final List<DeliveryAddress> addresses = new ArrayList<DeliveryAddress>();
        final BaseDatabase db = new DatabaseHelper(this);
        // Same lock as saveAddress, so a load never reads while a save is writing through another
        // helper.
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                // The LEFT JOIN keeps every address even when it has no edited row, and then the
                // data_* columns come back null. The join matches on both id_address and
                // id_customer, the same key saveAddress writes. A null customerId makes the bind
                // throw, which lands in the catch and leaves the list empty.
                final Cursor cursor = db.database.rawQuery("SELECT " +
                        "delivery_address.id_address AS id_address, " +
                        "delivery_address.name AS name, " +
                        "delivery_address.address AS address," +
                        "delivery_address.sector AS sector, " +
                        "delivery_address.position AS position, " +
                        "delivery_address_data.name AS data_name, " +
                        "delivery_address_data.address AS data_address, " +
                        "delivery_address_data.sector AS data_sector " +
                        "FROM delivery_address " +
                        "LEFT JOIN delivery_address_data " +
                        "ON delivery_address_data.id_address = delivery_address.id_address " +
                        "AND delivery_address_data.id_customer = delivery_address.id_customer " +
                        "WHERE delivery_address.id_customer=? " +
                        "ORDER BY delivery_address.position", new String[]{customerId});
                while (cursor.moveToNext()) {
                    DeliveryAddress da = new DeliveryAddress(this);
                    da.readCursor(cursor);
                    addresses.add(da);
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        addressList.setAdapter(new ItemListAdapter(this, addresses));
    }

    /**
     * Fills the three fields from da. The save listener gets the same views, da and the dialog, so
     * reading the fields and closing the dialog happen there.
     */
    void editAddress(final DeliveryAddress da) {
        final View view = LayoutInflater.from(this).inflate(R.layout.delivery_address_edit, null);
        final EditText edName = (EditText) view.findViewById(R.id.edName);
        final AutoCompleteTextView edAddress = (AutoCompleteTextView) view.findViewById(R.id.edAddress);
        final EditText edSector = (EditText) view.findViewById(R.id.edSector);
        edName.setText(da.name);
        edAddress.setText(da.address);
        edSector.setText(da.sector);

        final AutocompleteFilter filter = new AutocompleteFilter.Builder()
                .setTypeFilter(2).build();

        final double lat = ((AClientApp) getApplication()).latitude;
        final double lon = ((AClientApp) getApplication()).longitude;
        // Bias suggestions to a square around the known location
        LatLngBounds llb = null;
        // If either coordinate is exactly 0.0, no bounds are built and the adapter gets null.
        if (lat != 0.0 && lon != 0.0) {
            final LatLng ll = new LatLng(lat, lon);
            final double radiusInMeters = 50000.0;
            // Moving r·√2 (about 70,711 m) on the 225 and 45 bearings puts the corners 50 km off
            // on each axis, which gives a square 100 km wide centred on the location.
            final LatLng sw = GeoOffsetCalculator.offset(ll, radiusInMeters * Math.sqrt(2.0), 225.0);
            final LatLng ne = GeoOffsetCalculator.offset(ll, radiusInMeters * Math.sqrt(2.0), 45.0);
            llb = new LatLngBounds(sw, ne);
        }
        final PlacesAutocompleteAdapter placesAutocompleteAdapter = new PlacesAutocompleteAdapter(this, googleApiClient,
                llb, filter);
        edAddress.setAdapter(placesAutocompleteAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.AB_Dialog));
        builder.setTitle("Редактирование");
        builder.setView(view);
        builder.setPositiveButton("Сохранить", null);
        builder.setNegativeButton("Отмена", null);
        // getButton returns null until the dialog is shown, so the listener is attached after
        // show(). Replacing the button's own click handler stops the dialog from closing by itself
        // when the positive button is pressed.
        final AlertDialog dialog = builder.show();
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new DeliveryAddressSaveListener(this, edName, edAddress, edSector,
                da, dialog));
    }

    /**
     * Inserts or updates the edited copy keyed by address id and customer id; the delivery_address
     * row itself is never changed.
     */
    final void saveAddress(DeliveryAddress da) {
        final BaseDatabase db = new DatabaseHelper(this);
        boolean saved = false;
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                db.beginTransaction();
                final ContentValues cv = new ContentValues();
                cv.put("name", da.name);
                cv.put("address", da.address);
                cv.put("sector", da.sector);
                // Every save marks the row as not sent, including a save that only updates.
                cv.put("is_send", 0);
                final Cursor cursor = db.database.query("delivery_address_data", new String[]{"id_address"},
                        "id_address=? AND id_customer=?", new String[]{da.addressId, customerId},
                        null, null, null);
                // An existing row keeps its ids and position; only a new row gets them, with
                // position copied from da.
                if (cursor.moveToFirst()) {
                    db.database.update("delivery_address_data", cv, "id_address=? AND id_customer=?",
                            new String[]{da.addressId, customerId});
                } else {
                    cv.put("id_address", da.addressId);
                    cv.put("id_customer", customerId);
                    cv.put("position", da.position);
                    db.database.insert("delivery_address_data", null, cv);
                }
                cursor.close();
                db.commitTransaction();
                saved = true;
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                Toast.makeText(this, "Не удалось сохранить адрес", Toast.LENGTH_LONG).show();
            } finally {
                // Runs on success and failure alike; the commit step is reached only after both
                // the lookup and the write succeeded.
                db.endTransaction();
                db.close();
            }
        }
        if (!saved) {
            // Show the stored values again rather than the unsaved edit.
            loadAddresses();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_addresses);

        // The client must exist before the item click listener can lead to editAddress, which
        // reads googleApiClient.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Places.GEO_DATA_API)
                .build();

        final Intent data = getIntent();
        customerId = data.getStringExtra("id_customer");
        addressList = (ListView) findViewById(R.id.deliveryAddressList);
        addressList.setOnItemClickListener(new DeliveryAddressItemClickListener(this));
        // The connection is started before the first load, but the list does not wait for it.
        googleApiClient.connect();
        loadAddresses();
    }

    @Override
    public void onBackPressed() {
        setResult(101);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getActionBar() != null) {
            getActionBar().setTitle("Объекты доставки");
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Disconnects only a client that is connected or still connecting.
        if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(101);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the error code; nothing here reconnects the client.
        Log.e("DeliveryAddressActivity", "onConnectionFailed getErrorCode = "
                + connectionResult.getErrorCode());
    }
}
