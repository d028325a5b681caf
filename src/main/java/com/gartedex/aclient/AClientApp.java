/*
 * Holds app-wide state for the client: on start it registers the local GPS event receiver and
 * configures the shared image loader, and initDatabase opens and upgrades the main and GPS
 * databases, then loads the price cache. Prices live in Hashtables filled from the database.
 * updatePrices loads base prices and price types, updateCustomerPrices and updateDiscountProducts
 * load data for one customer, and findPriceInfo, calculatePrice and the getters read those maps.
 * Database work locks on DatabaseHelper.class, so it runs one at a time with other code that takes
 * the same lock. Each reload clears its maps before refilling them.
 */
package com.gartedex.aclient;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.BluetoothScanner;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.gartedex.aclient.classes.NamedAmount;
import com.gartedex.aclient.classes.PriceTypeInfo;
import com.gartedex.aclient.classes.TitledAmount;
import com.gartedex.aclient.packet.SessionState;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Hashtable;


public class AClientApp extends Application {

	private BroadcastReceiver receiver;

	double cachedAmount;
	double cachedTotal;
	int cartCount;
    private boolean initialized = false;
    private boolean pricesLoaded=false;

    private SessionState helper = null;
    private boolean pricesDirty = false;

    /**
     * Static, so every caller shares one value; 3600 * 1000 / 12 is 300000 milliseconds.
     * initDatabase replaces it with the stored prefExchangeSessionTime parameter.
     */
    private static long sessionTimeout = 3600 * 1000 / 12; //5 minutes

    public static void setSessionTimeout(long timeout) {
        sessionTimeout=timeout;
    }

    public static long getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Keyed by product id followed directly by price type id, for product_pt rows with no storage;
     * values are TitledAmount.
     */
    private Hashtable productPrices = new Hashtable();
	/**
	 * Keyed by product id, then price type id, then storage id, for product_pt rows that name a
	 * storage.
	 */
	private Hashtable productPricesByStorage = new Hashtable();
	/**
	 * Maps a price type id to its PriceTypeInfo, but only for types whose id_base is set (see the
	 * query in updatePrices).
	 */
	private Hashtable priceTypes = new Hashtable();
    /**
     * Maps a product id to the customer's fixed price from price_on_customer. findPriceInfo checks
     * it before anything else.
     */
    private Hashtable customPrices = new Hashtable();
    /**
     * Discount from the same price_on_customer rows, keyed by product id.
     */
    private Hashtable customDiscountRates = new Hashtable();
    /**
     * Maps a product id to a price from customer_discounts; hasCustomerPrices only tests whether
     * it is empty.
     */
    private Hashtable customerPrices = new Hashtable();
    private Hashtable customerDiscounts = new Hashtable();
    /**
     * Maps a product id to the price type id assigned to it for the current customer and address.
     */
    private Hashtable customPriceTypes = new Hashtable();
    /**
     * Maps a category id to its CategoryRecord, whose code holds the price type chosen for that
     * category, or null.
     */
    private Hashtable categories=new Hashtable();
    /**
     * Used as a set: keys are id_product joined with id_discount, and each value is 1.
     */
    private Hashtable discountedProducts = new Hashtable();

    public ExchangeDialog exchangeDialog;
    // Обмен с сервером идёт; обмен работает с базой GPS (новые позиции тогда не записываются)
    private volatile boolean exchangeRunning = false;
    private volatile boolean gpsUpdating = false;
    private volatile boolean gpsDatabaseAttached = false;
    // Задача автоматического обмена запущенного ExchangeService: по ней статусы отправляются сразу
    AutoExchangeTask uploader;
    public BluetoothScanner bluetoothScanner;
    // The last fix reported by the GPS service (GpsEventReceiver): its gps_data.id_gps and
    // coordinates. gpsServiceEnabled follows the service's on/off events.
    int gpsId = 0;
    double latitude = 0;
    double longitude = 0;
    boolean gpsServiceEnabled = true;
    /**
     * When false, getCartCount returns null instead of the count.
     */
    boolean enabled = true;

