package com.gartedex.aclient.documents.dt_sheet;

import com.crashlytics.android.Crashlytics;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.EmployeesSheetItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.ReportCell;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.TableColumn;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Daily time sheet (dt_sheet): one row per employee with the begin of the shift, the hours worked,
 * the calculation type and the shift type, stored in dt_sheet_data.
 */
public class DailyTimeSheetActivity extends BaseDocumentActivity {

	final ArrayList<ListItem> items = new ArrayList<ListItem>();
	EmployeesSheetItem selectedItem;
	int selectedPosition = -1;
	boolean useOldDatePicker = false;
	boolean changed = false;
	ListView listView;

	/** calculation_types */
	final ArrayList<TimeSheetItem> calcTypes = new ArrayList<TimeSheetItem>();
	/** shift_types */
	final ArrayList<TimeSheetEntry> shiftTypes = new ArrayList<TimeSheetEntry>();

	TableColumn nameColumn, beginColumn, hoursColumn, calcColumn, shiftColumn;

	@Override
	protected void setupContent() {
		tableName = "dt_sheet";
		idColumn = "id_record";
		dateColumn = "record_datetime";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dt_sheet_view);
		useOldDatePicker = oldDatePicker;

		listView = (ListView) findViewById(R.id.lvSelected);
		View addButton = findViewById(R.id.btnAddItem);

		nameColumn = new TableColumn(this, "Сотрудник", 140, "name", "string");
		beginColumn = new TableColumn(this, "Начало", 100, "begin_date", "string");
		hoursColumn = new TableColumn(this, "Часы", 60, "time", "float");
		calcColumn = new TableColumn(this, "Расчет", 90, "id_calc", "string");
		shiftColumn = new TableColumn(this, "Смена", 90, "id_shift", "string");
		ViewGroup header = (ViewGroup) findViewById(R.id.llHeader);
		for (TableColumn column : new TableColumn[]{nameColumn, beginColumn, hoursColumn, calcColumn, shiftColumn})
			column.addHeaderCell(header);

		if (documentId == null || emptyDocumentId.equals(documentId)) {
			unusedFlag = true;
			if (!createDocument()) {
				finish();
				return;
			}
		} else {
			loadHeader();
		}
		loadTypes();
		loadItems();

