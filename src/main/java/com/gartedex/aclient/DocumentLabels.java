/*
 * Holds fixed label data: document types, titles, icons, weekday, menu, task and preference names.
 * It also resolves a document type key to a display name. The four document arrays are parallel,
 * indexed by a type's position in documentTypeKeys. Names are first read from the local
 * "documents" table and fall back to the built-in titles when the table has none or the read
 * fails.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentLabels {

    public static final String[] statusSuffixes = {"(В работе)", "(На отправку)"};

    /**
     * Index 0 is Monday and index 6 is Sunday.
     */
    public static final String[] weekdayNames = {
            "Понедельник",
            "Вторник",
            "Среда",
            "Четверг",
            "Пятница",
            "Суббота",
            "Воскресенье"};

    /**
     * Singular titles, used when nominative is true; entry i belongs to documentTypeKeys[i].
     */
    private static final String[] documentTitles = {
            "Заявка",
            "Платеж",
            "Снятие остатков",
            "Фотоотчет",
            "Списание",
            "Заявка инкассатору",
            "Заявка на возврат",
            "Передача/возврат оборудования",
            "Инвентаризация",
            "Данные по контрагентам",
            "Платежи контрагентов",
            "Поступление",
            "Акт приема рег. форм",
            "Анкетирование",
            "Заказ техники",
            "Ежедневный табель",
            "Объем работ",
            "Отчет по ассортименту",
            "Мерчендайзинг",
            "Реестр инкассации",
            "Данные по оборудованию",
			"Данные по группам товаров",
            "Оплата по квитанции",
            "Согласование ПДЗ",
            "Согласование заявки ПДЗ",
    };

    /**
     * Plural forms, used when nominative is false; same order and length (25) as documentTypeKeys.
     */
    private static final String[] documentTitlesAlt = {
            "Заявки",
            "Платежи",
            "Снятия остатков",
            "Фотоотчеты",
            "Списания",
            "Заявки инкассатору",
            "Заявки на возврат",
            "Передача/возврат оборудования",
            "Инвентаризации",
            "Данные по контрагентам",
            "Платежи контрагентов",
            "Поступления",
            "Акты приема рег. форм",
            "Анкетирование",
            "Заказ техники",
            "Ежедневные табели",
            "Объемы работ",
            "Отчеты по ассортименту",
            "Мерчендайзинг",
            "Реестр инкассаций",
            "Данные по оборудованию",
			"Данные по группам товаров",
            "Оплата по квитанции",
            "Согласования ПДЗ",
            "Согласование заявки ПДЗ"
    };

    /**
     * A key's position selects its title, plural title and icon. A new document type needs an
     * entry at the same position in all four arrays, or lookups return another type's data or
     * overrun the shorter array.
     */
    public static final String[] documentTypeKeys = {
            "request", "payment", "remains", "photoreport", "writeoff", "encashment", "refund", "passon_eqip", "inventory_eqip",
            "cust_data", "multipayment", "supply", "reg_form", "worksheet", "u_vehicle", "dt_sheet", "works", "remains_report", "merchandising", "registry_encashment",
            "equipment_data", "product_groups_data", "receiptpayment", "matching_expired_debt", "pdz_request"
    };

    /**
     * Some drawables are shared. For example, ic_regform serves both "reg_form" (index 12) and
     * "dt_sheet" (index 15).
     */
    public static final int[] documentIcons = {
            R.drawable.ic_request,
            R.drawable.ic_banknotes,
            R.drawable.ic_remains,
            R.drawable.ic_camera,
            R.drawable.ic_writeoff,
            R.drawable.ic_users_police_icon,
            R.drawable.ic_return,
            R.drawable.ic_fridge,
            R.drawable.ic_inventory,
            R.drawable.ic_add_customer,
            R.drawable.ic_payments,
            R.drawable.ic_supply,
            R.drawable.ic_regform,
            R.drawable.ic_worksheet,
            R.drawable.ic_vehicle,
            R.drawable.ic_regform,
            R.drawable.ic_works,
            R.drawable.ic_remains,
            R.drawable.ic_merchandising,
            R.drawable.ic_users_police_icon,
            R.drawable.ic_fridge,
			R.drawable.ic_merchandising,
            R.drawable.ic_banknotes,
            R.drawable.ic_inventory,
            R.drawable.ic_inventory,
    };

    public static final String[] menuTitles = {
            "Главная",
            "Клиенты",
            "План посещений",
            "Задачи",
            "Остатки",
            "Документы",
            "Статусы",
            "Сводка",
            "Реализации"
    };

    /**
     * Pale green, RGB 235, 248, 193.
     */
    public static final int highlightColor = Color.rgb(235, 248, 193);

    /**
     * Raw fixed-size list from Arrays.asList; its elements can be replaced but not added or
     * removed.
     */
    public static final List preferenceKeys = Arrays.asList(
            "pc_filterActive",
            "pc_hideNullRemains",
            "pc_hideNullPrices",
            "pc_attributes",
            "discount_bg",
            "discount_font",
            "prefFullTracking",
            "prefHidePriceType",
            "prefReplaceDebtToBalance",
            "prefExchangeMethods",
            "prefMinimumAmount",
            "prefGpsMinTimeMillis",
            "prefGpsMinDistanceMeters",
            "prefExchangeSessionTime",
            "prefHideRestsTab",
            "prefHideReportsMenu",
            "prefAdminPass",
            "prefCanEditPrice",
            "prefHideTasksTab",
            "prefDisableCustomPrice",
            "prefTableEditRequest",
            "prefHideStatusesTab",
            "prefLocale",
            "prefAllowAddSerials",
            "prefHideVisitplanTab",
            "prefHideTaskSubject",
            "prefDisallowChangeTarget",
            "prefHideRequestTotals",
            "rest_hideNullRemains",
            "prefDefaultObjectId",
            "prefDeleteDocumentOldDays",
            "prefDeleteDocumentOldTypes",
            "prefDisableDocForNewClient",
            "prefHideDocumentAddress",
            "prefLockPriceType",
            "prefChangeDocumentDate",
            "prefDisableExchangeSetup",
            "prefShowCalendarTab",
            "prefRequiredGps",
            "prefChoiceModeNormal",
            "prefChoiceModeGallery",
            "prefEditableColumns",
            "prefOSDO",
            "prefDisableMatrixCategory",
            "prefDisableTaskType",
            "prefGpsWorkTimes",
            "prefGpsRecordType",
            "prefShowRequestContract",
            "prefShowAnalogProductDialog",
            "prefHideAllDocuments",
            "prefShowSelectPriceType",
            "prefDisableEditExpiredTask",
            "prefDeliveryAddress",
            "prefDisableCompleteFutureTask",
            "prefDisableRequestCustomCount",
            "prefEnableWriteOffMultiplicity",
            "prefShowRealizationTab",
            "prefRealizationTime",
            "prefServerMoveNextOnFail",
            "prefAutoExchange",
            "prefNotifyCheckRemains",
            "prefNewDocumentOneAddress",
            "prefRefundTypeRequired",
            "prefRefundDateRequired",
            "prefPhotoreportImageType",
            "prefShowProductShippment",
            "prefSelectProductType",
            "prefSelectCategoriesPlan",
            "prefRestoreBackupPass",
            "prefGlobalRefundTypeDisable",
            "prefUPDForm",
            "prefDisableNewClient",
            "prefContractsRequired",
            "prefDoNotUpdateTask",
            "prefChangeDocumentDateType",
            "prefChangeDocumentDateAdd",
            "prefHidePriceRestTab"
    );

    public static final String[] taskStatuses = {
            "Запланировано",
            "Завершено",
            "В процессе",
            "Отменено",
            "Перенесено"
    };

    public static final String[] taskTypes = {
            "Задача",
            "Звонок",
            "Встреча",
            "Заявка",
            "Заявка на согласование",
            "Предварительная заявка"
    };

    /**
     * Linear search over documentTypeKeys. For example, "photoreport" matches at index 3 and
     * returns ic_camera. An unknown or null type matches nothing and returns 0.
     */
    static int getDocumentIcon(String documentType) {
        int idx = 0;
        for (String key : documentTypeKeys) {
            if (key.equals(documentType))
                return documentIcons[idx];
            ++idx;
        }
        return 0;
    }

    /**
     * Tries the database first, then the built-in arrays. A null context skips the database step
     * entirely. An unknown type with no database row returns an empty string.
     */
    public static String getDocumentName(Context context, String documentType, boolean nominative) {
        if (context != null) {
            String title = null;
            // A fresh helper is created per call and closed in the finally block, whether or not
            // the query succeeds.
            BaseDatabase db = new DatabaseHelper(context);
            // Locking on DatabaseHelper.class serializes this read with other code that locks the
            // same class object.
            synchronized (DatabaseHelper.class) {
                try {
                    db.openDefault();
                    Cursor cursor = db.database.query(
                            "documents", new String[]{"*"},
                            "idDocument=?", new String[]{documentType},
                            null, null, null);
                    // Only the first row matching idDocument is read; the column is "name" for
                    // nominative and "name2" otherwise.
                    if (cursor.moveToFirst()) {
                        title = cursor.getString(cursor.getColumnIndex(nominative
                                ? "name"
                                : "name2"));
                    }
                    cursor.close();
                } catch (Exception e) {
                    // Any failure is logged and swallowed, so title stays null and the built-in
                    // titles are used.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                } finally {
                    db.close();
                }
            }
            // A null or empty name from the table also falls through to the built-in titles.
            if (!TextUtils.isEmpty(title)) return title;
        }
        // Fall back to the built-in titles
        int idx = 0;
        for (String key : documentTypeKeys) {
            if (key.equals(documentType))
                return nominative ? documentTitles[idx] : documentTitlesAlt[idx];
            ++idx;
        }
        return "";
    }

    /**
     * Returns one name per documentTypeKeys entry, in that order, so the result always has
     * documentTypeKeys.length elements. Database names override built-in titles; rows whose
     * idDocument is not a known key are ignored.
     */
    static String[] getDocumentNames(Context context, boolean nominative) {
        Map<String, String> names = new HashMap<>();
        BaseDatabase db = new DatabaseHelper(context);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                Cursor cursor = db.database.query(
                        "documents", new String[]{"*"},
                        null, null,
                        null, null, null);
                // If several rows share an idDocument, the last one read wins.
                while (cursor.moveToNext()) {
                    names.put(cursor.getString(cursor.getColumnIndex("idDocument")),
                            cursor.getString(cursor.getColumnIndex(nominative
                                    ? "name"
                                    : "name2")));
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        List<String> values = new ArrayList<>();
        // idx follows the key's position so the fallback takes the title from the same index.
        int idx = 0;
        for (String key : documentTypeKeys) {
            String name = names.get(key);
            // Names missing from the database use the built-in titles
            if (TextUtils.isEmpty(name))
                name = nominative ? documentTitles[idx] : documentTitlesAlt[idx];
            values.add(name);
            ++idx;
        }
        return values.toArray(new String[values.size()]);
    }
}