    @Override
	public void onCreate() {
		super.onCreate();
		AppUtils.init(getApplicationContext());
		Log.d("AClientApp", "AClientApp onCreate");
        initialized=false;

        // Registered with LocalBroadcastManager, so only in-process broadcasts with the action
        // "com.gartedex.aclient" reach the GPS receiver.
        receiver = new GpsEventReceiver(this);
        IntentFilter filter = new IntentFilter("com.gartedex.aclient");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // One drawable stands in while loading, for an empty URI and on failure; images are cached
        // in memory and drawn with a corner radius of 20.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_image_none)
                .showImageForEmptyUri(R.drawable.ic_image_none)
                .showImageOnFail(R.drawable.ic_image_none)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();

        // Get singletone instance of ImageLoader
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        // The ImageLoader singleton must be initialized before any load call, so it is done here
        // in onCreate. The configuration uses LIFO order, so the most recently requested image
        // loads first, names disk-cache files by MD5, and keeps one size per image in memory.
        ImageLoader.getInstance().init(configuration);
	}

    /**
     * Returns true once both databases are opened and upgraded. It returns false if either
     * database file is missing or if opening or upgrading throws. Errors in updatePrices or in
     * saving preference defaults are logged but do not change the result. The schema is upgraded
     * before the session timeout and the prices are read from it.
     */
    public boolean initDatabase() {
        if (initialized) return true;
        // The flag is set only after every step succeeds, so a failed run is retried on the next
        // call.

        Log.d("AClientApp", "AClientApp init");

        // This local helper hides the session-state field of the same name for the rest of the
        // method.
        DatabaseHelper helper =  new DatabaseHelper(this);
		try {
			helper.openDefault();
            // A missing main database file gives false without an exception; the finally block
            // still closes the helper.
            if(!helper.fileExists())
                return false;
			helper.upgradeSchema();
		} catch (Exception e) {
            Crashlytics.logException(e);
            AppUtils.logError("AClientApp.createDataBase error: " + e.getMessage()); //$NON-NLS-1$
			e.printStackTrace();
			return false;
		} finally {
			helper.close();
		}

        // The current timeout is passed as the default argument, and the value is read as a Long
        // in milliseconds, the same unit as the initial value.
        sessionTimeout=DatabaseHelper.getParam(this, "prefExchangeSessionTime", sessionTimeout, Long.class);

        // Called here so that price lookups work as soon as initialization succeeds.
        updatePrices();
        try {
            // A failure while saving preference defaults is logged, and initialization goes on.
            AppPreferences.from(this).saveDefaults();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            StringHelper.logException(e, new StringBuilder().append("AClientApp.updatePreference error: ")); //$NON-NLS-1$
        }

        GpsDatabaseHelper helper2 = new GpsDatabaseHelper(this);
        // The class-level lock serializes this with any other code locking GpsDatabaseHelper.class. True
        // is returned only after upgrade completes without throwing.
        synchronized (GpsDatabaseHelper.class) {
            try {
                helper2.openDefault();
                // A missing GPS file also returns false, so initialized stays false. The next call
                // then repeats the whole sequence, including updatePrices.
                if(!helper2.fileExists())
                    return false;
                helper2.upgrade();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                return false;
            } finally {
                helper2.close();
            }
		    initialized=true;
		    return true;
        }
	}