		if (readOnly)
			addButton.setVisibility(View.GONE);
		else
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(DailyTimeSheetActivity.this, EmployeesListActivity.class), 1);
				}
			});

		AppUtils.log((unusedFlag ? "Новый табель: " : "Редактирование табеля: ") + customerName + " " + addressName);
	}

	private void loadHeader() {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.query(tableName, new String[]{"*"}, idColumn + "=?", new String[]{documentId}, null, null, null);
				if (c.moveToFirst()) {
					customerId = c.getString(c.getColumnIndex("id_customer"));
					addressId = c.getString(c.getColumnIndex("id_address"));
					customerName = c.getString(c.getColumnIndex("name"));
					addressName = c.getString(c.getColumnIndex("address"));
					String currentStatus = c.getString(c.getColumnIndex("status"));
					for (String status : DocumentLabels.statusSuffixes) {
						readOnly = !status.equals(currentStatus);
						if (!readOnly)
							break;
					}
				}
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	private void loadTypes() {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.query("calculation_types", new String[]{"_id", "label"}, null, null, null, null, "default_value DESC, label");
				while (c.moveToNext()) {
					TimeSheetItem type = new TimeSheetItem(this);
					type.code = c.getString(0);
					type.label = c.getString(1);
					calcTypes.add(type);
				}
				c.close();
				c = db.database.query("shift_types", new String[]{"_id", "label"}, null, null, null, null, "default_value DESC, label");
				while (c.moveToNext()) {
					TimeSheetEntry type = new TimeSheetEntry(this);
					type.code = c.getString(0);
					type.label = c.getString(1);
					shiftTypes.add(type);
				}
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	/**
	 * A stored sheet shows its rows; a new one starts with the customer's employees
	 * (client_employees).
	 */
	private void loadItems() {
		items.clear();
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c;
				if (!unusedFlag) {
					c = db.database.rawQuery("SELECT dt_sheet_data.id_employee AS id_employee, employees.label AS name, dt_sheet_data.time AS time, "
							+ "dt_sheet_data.begin_date AS begin_date, dt_sheet_data.id_calc AS id_calc, dt_sheet_data.id_shift AS id_shift "
							+ "FROM dt_sheet_data LEFT JOIN employees ON employees._id=dt_sheet_data.id_employee "
							+ "WHERE dt_sheet_data.id_record=? ORDER BY employees.label", new String[]{documentId});
					while (c.moveToNext()) {
						addItem(c.getString(0), c.getString(1), AppUtils.parseDate(c.getString(3)), c.getString(2), c.getString(4), c.getString(5), true);
					}
				} else {
					c = db.database.rawQuery("SELECT employees._id, employees.label FROM client_employees "
							+ "JOIN employees ON employees._id=client_employees.id_employee WHERE client_employees.id_customer=? ORDER BY employees.label",
							new String[]{customerId == null ? "" : customerId});
					while (c.moveToNext()) {
						addItem(c.getString(0), c.getString(1), null, null, null, null, false);
					}
				}
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		listView.setAdapter(new ItemListAdapter(this, items));
	}

	/**
	 * A row with the given values; a new row begins today at 8:00, lasts 8 hours and takes the
	 * default calculation and shift types (listed first).
	 */
	private void addItem(String employeeId, String name, Calendar begin, String time, String calcId, String shiftId, boolean stored) {
		EmployeesSheetItem item = new EmployeesSheetItem(this);
		item.employeeId = employeeId;
		item.name = name;
		item.customerId = customerId;
		if (begin == null) {
			begin = Calendar.getInstance();
			begin.set(Calendar.HOUR_OF_DAY, 8);
			begin.set(Calendar.MINUTE, 0);
		}
		item.beginDate = begin;
		item.time = TextUtils.isEmpty(time) ? "08:00" : time;
		item.calcId = calcId != null ? calcId : (calcTypes.isEmpty() ? null : calcTypes.get(0).code);
		item.shiftId = shiftId != null ? shiftId : (shiftTypes.isEmpty() ? null : shiftTypes.get(0).code);
		updateEndDate(item);
		item.sheetId = items.size();

		String hours = String.format(Locale.US, "%2.2f", toHours(item.time));
		item.cells.add(newCell(nameColumn, name, 1, new SheetCellClickListener(this, "name")));
		item.cells.add(newCell(beginColumn, AppUtils.formatDate(item.beginDate, "dd.MM HH:mm"), 2, new BeginColumnClickListener(this)));
		ReportCell hoursCell = newCell(hoursColumn, hours, 3, new SheetCellClickListener(this, "time"));
		hoursCell.numeric = true;
		hoursCell.originalText = stored ? hours : null;
		item.cells.add(hoursCell);
		item.cells.add(newCell(calcColumn, labelOf(calcTypes, item.calcId), 4, new SheetCellClickListener(this, "id_calc")));
		item.cells.add(newCell(shiftColumn, labelOf(shiftTypes, item.shiftId), 5, new SheetCellClickListener(this, "id_shift")));
		items.add(item);
	}

	private ReportCell newCell(TableColumn column, String text, int viewId, View.OnClickListener listener) {
		ReportCell cell = new ReportCell(text, column.field, column.width, viewId);
		cell.column = column;
		cell.viewId = viewId;
		cell.clickListener = readOnly ? null : listener;
		return cell;
	}

	private static String labelOf(ArrayList<?> types, String code) {
		for (Object type : types) {
			String typeCode = type instanceof TimeSheetItem ? ((TimeSheetItem) type).code : ((TimeSheetEntry) type).code;
			if (typeCode != null && typeCode.equals(code))
				return type.toString();
		}
		return "";
	}

	/** "HH:mm" as hours, e.g. "07:30" is 7.5; anything else is 0. */
	static double toHours(String time) {
		try {
			String[] parts = time.split(":");
			return Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60.0;
		} catch (Exception e) {
			return 0;
		}
	}

	private static void updateEndDate(EmployeesSheetItem item) {
		item.endDate = (Calendar) item.beginDate.clone();
		item.endDate.add(Calendar.MINUTE, (int) Math.round(toHours(item.time) * 60));
	}

	/** The begin picked for the selected row. */
	void setBeginDate(Calendar date) {
		if (selectedItem == null) return;
		selectedItem.beginDate = date;
		updateEndDate(selectedItem);
		selectedItem.setCellValue("begin_date", AppUtils.formatDate(date, "dd.MM HH:mm"));
		changed = true;
		selectedItem.release();
	}

	/** Edits the tapped cell of the selected row. */
	final void editCell(final String key) {
		final EmployeesSheetItem item = selectedItem;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(item.name);
		if ("name".equals(key)) {
			builder.setMessage("Удалить сотрудника из табеля?");
			builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					items.remove(item);
					for (int i = 0; i < items.size(); i++)
						((EmployeesSheetItem) items.get(i)).sheetId = i;
					changed = true;
					listView.setAdapter(new ItemListAdapter(DailyTimeSheetActivity.this, items));
				}
			});
			builder.setNegativeButton("Нет", null);
		} else if ("time".equals(key)) {
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			input.setText(String.format(Locale.US, "%2.2f", toHours(item.time)));
			input.selectAll();
			builder.setMessage("Введите количество часов");
			builder.setView(input);
			builder.setPositiveButton("Ок", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						double hours = Double.parseDouble(input.getText().toString().replace(',', '.'));
						if (hours < 0 || hours > 24) throw new NumberFormatException();
						int minutes = (int) Math.round(hours * 60);
						item.time = String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
						updateEndDate(item);
						item.setCellValue("time", String.format(Locale.US, "%2.2f", hours));
						changed = true;
						item.release();
					} catch (Exception e) {
						Toast.makeText(DailyTimeSheetActivity.this, "Неверно введено значение!", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setNegativeButton("Отмена", null);
		} else {
			final ArrayList<?> types = "id_calc".equals(key) ? calcTypes : shiftTypes;
			String[] labels = new String[types.size()];
			for (int i = 0; i < labels.length; i++)
				labels[i] = types.get(i).toString();
			builder.setItems(labels, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Object type = types.get(which);
					if (type instanceof TimeSheetItem)
						item.calcId = ((TimeSheetItem) type).code;
					else
						item.shiftId = ((TimeSheetEntry) type).code;
					item.setCellValue(key, type.toString());
					changed = true;
					item.release();
				}
			});
		}
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			String employeeId = data.getStringExtra("id_employee");
			boolean present = false;
			for (ListItem li : items)
				present |= employeeId.equals(((EmployeesSheetItem) li).employeeId);
			if (present) {
				Toast.makeText(this, "Сотрудник уже есть в табеле", Toast.LENGTH_SHORT).show();
			} else {
				addItem(employeeId, data.getStringExtra("name"), null, null, null, null, false);
				changed = true;
				listView.setAdapter(new ItemListAdapter(this, items));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Discards: a sheet made on this screen is deleted again, a stored one keeps its rows. */
	@Override
	protected void saveDocument() {
		if (!unusedFlag)
			return;
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				db.database.delete(tableName, idColumn + "=?", new String[]{documentId});
				db.commitTransaction();
				AppUtils.showMessage("Изменения отменены");
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	@Override
	protected boolean saveTask() {
		super.saveTask();
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("name", customerName);
				cv.put("address", addressName);
				db.database.update(tableName, cv, idColumn + "=?", new String[]{documentId});
				db.database.delete("dt_sheet_data", "id_record=?", new String[]{documentId});
				for (ListItem item : items) {
					ContentValues values = new ContentValues();
					item.fillValues(values);
					values.put("id_record", documentId);
					db.database.insertOrThrow("dt_sheet_data", null, values);
				}
				db.commitTransaction();
				AppUtils.showMessage("Изменения сохранены");
				return true;
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (!changed) {
			saveAndFinish();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Сохранить изменения в документе?");
		builder.setCancelable(true);
		builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reloadDocument();
			}
		});
		builder.setNeutralButton("Нет", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveAndFinish();
			}
		});
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.remains_menu, menu);
		MenuItem saveItem = menu.findItem(R.id.itSaveRequest);
		if (saveItem != null)
			saveItem.setVisible(!readOnly);
		MenuItem cancelItem = menu.findItem(R.id.itCancelRequest);
		if (cancelItem != null)
			cancelItem.setVisible(!readOnly);
		MenuItem refreshLocationItem = menu.findItem(R.id.itRefreshLocation);
		if (refreshLocationItem != null)
			refreshLocationItem.setVisible(!readOnly);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itSaveRequest: reloadDocument(); return true;
		case R.id.itCancelRequest: saveAndFinish(); return true;
		case R.id.itRefreshLocation: updateLocation(); return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
