/*
 * Payment record that maps to a database row and draws itself as a list row. readFromCursor fills
 * the fields from a query row and fillValues writes them back, with the request ids carried
 * between them as one semicolon-joined string. createHolder and bindHolder let a BaseAdapter draw
 * the row, switching between a collapsed and an expanded layout through the expanded flag. The
 * RecordInfo getters expose fields under other names: getPhone returns the payment id and getDate
 * the customer name.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;
import com.gartedex.aclient.classes.RecordInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PaymentItem2 implements ListItem, RecordInfo
{
	// заявки
	List requests = new ArrayList();	
	// данные для отображения	
	public String address = null;
	public String customerName = null;
	String paymentStatus = null;
	String message = null;
	/**
	 * Chooses between the collapsed layout in bindHolder (time and comment) and the expanded one
	 * (client, address, date); hideAddress only matters when expanded.
	 */
	boolean expanded = false;
	boolean hideAddress = false;
	public boolean isSelected = false;
	// поля бд
	public String idPayment = "00000000-0000-0000-0000-000000000000";
	public String idCustomer = "00000000-0000-0000-0000-000000000000";
	public String idAddress = "00000000-0000-0000-0000-000000000000";
	public double payment = 0;
	public String comment = "";
	public boolean isSent = false;
	/**
	 * A new item starts queued and not sent, which bindHolder shows as "(На отправку)".
	 */
	boolean toSend = true;
	// сериализованная дата платежа
	public String paymentDate = AppUtils.serializeDate(Calendar.getInstance());	
	// дата платежа в секундах
	long timeMillis = AppUtils.deserializeDate(paymentDate).getTimeInMillis() / 1000;

	// заполнить значения для записи в бд
	@Override
	public void fillValues(ContentValues values)
	{
		values.put("id_payment", idPayment);
		values.put("id_customer", idCustomer);
		values.put("id_address", idAddress);
		values.put("name", customerName);
		values.put("address", address);
		values.put("payment", payment);
		values.put("comment", comment);
		// Each request id is followed by a semicolon, so ["a", "b"] is stored as "a;b;".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < requests.size(); i++)
		{
			sb.append((String) requests.get(i));
			sb.append(";");
		}
		values.put("requests", sb.toString());
		values.put("is_send", isSent ? 1 : 0);
		values.put("to_send", toSend ? 1 : 0);
		values.put("payment_date", paymentDate);
	}

	// прочитать поля из курсора
	public void readFromCursor(Cursor c)
	{
		idPayment = c.getString(c.getColumnIndex("id_payment"));
		idCustomer = c.getString(c.getColumnIndex("id_customer"));
		idAddress = c.getString(c.getColumnIndex("id_address"));
		payment = c.getDouble(c.getColumnIndex("payment"));
		comment = c.getString(c.getColumnIndex("comment"));
		String reqs = c.getString(c.getColumnIndex("requests"));
		// split drops trailing empty strings, so "a;b;" becomes ["a", "b"], while an empty column
		// gives one empty entry; Arrays.asList returns a fixed-size list, so requests cannot grow
		// afterwards.
		requests = Arrays.asList(reqs.split(";"));
		isSent = c.getInt(c.getColumnIndex("is_send")) == 1;
		toSend = c.getInt(c.getColumnIndex("to_send")) == 1;
		paymentDate = c.getString(c.getColumnIndex("payment_date"));
		// Field initializers ran once at construction, so timeMillis must be recomputed here after
		// paymentDate changes; getId and bindHolder read it.
		timeMillis = AppUtils.deserializeDate(paymentDate).getTimeInMillis() / 1000;

		// дополнительные поля
		int colIndex = c.getColumnIndex("address");
		// These columns are optional; getColumnIndex returns -1 when a query lacks one, and the
		// field then keeps its previous value.
		if (colIndex > -1)
		{
			address = c.getString(colIndex);
		}
		colIndex = c.getColumnIndex("name");
		if (colIndex > -1)
		{
			customerName = c.getString(colIndex);
		}
		colIndex = c.getColumnIndex("pstatus");
		if (colIndex > -1)
		{
			paymentStatus = c.getString(colIndex);
		}
		colIndex = c.getColumnIndex("message");
		if (colIndex > -1)
		{
			message = c.getString(colIndex);
		}
	}	

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter)
	{
		return new PaymentItemHolder(adapter);
	}

	@Override
	public void bindHolder(ListItemHolder holder)
	{
		PaymentItemHolder requestHolder = (PaymentItemHolder) holder;

		AppPreferences p = AppPreferences.from(requestHolder.rootView.getContext());
		String waluta = p.getCurrencyLong();

		requestHolder.typeView.setText(DocumentLabels.getDocumentName(requestHolder.rootView.getContext(), "payment", true));
		// The amount always shows two decimals followed by the currency from preferences, e.g.
		// payment 1234.5 gives "1234.50 " plus the currency text.
		requestHolder.valueView.setText(String.format(Locale.US, "%2.2f " + waluta, payment));
		requestHolder.commentView.setText(comment);

		// Four cases: sent without a server status shows "(Отправлен)" in green, sent with a
		// status shows that text in orange, unsent but queued shows "(На отправку)", otherwise
		// "---".
		if (isSent)
		{
			if (TextUtils.isEmpty(paymentStatus))
			{
				requestHolder.statusView.setText("(Отправлен)");
				requestHolder.statusView.setTextColor(requestHolder.rootView.getResources().getColor(R.color.ab_green_icon));
				requestHolder.statusIcon.setImageResource(R.drawable.ic_ok);
			}
			else
			{
				requestHolder.statusView.setText(paymentStatus);
				requestHolder.statusView.setTextColor(requestHolder.rootView.getResources().getColor(R.color.ab_orange_icon));
				requestHolder.statusIcon.setImageResource(R.drawable.ic_custom_status);
			}
		}
		else
		{
			if (toSend)
			{
				requestHolder.statusView.setText("(На отправку)");
				requestHolder.statusView.setTextColor(requestHolder.rootView.getResources().getColor(R.color.ab_orange));
				requestHolder.statusIcon.setImageResource(R.drawable.ic_go_orange);
			}
			else
			{
				requestHolder.statusView.setText("---");
				requestHolder.statusView.setTextColor(requestHolder.rootView.getResources().getColor(R.color.ab_custom));
				requestHolder.statusIcon.setImageResource(R.drawable.ic_custom_status);
			}
		}

		// Collapsed rows overwrite the document label set above with the formatted time and show
		// the comment; expanded rows hide the comment and show client, address and date.
		if (!expanded)
		{
			requestHolder.clientView.setVisibility(View.GONE);
			requestHolder.addressView.setVisibility(View.GONE);
			requestHolder.typeView.setText(AppUtils.formatSeconds(timeMillis));
			requestHolder.typeIcon.setVisibility(View.GONE);
			requestHolder.dateView.setVisibility(View.GONE);
			requestHolder.commentView.setVisibility(View.VISIBLE);
		}
		else
		{
			requestHolder.clientView.setVisibility(View.VISIBLE);
			requestHolder.addressView.setVisibility(hideAddress ? View.GONE : View.VISIBLE);
			requestHolder.commentView.setVisibility(View.GONE);
			requestHolder.typeIcon.setVisibility(View.VISIBLE);
			requestHolder.dateView.setVisibility(View.VISIBLE);
			requestHolder.dateView.setText(AppUtils.formatSeconds(timeMillis));
			requestHolder.clientView.setText(customerName);
			requestHolder.addressView.setText(address);
			requestHolder.clientView.setSelected(true);
			requestHolder.addressView.setSelected(true);
		}
	}

	@Override
	public void release()
	{		
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.payment_item;
	}

	@Override
	public int getViewType()
	{
		return 6;
	}

	/**
	 * The status argument is ignored: any call queues the payment again with toSend true and
	 * isSent false.
	 */
	@Override
	public void setStatus(String status)
	{
		toSend = true;
		isSent = false;
	}

	@Override
	public boolean isSelectable()
	{
		return true;
	}

	/**
	 * Gives the payment a fresh random UUID and attaches the customer and address ids; it always
	 * returns true and keeps the date set at construction.
	 */
	public boolean initNew(String idCust, String idAdd)
	{
		idPayment = UUID.randomUUID().toString();
		idCustomer = idCust;
		idAddress = idAdd;
		return true;
	}

	@Override
	public long getId()
	{
		// The id is the payment time in whole seconds, not a database key.
		return timeMillis;
	}

	@Override
	public String getName()
	{
		return "payment";
	}

	@Override
	public String getPhone()
	{
		// RequestPageListener passes this payment id, with getName()'s "payment", to editDocument.
		return idPayment;
	}

	@Override
	public String getAddress()
	{
		return address;
	}

	@Override
	public String getMessage()
	{
		return message;
	}

	@Override
	public String getStatus()
	{
		// isSent wins over toSend; with both false the label is "(В работе)".
		return isSent ? "(Отправлен)" : toSend ? "(На отправку)" : "(В работе)";
	}

	@Override
	public String getDate()
	{
		return customerName;
	}

	@Override
	public String getYear()
	{
		return null;
	}

	@Override
	public String getCode()
	{
		return paymentDate;
	}
}