	/**
	 * Rebuilds the base price and price type caches from product_pt and price_type. Example: a row
	 * with id_product "P", id_pt "T" and no storage is stored under "PT"; with storage "S" it goes
	 * into the by-storage map under "PTS". If an exception is thrown, the maps keep the rows read
	 * before it.
	 */
	public void updatePrices() {
        Log.v("AClientApp", "updatePrices started..."); //$NON-NLS-1$
        this.productPrices.clear();
		this.productPricesByStorage.clear();
        this.priceTypes.clear();

        BaseDatabase helper =  new DatabaseHelper(this);
        // Locking on DatabaseHelper.class makes this wait for, and block, other code here and in
        // CustomTemplatesActivity that uses the same lock.
        synchronized (DatabaseHelper.class) {
            try {
                helper.openDefault();
                Cursor c = helper.database.query("product_pt", new String[] { "id_product", "id_pt", "price", "id_storage" },
                        null, null, null, null, null); //$NON-NLS-1$
                while (c.moveToNext()) {
                    String storage = c.getString(3);
                    // Rows with a null or empty id_storage go into the general map, which
                    // getProductPrice uses as the fallback for any storage.
                    if (!TextUtils.isEmpty(storage))
                        this.productPricesByStorage.put((c.getString(0) + c.getString(1)) + storage, new TitledAmount("", c.getDouble(2)));
                    else
                        this.productPrices.put(c.getString(0) + c.getString(1), new TitledAmount("", c.getDouble(2)));
                }
                c.close();
                // Only price types with a non-empty id_base are cached. getPriceType therefore
                // returns null for a base type, and calculatePrice then reads that type's stored
                // price directly.
                c = helper.database.query("price_type", new String[] { "id_pt", "id_base", "pt_name", "coeff", "round_side" },
                        "id_base not null and id_base<>?", new String[]{""}, null, null, null); //$NON-NLS-1$
                while (c.moveToNext()) {
                    this.priceTypes.put(c.getString(0), new PriceTypeInfo(c.getString(1), c.getString(2), c.getDouble(3),c.getInt(4)));
                }
                c.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                AppUtils.logError("AClientApp.updatePrices error: " + e.getMessage());
            } finally {
                helper.close();
            }
        }
        // The logged count covers only the map of prices without a storage.
        Log.v("AClientApp", StringHelper.builder("updatePrices finished. Loaded: ").append(this.productPrices.size()).toString());
    }

