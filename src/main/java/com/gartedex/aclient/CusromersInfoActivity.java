/*
 * Shows one customer's parameters as a screen of typed input views and stores the user's changes
 * as pending edit records in the local database. onCreate reads the intent, optionally loads an
 * existing edit record through loadEditedCustomer, builds the name header, picks a SQL query and
 * calls loadParams. loadParams turns each parameter row into a view and records the view id for
 * each parameter in two maps. saveParams later uses those maps to read the views back and write
 * only changed values. The flags isNew, isEdited and readOnly decide which views are editable,
 * which menu action is offered and what the back key does.
 */
package com.gartedex.aclient;

import com.crashlytics.android.Crashlytics;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.external.CustomClasses.ImagePickUpUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CusromersInfoActivity extends AbstractActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Connected in onCreate and disconnected in onDestroy; loadParams passes it to every TEXT
	 * field it creates.
	 */
	protected GoogleApiClient apiClient;

	/**
	 * Set from the intent; loadEditedCustomer may replace it, and onCreate replaces it with a
	 * fresh UUID for a new customer that has no edit record yet.
	 */
	String customerId;
	String customerName;
	/**
	 * Id of an edit record in edited_customers; when non-null the screen edits that record rather
	 * than creating a new one on save.
	 */
	String documentId;
	/**
	 * SQL with two placeholders, chosen once in onCreate and shared by loadParams and saveParams
	 * so both walk the same rows in the same order.
	 */
	String paramsQuery;
	/**
	 * Parameter whose pending edited value is not shown in place of the stored value; it still
	 * counts as having an edit.
	 */
	String skipParamId = null;
	/**
	 * Parameter whose view receives the copied file name in onActivityResult; it must be set
	 * before the picker result arrives.
	 */
	String pendingFileParamId;
	LinearLayout paramsLayout;
	boolean isNew = false;
	boolean isEdited = false;
	boolean readOnly = false;
	String mediaFolder;
	/**
	 * Parameter group shown: only rows whose flag column equals this value get a view; 1 also
	 * marks the record as action 2 when saved.
	 */
	int flag = 0;
	/**
	 * Parameter id to view id, filled by loadParams; saveParams and onActivityResult use it to
	 * find a parameter's view again.
	 */
	HashMap<String, Integer> viewIdsByParam = new HashMap<>();
	/**
	 * Reverse of viewIdsByParam, from view id back to parameter id.
	 */
	SparseArray<String> paramsById = new SparseArray<>();
	TextView nameView;

	private View.OnClickListener valueClickListener = new FieldClickListener(
			this);

	private DataCallback buttonListener = new FileActionCallback(this);

	/**
	 * True only if every bit of mask is set in flag; for example flag 3 with mask 2 gives true,
	 * flag 1 with mask 2 gives false, and mask 0 always gives true.
	 */
	public static boolean hasFlag(int flag, int mask) {
		return (flag & mask) == mask;
	}

	final void validateAndSave() {
		// A non-empty name is required only for a new customer; existing customers go straight to
		// CustomerValidationCallback through runTask.
		if (isNew && (TextUtils.isEmpty(nameView.getText().toString()))) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(AppUtils.getArrayString(this,
					R.array.enterClientName));
			alert.setNegativeButton("Ок", null);
			alert.show();

		} else {
			runTask(new CustomerValidationCallback(this));
		}
	}

	final void loadParams() {
		// Clears old views and both maps first so the method can be called again, as the edit menu
		// action does, without leaving duplicate views or stale ids.
		paramsLayout.removeAllViews();
		viewIdsByParam.clear();
		paramsById.clear();
		BaseDatabase baseOpenHelper = new DatabaseHelper(this);
		// Each shown parameter adds 300, so the first gets id 400 and the second 700.
		int viewId = 100;
		int paramsQty = 0;

		// All database work in this class holds the DatabaseHelper class lock, so it never
		// overlaps with other code that locks on the same class.
		synchronized (DatabaseHelper.class) {
			try {
				baseOpenHelper.openDefault();
				String clientNameLabel = AppUtils.getArrayString(this,
						R.array.clientName);
				// With an edit record the name was already set by loadEditedCustomer, so only a
				// customer without one reads the name from the customers table.
				if (documentId != null) {
					// A new customer's nameView is an EditText, so it gets the plain name with no
					// label or bold markup.
					if (isNew) {
						nameView.setText(customerName);
					} else {
						nameView.setText(Html.fromHtml(clientNameLabel + ": <b>"
								+ customerName + "</b>"));
					}
				} else if (!isNew) {
					Cursor namesCursor = baseOpenHelper.database.query(
							"customers", new String[] { "name" },
							"id_customer=?", new String[] { customerId }, null,
							null, null);
					if (namesCursor.moveToFirst()) {
						customerName = namesCursor.getString(namesCursor
								.getColumnIndex("name"));

						nameView.setText(Html.fromHtml(clientNameLabel + ": <b>"
								+ customerName + "</b>"));

					}
					namesCursor.close();

				}
				// First argument always fills the customers_params_data customer id; the second is
				// the edit record id, or again the customer id when the query matches pending
				// edits by customer.
				String[] args = null;
				if (documentId != null) {
					args = new String[] { customerId, documentId };
				} else {
					args = new String[] { customerId, customerId };
				}
				Cursor cur = baseOpenHelper.database.rawQuery(paramsQuery, args);
				while (cur.moveToNext()) {
					ParamItem paramItem = new ParamItem();
					paramItem.paramId = cur
							.getString(cur.getColumnIndex("id_param"));
					// Null label, type, default_value and control_params become empty strings, so
					// later comparisons and HTML parsing never see null; value itself may stay
					// null.
					paramItem.label = (!cur.isNull(cur.getColumnIndex("label"))) ? cur
							.getString(cur.getColumnIndex("label")) : "";
					paramItem.type = (!cur.isNull(cur.getColumnIndex("type"))) ? cur
							.getString(cur.getColumnIndex("type")) : "";
					paramItem.defaultValue = (!cur.isNull(cur
							.getColumnIndex("default_value"))) ? cur
							.getString(cur.getColumnIndex("default_value"))
							: "";
					paramItem.controlParams = (!cur.isNull(cur
							.getColumnIndex("control_params"))) ? cur
							.getString(cur.getColumnIndex("control_params"))
							: "";
					paramItem.value = cur.getString(cur.getColumnIndex("value"));

					int flag2 = cur.getInt(cur.getColumnIndex("edited"));
					int flag3 = cur.getInt(cur.getColumnIndex("flag"));
					// Bit 1 of the edited column lets the parameter be edited in edit mode; bit 2
					// marks it as required.
					boolean editable = hasFlag(flag2, 1);

					paramItem.required = hasFlag(flag2, 2) ? 1 : 0;

					// Rows of another group are read but get no view and no id, so saveParams also
					// skips them.
					if (flag == flag3) {
						paramsQty++;
						viewId += 300;

						int dataValueIdx = cur.getColumnIndex("data_value");
						// markedEdit: value comes from a pending edit; markedInput: an edit exists for this param
						boolean markedEdit = false;
						boolean markedInput = false;

						// A non-null data_value means a pending edit exists; its value replaces
						// the stored one unless this parameter is skipParamId.
						if ((dataValueIdx > -1)
								&& (!cur.isNull(dataValueIdx))) {
							if (!paramItem.paramId.equals(skipParamId)) {
								paramItem.value = cur.getString(dataValueIdx);
								markedEdit = true;
							}
							markedInput = true;
						}
						// Editable when the customer is new, or when edit mode is on and the
						// parameter has bit 1; for example edited 1 with isEdited false gives a
						// read-only view.
						boolean enabled = (editable && isEdited) || isNew;
						// Pending-edit marks only apply when viewing a customer outside a document
						// and the field is read-only; in all other cases the view shows the value
						// plainly.
						if ((documentId != null) || enabled) {
							markedEdit = false;
							markedInput = false;
						}
						viewIdsByParam.put(paramItem.paramId, viewId);
						paramsById.put(viewId, paramItem.paramId);
						if ("TEXT".equals(paramItem.type)) {
							TextView textView = ExchangeHelper.createAddressField(paramsLayout,
									this, viewId, !enabled, paramItem,
									new ArrayList(), apiClient);
							textView.setSingleLine(false);
							if (!enabled) {
								// Bold italic shows that the text comes from a pending edit rather
								// than the stored value.
								if (markedEdit) {
									textView.setTypeface(null, Typeface.BOLD_ITALIC);
								}
								if (markedInput) {
									// Read-only fields with a pending edit respond to taps through
									// FieldClickListener.
									textView.setOnClickListener(valueClickListener);
								}
							}

							// Values are rendered as HTML, which is why saveParams turns line
							// breaks into br tags before saving TEXT values.
							textView.setText(Html
									.fromHtml((paramItem.value != null) ? paramItem.value
											: paramItem.defaultValue));

							textView.setFocusable(enabled);
							// A field with a pending edit stays enabled so it can still take the
							// click listener, and is greyed by colour instead.
							if (markedInput) {
								textView.setTextColor(0xFF999999);
							} else {
								textView.setEnabled(enabled);
							}
						} else if ("FIXEDTEXT".equals(paramItem.type)) {
							ExchangeHelper.createCaption(paramsLayout,
									this, paramItem);

						} else if ("LINKTEXT".equals(paramItem.type)) {
							TextView textView = ExchangeHelper.createContactView(paramsLayout,
									this, viewId, !enabled, paramItem);

							if (!enabled) {
								if (markedEdit) {
									textView.setTypeface(null,
											Typeface.BOLD_ITALIC);
								}
								if (markedInput) {
									textView.setOnClickListener(valueClickListener);
								}

							}

							if (markedInput) {
								textView.setTextColor(0xFF999999);
							} else {
								textView.setEnabled(enabled);
							}
						} else if ("NUMBER".equals(paramItem.type)) {
							TextView valueView = ExchangeHelper.createNumberView(paramsLayout,
									this, viewId, !enabled, paramItem);
							if (!enabled) {
								if (markedEdit) {
									valueView.setTypeface(null,
											Typeface.BOLD_ITALIC);
								}
								if (markedInput) {
									valueView.setOnClickListener(valueClickListener);
								}
							}
							if (markedInput) {
								valueView.setTextColor(0xFF999999);
							} else {
								valueView.setEnabled(enabled);
							}

						} else if ("RADIOGROUP".equals(paramItem.type)) {
							// The returned view is cast to TextView for colouring and clicks, so
							// createRadioGroup must return a TextView subclass.
							View group = ExchangeHelper.createRadioGroup(paramsLayout, this, viewId, !enabled, paramItem);
							if (!enabled) {
								if (markedInput) {
									((TextView)group).setTextColor(0xFF999999);
								} else {
									((TextView)group).setEnabled(enabled);
								}
								if (markedEdit) {
									((TextView)group).setTypeface(null,Typeface.BOLD_ITALIC);
								}
								if (markedInput) {
									((TextView)group).setOnClickListener(valueClickListener);
								}
							}
						} else if ("DATE".equals(paramItem.type)) {
							TextView dateView = ExchangeHelper.createDateView(
									paramsLayout, this, viewId, !enabled,
									paramItem);

							if (markedInput) {
								dateView.setTextColor(0xFF999999);
							} else {
								dateView.setEnabled(enabled);
							}

							// Read-only date fields are always greyed, whatever their pending-edit
							// state.
							if (!enabled) {
								dateView.setTextColor(0xFF999999);
								if (markedEdit) {
									dateView.setTypeface(null,
											Typeface.BOLD_ITALIC);
								}

								if (markedInput) {
									dateView.setOnClickListener(valueClickListener);
								}
							}

						} else if ("TIME".equals(paramItem.type)) {
							TextView timeView = ExchangeHelper.createTimeView(paramsLayout,
									this, viewId, !enabled, paramItem);

							if (markedInput) {
								timeView.setTextColor(0xFF999999);
							} else {
								timeView.setEnabled(enabled);
							}

							if (!enabled) {
								// As with dates, read-only time fields are always greyed.
								timeView.setTextColor(0xFF999999);
								if (markedEdit) {
									timeView.setTypeface(null,
											Typeface.BOLD_ITALIC);
								}

								if (markedInput) {
									timeView.setOnClickListener(valueClickListener);
								}
							}

						} else if ("WEEK_DAY".equals(paramItem.type)) {

							TextView weekDayView = ExchangeHelper.createMultiSelectView(
									paramsLayout, this, viewId, !enabled,
									paramItem);
							if (markedInput) {
								weekDayView.setTextColor(0xFF999999);
							} else {
								weekDayView.setEnabled(enabled);
							}
							if (!enabled) {
								if (markedEdit) {
									weekDayView.setTypeface(null,
											Typeface.BOLD_ITALIC);
								}
								if (markedInput) {
									weekDayView.setOnClickListener(valueClickListener);
								}
							}

						} else if ("CHECKBOX".equals(paramItem.type)) {
							CheckBox checkBox = ExchangeHelper.createCheckBox(paramsLayout,
									this, viewId, !enabled, paramItem);
							if (markedInput) {
								checkBox.setTextColor(0xFF999999);
							} else {
								checkBox.setEnabled(enabled);
							}
							if (!enabled) {
								if (markedEdit) {
									checkBox.setTypeface(null,
											Typeface.BOLD_ITALIC);
								}

								if (markedInput) {
									checkBox.setOnClickListener(valueClickListener);
								}
							}

						} else if ("BUTTON".equals(paramItem.type)) {
							ExchangeHelper.createButton(paramsLayout, this, viewId, !enabled,
									paramItem, buttonListener);
						} else if ("LIST".equals(paramItem.type)) {
							// Options for the dropdown come from the parameter's control_params
							// string; a LIST field gets only the bold italic mark, never the grey
							// colour or click listener.
							List params = ExchangeHelper.loadCustomParams(this,
									paramItem.controlParams);
							TextView view = ExchangeHelper.createDropdownField(paramsLayout,
									this, viewId, !enabled, paramItem, params);
							if (!enabled) {
								if (markedEdit) {
									view.setTypeface(null, Typeface.BOLD_ITALIC);
								}
							}
						}
					}
				}
				cur.close();

			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				baseOpenHelper.close();
			}
		}
		// If no parameter of the current group was shown, or the query failed before any was, the
		// activity warns and closes itself, even when called from onCreate.
		if (paramsQty == 0) {
			Toast.makeText(
					this,
					"Данных параметров контрагента не существует! Произведите обмен!",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Loads the edit record named by documentId and sets customerId, customerName, isNew, flag and
	 * readOnly from it; nothing changes if no row matches.
	 */
	private void loadEditedCustomer() {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor cur = db.database.query("edited_customers",
						new String[] { "*" }, "id_record=?",
						new String[] { documentId }, null, null, null);
				if (cur.moveToFirst()) {
					customerId = cur.getString(cur.getColumnIndex("id_customer"));
					customerName = cur.getString(cur.getColumnIndex("name"));
					int record_action = cur.getInt(cur.getColumnIndex("record_action"));
					// record_action 1 means the record adds a customer and any value above 1
					// selects parameter group 1; saveParams writes the same codes back.
					isNew = (record_action == 1);
					flag = (record_action > 1) ? 1 : 0;

					String status = cur.getString(cur.getColumnIndex("status"));
					// readOnly ends false only if the status equals one of the statusSuffixes
					// entries; if the array is empty readOnly keeps its previous value.
					for (String editableStatus : DocumentLabels.statusSuffixes) {
						if (!editableStatus.equals(status)) {
							readOnly = true;
						} else {
							readOnly = false;
							break;
						}
					}
				}
				cur.close();
			} catch (Exception ex) {
				Crashlytics.logException(ex);
				ex.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Writes every changed visible value into edited_customers_data and then inserts or updates
	 * the edited_customers header, all in one transaction. Returns false when a required
	 * parameter's view is empty; the values are still saved.
	 */
	final boolean saveParams() {
		SharedPreferences prefs = AppPreferences
				.from(this);
		// When this preference is on, a new record is marked for sending at once and gets the send
		// status instead of the in-work status.
		boolean autoAutosend = prefs.getBoolean("prefAutosetOnSend", false);
		boolean allRequiredParamValuesGiven = true;
		BaseDatabase dbHelper = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				dbHelper.openDefault();
				dbHelper.beginTransaction();
				// Without a document each save starts a new edit record under a random UUID.
				String recordId = (documentId == null) ? UUID.randomUUID()
						.toString() : documentId;

				ContentValues values = new ContentValues();
				String[] args = null;
				if (documentId != null) {
					args = new String[] { customerId, documentId };
				} else {
					args = new String[] { customerId, customerId };
				}
				Cursor cur = dbHelper.database.rawQuery(paramsQuery, args);

				while (cur.moveToNext()) {
					String paramId = cur.getString(cur
							.getColumnIndex("id_param"));
					Integer viewId = viewIdsByParam.get(paramId);
					String paramType = cur.getString(cur.getColumnIndex("type"));
					String value = cur.getString(cur.getColumnIndex("value"));
					// Local flag shadows the field only inside the loop; the record_action line
					// after the loop reads the field.
					int flag = cur.getInt(cur.getColumnIndex("edited"));
					// Bit 2 of the edited column, the same bit loadParams treats as required.
					boolean editable = hasFlag(flag, 2);
					int dataValueIdx = cur.getColumnIndex("data_value");

					// A pending edit value, when present, is the baseline for comparison, so
					// re-saving an unchanged edited value writes nothing.
					if ((dataValueIdx > -1) && (!cur.isNull(dataValueIdx))) {
						value = cur.getString(dataValueIdx);
					}
					// Parameters without a view, such as other groups, are neither checked for
					// required values nor written.
					if (viewId != null) {
						View view = paramsLayout.findViewById(viewId);
						if (view == null) {
							continue;
						}
						String readValue = ExchangeHelper.readViewValue(paramType, view);
						if ("TEXT".equals(paramType)) {
							// Line breaks become br tags and carriage returns are dropped to match
							// the HTML rendering used by loadParams.
							readValue = readValue.replaceAll("\n", "<br>")
									.replaceAll("\r", "");
						}
						if (TextUtils.isEmpty(readValue) && editable) {
							allRequiredParamValuesGiven = false;
						}
						// A null baseline never equals the read value, so a parameter without any
						// stored value is always written.
						boolean equals = (value != null && value
								.equals(readValue));
						if (equals) {
							continue;
						} else {
							Log.v("CusromersInfoActivity", "saveData: "
									+ recordId + "|" + paramId + "|" + readValue);
							values.clear();
							// New records get their key columns in the first write; for an
							// existing document the key columns are added only if no row exists
							// yet.
							if (documentId == null) {
								values.put("id_record", recordId);
								values.put("id_param", paramId);
							}
							values.put("value", readValue);
							if (documentId == null) {
								dbHelper.database.insert("edited_customers_data",
										null, values);
							} else {
								Cursor cursor = dbHelper.database
										.query("edited_customers_data",
												new String[] { "*" },
												"id_record=? AND id_param=?",
												new String[] {recordId, paramId },
												null, null, null, "1");

								// Update when the record already holds this parameter, otherwise
								// insert, so each record keeps at most one row per parameter from
								// this path.
								if (cursor.getCount() > 0) {
									dbHelper.database.update(
											"edited_customers_data", values,
											"id_record=? AND id_param=?",
											new String[] { recordId, paramId });
								} else {
									values.put("id_record", recordId);
									values.put("id_param", paramId);
									dbHelper.database.insert(
											"edited_customers_data", null,
											values);
								}
								cursor.close();
							}
						}
					}
				}
				cur.close();
				values.clear();
				if (documentId == null) {
					values.put("id_record", recordId);
					values.put("id_customer", customerId);

					String status;
					if (autoAutosend) {
						values.put("to_send", 1);
						status = "(На отправку)";
					} else {
						status = "(В работе)";
					}
					values.put("status", status);
					// Codes: 1 adds a customer, 2 edits group 1 parameters, 0 otherwise;
					// loadEditedCustomer decodes the same values.
					values.put("record_action", isNew ? 1 : (flag == 1) ? 2 : 0);
					values.put("record_datetime",
							AppUtils.formatDateTime(Calendar.getInstance()));
				}
				// Only a new customer takes the typed name; otherwise the loaded name is stored
				// unchanged.
				values.put("name", isNew ? nameView.getText().toString()
						: customerName);
				// An existing document's header gets only the name column updated; status, action
				// and time stay as they were.
				if (documentId == null) {
					dbHelper.database.insert("edited_customers", null, values);
				} else {
					dbHelper.database.update("edited_customers", values,
							"id_record=?", new String[] { recordId });
				}

				// Reached only if every write succeeded; endTransaction in finally runs either
				// way, so a thrown exception skips the commit.
				dbHelper.commitTransaction();

			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				dbHelper.endTransaction();
				dbHelper.close();
			}
		}
		return allRequiredParamValuesGiven;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.v("CusromersInfoActivity", "onActivityResult requestCode "
				+ requestCode + " resultCode " + resultCode + " data " + data);

		// Request 3333 returns a picked image; ImagePickUpUtil resolves it to a file under
		// mediaFolder.
		if ((requestCode == 3333)
				&& (resultCode == RESULT_OK)) {
			String oldFile = ImagePickUpUtil.getImage(this, data, mediaFolder);
			if ((pendingFileParamId == null) || (oldFile == null)) {
				Toast.makeText(this, "Не удалось скопировать выбранный файл",
						Toast.LENGTH_SHORT).show();
			} else {
				// Copies get a unique name in param_files, so picking the same image twice never
				// overwrites an earlier copy.
				String newPhotoFile = "photo_" + UUID.randomUUID().toString()
						+ ".jpg";
				Log.v("CusromersInfoActivity", "newPhotoFile " + newPhotoFile);
				AppUtils
				.makeDirs(AppUtils
						.getAppFilePath("param_files/"));
				if (!AppUtils
						.copyFile(
								oldFile,
								AppUtils
										.getAppFilePath("param_files/"
												+ newPhotoFile))) {
					Toast.makeText(this,
							"Не удалось скопировать выбранный файл",
							Toast.LENGTH_SHORT).show();
				} else {
					Integer viewId = viewIdsByParam.get(pendingFileParamId);
					if (viewId != null) {
						View view = paramsLayout.findViewById(viewId);
						if (view != null) {
							// The stored file name travels as the view's tag rather than its text.
							view.setTag(newPhotoFile);
						}
					}
				}
			}
		}
		// Request 222 returns a path from a file browser in a string extra; without a pending
		// parameter or a path nothing happens and no message appears.
		if ((requestCode == 222) && (resultCode == RESULT_OK)) {
			if (data != null) {
				String selectedFile = data
						.getStringExtra("ua.com.syravio.androidfilebrowser.filePathRet");
				Log.v("CusromersInfoActivity", "selectedFile " + selectedFile);
				if ((pendingFileParamId != null) && (selectedFile != null)) {
					Uri uri = Uri.fromFile(new File(selectedFile));
					// Keeps the source extension, so report.pdf becomes file_ followed by a UUID
					// and .pdf; with no extension the name ends in a bare dot.
					String extension = MimeTypeMap.getFileExtensionFromUrl(uri
							.toString());
					Log.v("CusromersInfoActivity", "extension " + extension);
					String newFileFile = "file_"
							+ UUID.randomUUID().toString() + "." + extension;
					Log.v("CusromersInfoActivity", "newFileFile " + newFileFile);
					AppUtils
							.makeDirs(AppUtils
									.getAppFilePath("param_files/"));
					if (!AppUtils
							.copyFile(
									selectedFile,
									AppUtils
											.getAppFilePath("param_files/"
													+ newFileFile))) {
						Toast.makeText(this,
								"Не удалось скопировать выбранный файл",
								Toast.LENGTH_SHORT).show();
					} else {
						Integer viewId = viewIdsByParam.get(pendingFileParamId);
						if (viewId != null) {
							View view = paramsLayout.findViewById(viewId);
							if (view != null) {
								view.setTag(newFileFile);
							}
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Read-only screens close at once; new or edited ones ask first, with save, close without
		// saving, or cancel.
		if (readOnly) {
			super.onBackPressed();
		} else if (isNew || isEdited) {
			new AlertDialog.Builder(this)
			.setMessage((documentId != null) ? "Сохранить изменения в документе?"
					: isNew ? "Создать заявку на добавление?"
							: "Создать заявку на редактирование?")
							.setCancelable(true)
							.setPositiveButton("Да", new CustomerInfoClickListener(this))
							.setNeutralButton("Нет", new CustomersInfoCloseListener(this))
							.setNegativeButton("Отмена", null).show();

		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e("CusromersInfoActivity", "onConnectionFailed getErrorCode = "
				+ connectionResult.getErrorCode());

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customers_params);

		// Places geo data is the only API added; the connected and suspended callbacks do nothing,
		// and failures are only logged.
		apiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Places.GEO_DATA_API).build();

		apiClient.connect();

		documentId = getIntent().getStringExtra("idDocument");
		customerId = getIntent().getStringExtra("id_customer");
		isEdited = getIntent().getBooleanExtra("isEdited", false);
		isNew = getIntent().getBooleanExtra("isNew", false);
		flag = getIntent().getIntExtra("flag", 0);

		LinearLayout llName = (LinearLayout) findViewById(R.id.llParamsLabel);
		paramsLayout = (LinearLayout) findViewById(R.id.layoutParams);

		View btnSave = findViewById(R.id.btnSaveDocument);
		View btnCancel = findViewById(R.id.btnCancelDocument);

		// An edit record can override the intent's customer, isNew and flag values, so it must
		// load before those flags are used below.
		if (documentId != null) {
			loadEditedCustomer();
		}

		// A locked record can be neither new nor edited, so every field loads read-only and the
		// menu and back key behave accordingly.
		if (readOnly) {
			isNew = false;
			isEdited = false;
		}

		if (isNew) {
			// Only a brand-new customer gets a generated id here; one reopened from an edit record
			// keeps the id read from that record.
			if (documentId == null) {
				customerId = UUID.randomUUID().toString();
			}

			TextView lbLabel = new TextView(this);

			lbLabel.setText(AppUtils.getArrayString(this, R.array.clientName));
			lbLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			lbLabel.setBackgroundResource(R.drawable.toolbar);
			lbLabel.setPadding(8, 8, 8, 8);
			llName.addView(lbLabel);

			// The name is typed only for a new customer; existing customers show it as a static
			// label.
			nameView = new EditText(this);
		} else {
			nameView = new TextView(this);
			nameView.setBackgroundResource(R.drawable.toolbar);
			nameView.setPadding(7, 7, 7, 7);
			nameView.setTextAppearance(this,
					android.R.style.TextAppearance_Medium);
		}
		nameView.setSingleLine(true);
		llName.addView(nameView);

		SharedPreferences prefs = AppPreferences.from(this);
		boolean oldTimePicker = prefs.getBoolean("prefOldTimePicker", false);
		boolean oldDatePicker = prefs.getBoolean("prefOldDatePicker", false);

		// With a document, pending values come from that one record; without one, the subquery
		// groups all of this customer's edit records by parameter, so one pending value per
		// parameter is shown.
		paramsQuery = (documentId != null) ? "SELECT customers_params.ROWID as _id, customers_params.*, customers_params_data.value, edited_customers_data.value AS data_value FROM customers_params LEFT JOIN customers_params_data ON customers_params_data.id_param = customers_params.id_param AND customers_params_data.id_customer=? LEFT JOIN edited_customers_data ON edited_customers_data.id_param = customers_params.id_param AND edited_customers_data.id_record=? ORDER BY _id"
		: "SELECT customers_params.ROWID as _id, customers_params.*, customers_params_data.value, b.value AS data_value FROM customers_params LEFT JOIN customers_params_data ON customers_params_data.id_param = customers_params.id_param AND customers_params_data.id_customer=? LEFT JOIN (SELECT edited_customers_data.id_record, edited_customers_data.id_param, edited_customers_data.value FROM edited_customers LEFT JOIN edited_customers_data ON edited_customers_data.id_record=edited_customers.id_record WHERE edited_customers.id_customer=? GROUP BY edited_customers_data.id_param) b ON b.id_param=customers_params.id_param GROUP BY customers_params.id_param ORDER BY _id";

		// Read-only screens hide both buttons, though their listeners are still attached.
		if (readOnly) {
			btnSave.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
		}
		btnSave.setOnClickListener(new CustomersInfoClickListener(this));
		btnCancel.setOnClickListener(new CloseActivityClickListener(this));
		// Runs last because it needs nameView, paramsLayout, paramsQuery and apiClient to be set.
		loadParams();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Информация контрагента");
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		if (apiClient.isConnected() || apiClient.isConnecting()) {
			apiClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Edit action: turns on edit mode and rebuilds all views so editable parameters become
		// enabled.
		case 1:
			skipParamId = null;
			isEdited = true;
			loadParams();
			return true;
		case 2:
			validateAndSave();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!readOnly) {
			menu.clear();
			// One action at a time: edit while only viewing, save when new or already editing;
			// read-only screens get no added action.
			int actionResId = (!isEdited && !isNew) ? 1 : 2;
			String title = (actionResId == 1) ? "Редактировать" : "Сохранить";
			menu.add(0, actionResId, 0, title);
		}
		return super.onPrepareOptionsMenu(menu);
	}

}