    /**
     * Reloads all caches for one customer, matching idProvider against id_address. Rows whose
     * id_address is null or empty match every address of the customer. All six maps are cleared
     * first, so data from the previous customer never remains.
     */
    public void updateCustomerPrices(String idCustomer, String idProvider) {
        this.customPrices.clear();
        this.customDiscountRates.clear();
        this.customerPrices.clear();
        this.customerDiscounts.clear();
        this.customPriceTypes.clear();
        this.categories.clear();

        BaseDatabase helper =  new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                helper.openDefault();
                Cursor cur = helper.database.query("price_on_customer", new String[] {"id_product", "custom_price", "discount"},
                        "id_customer=?", new String[] {idCustomer}, null, null, null);
                try {
                    while (cur.moveToNext()) {
                        this.customPrices.put(cur.getString(0), cur.getDouble(1));
                        this.customDiscountRates.put(cur.getString(0), cur.getDouble(2));
                    }
                } finally {
                    cur.close();
                }
                // When a product has several matching rows, the row read last overwrites the
                // others in the Hashtable.
                cur = helper.database.query("product_pt_customer", new String[] { "id_product", "id_pt" },
                        "id_customer=? AND (id_address=? OR id_address ISNULL OR id_address='')",
                        new String[] { idCustomer, idProvider }, null, null, null);
                while (cur.moveToNext()) {
                    this.customPriceTypes.put(cur.getString(0), cur.getString(1));
                }
                cur.close();
                cur = helper.database.query("customer_discounts", new String[] { "id_product", "price", "discount" },
                        "id_customer=? AND (id_address=? OR id_address ISNULL OR id_address='')",
                        new String[] { idCustomer, idProvider }, null, null, null);
                while (cur.moveToNext()) {
                    this.customerPrices.put(cur.getString(0), cur.getDouble(1));
                    this.customerDiscounts.put(cur.getString(0), cur.getDouble(2));
                }
                cur.close();


                // Temporary map from category id to price type id, built below and copied into
                // each CategoryRecord's code.
                Hashtable h=new Hashtable();
                // A row matches when its customer and its address are each equal to the given id,
                // or are blank or null.
                cur = helper.database.rawQuery("SELECT product_pt_category.id_category, product_pt_category.id_pt, "+
                        "product_pt_category.id_customer, product_pt_category.id_address "+
                        "FROM product_pt_category WHERE (product_pt_category.id_customer=? OR product_pt_category.id_customer='' OR product_pt_category.id_customer ISNULL)"+
                        " AND (product_pt_category.id_address=? OR product_pt_category.id_address='' OR product_pt_category.id_address ISNULL)"+
                        " ORDER BY product_pt_category.id_address DESC", new String[] {idCustomer, idProvider }) ;
                // Example: if category C has rows (address "A1", pt "X") and (address "", pt "Y"),
                // sorting id_address descending reads "A1" first, so C maps to "X".
                while (cur.moveToNext()) {
                    String category = cur.getString(cur.getColumnIndex("id_category"));
                    String pt = cur.getString(cur.getColumnIndex("id_pt"));
                    // rows with an address come first and take priority
                    if(!h.containsKey(category))
                        h.put(category,pt);
                }
                cur.close();
                // Every category is cached, even one no pricing row names; its code stays null,
                // and resolveCategory then moves up to the parent.
                cur = helper.database.query("categories", new String[] {"*"}, null, null, null, null, null);
                while (cur.moveToNext()) {
                    CategoryRecord rec = new CategoryRecord();
                    rec.load(cur);
                    rec.code = (String)h.get(rec.categoryId);
                    this.categories.put(rec.categoryId, rec);
                }
                cur.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                AppUtils.logError("AClientApp.updateOtherPrices error: " + e.getMessage());
            } finally {
                helper.close();
            }
        }
    }


    /**
     * Reloads the discount set for one customer. Each key is id_product followed directly by
     * id_discount, so hasDiscountProduct must be given that same joined string.
     */
    public void updateDiscountProducts(String idCustomer){
        this.discountedProducts.clear();
        BaseDatabase helper =  new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                helper.openDefault();
                Cursor cur = helper.database.rawQuery(
                        "SELECT (id_product||id_discount) AS _id FROM discounts_product_data WHERE id_customer=?",
                        new String[]{idCustomer});
                while (cur.moveToNext()) {
                    this.discountedProducts.put(cur.getString(0), 1);
                }
                cur.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                AppUtils.logError("AClientApp.updateOtherDiscounts error: " + e.getMessage());
            } finally {
                helper.close();
            }
        }
    }

    /**
     * Tries the price for the given storage first and falls back to the general price. Example:
     * product "P", type "T", storage "S" looks up "PTS", then "PT". It returns 0 when an id is
     * empty or no price is found, so zero does not tell "missing" apart from a stored 0.
     */
    public double getProductPrice(String idProduct, String pt, String idStorage){
        if (TextUtils.isEmpty(idProduct) || TextUtils.isEmpty(pt))
            return 0;
        TitledAmount price = null;
        if (!TextUtils.isEmpty(idStorage) && this.productPricesByStorage.containsKey((idProduct + pt) + idStorage))
            price = (TitledAmount)this.productPricesByStorage.get((idProduct + pt) + idStorage);
        else
            price = (TitledAmount)this.productPrices.get(idProduct + pt);
        if (price != null)
            return  price.getAmount();
        return 0;
    }

    public double getCachedAmount() {
        return this.cachedAmount;
    }

    public double getCachedTotal() {
        return this.cachedTotal;
    }

    public boolean hasDiscountProduct(String productIdandType) {
        if (TextUtils.isEmpty(productIdandType)) {
            return false;
        }
        if (this.discountedProducts.containsKey(productIdandType)) {
            return true;
        }
        return false;
    }

    /**
     * True when the last updateCustomerPrices call found at least one customer_discounts row.
     */
    public boolean hasCustomerPrices() {
        return !this.customerPrices.isEmpty();
    }

    /**
     * Creates the shared SessionState on the first call. The lock on SessionState.class keeps two
     * threads from each creating one.
     */
    public SessionState getHelper() {
        synchronized (SessionState.class) {
            if (this.helper == null)
                this.helper = new SessionState();
        }
        return this.helper;
    }

    public SessionState getSessionState() {
        return getHelper();
    }

    public SessionState getSession() {
        return getHelper();
    }

    /**
     * Despite its name, this returns the same instance as getHelper and creates one only on the
     * first call overall.
     */
    public SessionState createSessionState() {
        return getHelper();
    }

    public void setExchangeRunning(boolean running) {
        this.exchangeRunning = running;
    }

    /**
     * Reports only the exchange flag; the GPS flags are read by isTrackingDisabled.
     */
    public boolean isBusy() {
        return this.exchangeRunning;
    }

    /**
     * После обмена: кэш цен перечитывается из новых данных
     */
    public void refreshData() {
        updatePrices();
    }

    /**
     * Null, пока сервис обмена не запущен
     */
    public AutoExchangeTask getUploader() {
        return this.uploader;
    }

    public void setGpsUpdating(boolean updating) {
        this.gpsUpdating = updating;
    }

    public void setGpsDatabaseAttached(boolean attached) {
        this.gpsDatabaseAttached = attached;
    }

    public boolean isTrackingDisabled() {
        return this.gpsUpdating || this.gpsDatabaseAttached;
    }

    /**
     * Выключать GPS без пароля можно, если пароль администратора не задан
     */
    public boolean isAuthorized() {
        return TextUtils.isEmpty(DatabaseHelper.getParam(this, "prefAdminPass", "", String.class));
    }


    /**
     * Returns 0.0 when the product has no customer_discounts row. The cast matches the Double
     * values that updateCustomerPrices stores.
     */
    public double getCustomerPrice(String idProduct){
        if (TextUtils.isEmpty(idProduct))
            return 0.0;
        double customerPrice = 0.0;
        if (this.customerPrices.containsKey(idProduct)) {
            customerPrice = ((Double)this.customerPrices.get(idProduct)).doubleValue();
        }
        return customerPrice;
    }

    /**
     * Reads the discount from price_on_customer, as opposed to getCustomerDiscount, which reads
     * customer_discounts.
     */
    public double getCustomDiscount(String idProduct)
    {
        if (TextUtils.isEmpty(idProduct))
            return 0.0;
        double customDiscount = 0.0;
        if (this.customDiscountRates.containsKey(idProduct)) {
            customDiscount = ((Double)this.customDiscountRates.get(idProduct)).doubleValue();
        }
        return customDiscount;
    }
    public double getCustomerDiscount(String idProduct)
    {
        if (TextUtils.isEmpty(idProduct))
            return 0.0;
        double customDiscount = 0.0;
        if (this.customerDiscounts.containsKey(idProduct)) {
            customDiscount = ((Double)this.customerDiscounts.get(idProduct)).doubleValue();
        }
        return customDiscount;
    }

    /**
     * Walks up the category tree until it finds a category whose code is set. Example: C has no
     * code and parent B, B has code "X", so the result is "X". It returns null for an empty or
     * unknown id, or at a category whose parentId equals the constant compared below.
     */
    private String resolveCategory(String category){
        if(TextUtils.isEmpty(category))
            return null;
        CategoryRecord rec=(CategoryRecord) this.categories.get(category);
        if(rec!=null){
            if(rec.code!=null)
                return rec.code;
            if(!rec.parentId.equals("00000000-0000-0000-0000-000000000000"))
                return resolveCategory(rec.parentId);
        }
        return null;
    }

    /**
     * Chooses the price in this order: the customer's fixed price, the customer's price type for
     * the product, the price type resolved from the category, and finally the priceType argument.
     * Each tier after the first computes its amount with calculatePrice. Example: no fixed price,
     * no customer type, and category C resolves to "X", so the result is ("X", calculatePrice("X",
     * ...)) even when priceType was "T".
     */
    public NamedAmount findPriceInfo(String priceType, String idProduct, String idCategory, String idStorage){
        if (TextUtils.isEmpty(idProduct)) {
            return null;
        }
        if (this.customPrices.containsKey(idProduct)) {
            // Its name is the same constant that the last check below rejects as a price type, so
            // callers see it only for this tier.
            return new NamedAmount("00000000-0000-0000-0000-000000000000", (Double)this.customPrices.get(idProduct));
        }
        String custpt = (String)this.customPriceTypes.get(idProduct);
        if (custpt != null) {
            return new NamedAmount(custpt, calculatePrice(custpt, idProduct, idStorage));
        }
        String pt=resolveCategory(idCategory);
        if (pt != null){
            priceType=pt;
        }
        if ((priceType != null) && (!"00000000-0000-0000-0000-000000000000".equals(priceType)))
            return  new NamedAmount(priceType, calculatePrice(priceType, idProduct, idStorage));
        // Also reached when priceType is null or equals that constant and no earlier tier matched.
        return null;
    }

    /**
     * A cached type's price is its base type's price multiplied by coeff. When round_side is 1,
     * the result is rounded up to prefDecimalCount decimals, with 2 as the default. Example: a
     * base price of 10.00 with coeff 1.125 gives 11.25; a price of 10.003 becomes 10.01.
     */
    public double calculatePrice(String priceType, String idProduct, String idStorage) {
        PriceTypeInfo pti=getPriceType(priceType);
        if(pti==null||TextUtils.isEmpty(pti.getBaseType())){
            // Types not in the cache, base types among them, use their stored price as it is.
            return getProductPrice(idProduct, priceType, idStorage);
        }
        Double price =Double.valueOf(getProductPrice(idProduct, pti.getBaseType(), idStorage)) * pti.getCoefficient();
        if (pti.getRoundSide() == 1) {
            AppPreferences prefs = AppPreferences.from(this);
            int kop = prefs.getIntPreference("prefDecimalCount", 2);
            // Rounding to 15 significant digits first removes binary noise before rounding up.
            // Example: 0.1 * 3 is 0.30000000000000004, which becomes 0.30 rather than 0.31.
            price = BigDecimal.valueOf(price).round(new MathContext(15)).setScale(kop, BigDecimal.ROUND_UP).doubleValue();
        }
        return price;
    }

    public PriceTypeInfo getPriceType(String priceType){
        if(TextUtils.isEmpty(priceType))
            return null;
        return (PriceTypeInfo)this.priceTypes.get(priceType);
    }

    public void setPricesDirty(boolean value) {
        this.pricesDirty=value;
    }
    public boolean getPricesDirty() {
        return this.pricesDirty;
    }
    public void setPricesLoaded(boolean value) {
        this.pricesLoaded=value;
    }
    public boolean getPricesLoaded() { return this.pricesLoaded; }

    /** An int setting as AppPreferences reads it (stored as text). */
    public int getIntPreference(String name, int defValue) {
        return AppPreferences.from(this).getIntPreference(name, defValue);
    }

    /** A text setting, defValue when unset. */
    public String getStringPreference(String name, String defValue) {
        return AppPreferences.from(this).getString(name, defValue);
    }

    /** A boolean setting, false when unset. */
    public boolean getBooleanPreference(String name) {
        return AppPreferences.from(this).getBoolean(name, false);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The gps_data.id_gps of the last fix, stored as id_location on documents and tasks. Null when
     * the GPS service is off or no fix has been received yet.
     */
    public String getLocationId() {
        if (!gpsServiceEnabled || gpsId <= 0)
            return null;
        return String.valueOf(gpsId);
    }

    /**
     * Returns cartCount as text, or null when enabled is false; no code in this class changes
     * cartCount.
     */
    public String getCartCount() {
        if(!enabled)
            return null;
        return String.valueOf(cartCount);
    }
}
