/*
 * Holds one product row's pricing, quantity, layout and descriptive fields. It derives prices,
 * taxes, totals and profit from those fields and writes the parcelable subset to an Android
 * Parcel. The price chain runs from selectedPrice (price or netPrice, chosen by useNet) to
 * priceAfterDiscount, which applies discountPercent, and then to discountedPrice, which subtracts
 * the absolute discount. effectivePrice takes the override price or a list price before falling
 * back to that chain. Profit methods compare effectivePrice with a cost and a markup share, and
 * the total methods multiply per-unit figures by quantity.
 */
package com.gartedex.aclient.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartedex.aclient.MeasureUnit;

/**
 * Base for parcelled product rows. writeToParcel must write fields in exactly the order
 * ParcelableProductItem reads them. details and productId are not parcelled, so they come back as
 * null.
 */
public abstract class BaseProductItem implements Parcelable {
    public String title;
    public String name;
    public String category;
    public String sku;
    public String description;
    public String unitName;
    public String code;
    public double price;
    public double netPrice;
    public double ratio;
    /**
     * Used two ways: as an absolute amount subtracted in discountedPrice, and, when above zero, as
     * the cost basis in profit in place of netPrice.
     */
    public double discount = 0;
    public double quantity;
    public double taxAmount;
    public double markup;
    public double unitsPerPack;
    public float width;
    public float height;
    public double total;
    public float spacing;
    public float padding;
    public int sortOrder;
    public double taxRate;
    public boolean checked = false;
    public String url;
    public String image;
    public double discountPercent;
    public double listPrice;
    public boolean useOverride = false;
    public boolean useNet = false;
    public MeasureUnit details = null;
    public String barcode;
    public int packSize;
    public double weight;
    public String comment;
    public String note;
    public String productId;

    /**
     * Worked example: effectivePrice 180, netPrice 100, discount 0 and targetMarkup 5 give 180 -
     * 100 - 180 * 5 / 100 = 71.
     */
    public double profit(double targetMarkup) {
        double salePrice = (discount > 0) ? discount : netPrice;
        double priceWithDiscount = effectivePrice();
        return priceWithDiscount - salePrice - targetMarkup * priceWithDiscount / 100;
    }

    public double profitPercent(double targetMarkup) {
        double priceWithDiscount = effectivePrice();
        double profit = profit(targetMarkup);
        // A zero or negative effective price yields 0 instead of Infinity or NaN; with the numbers
        // above, 71 / 180 * 100 is about 39.4.
        return (priceWithDiscount > 0) ? profit / priceWithDiscount * 100: 0;
    }

    public double totalProfit(double targetMarkup) {
        return profit(targetMarkup) * quantity;
    }

    /**
     * Precedence: the useOverride flag wins, then a positive listPrice, then the
     * percent-discounted selected price.
     */
    public double effectivePrice() {
        if (useOverride)
            return price;
        if (listPrice > 0)
            return listPrice;
        return priceAfterDiscount();
    }

    public double quantityInPacks() {
        // Plain double division, so a unitsPerPack of 0 yields Infinity, or NaN when quantity is
        // also 0, rather than an exception.
        return quantity / unitsPerPack;
    }

    public double selectedPrice() {
        if (useNet)
            return netPrice;
        return price;
    }

    public double priceAfterDiscount() {
        // For example, price 200 with discountPercent 10 gives 200 * 90 / 100 = 180; a
        // discountPercent above 100 makes the result negative.
        return selectedPrice() * (100 - discountPercent) / 100;
    }

    public double calcTax() {
        // Tax is taken on the price after both the percent and the absolute discount, e.g. 180
        // less a discount of 20 at taxRate 10 gives 16.
        return discountedPrice() * taxRate / 100;
    }

    public double discountedPrice() {
        double price = priceAfterDiscount();
        if (discount > 0)
            price -= discount;
        return price;
    }

    public double totalPrice() {
        // Uses the raw price field, not selectedPrice, so useNet has no effect here.
        return quantity * price;
    }

    public double totalListPrice() {
        return quantity * listPrice;
    }

    public double totalDiscounted() {
        return priceAfterDiscount() * quantity;
    }

    public double totalTax() {
        return calcTax() * quantity;
    }

    public double resolveTotal() {
        // listPrice is checked first, then discountPercent, and only when both are exactly zero
        // does it fall back to quantity times raw price; negative values count as set because the
        // test is != 0.
        if (listPrice != 0)
            return totalListPrice();
        if (discountPercent != 0)
            return totalDiscounted();
        return totalPrice();
    }


    public double totalMarkup() {
        return quantity * markup;
    }

    public double effectiveMarkup() {
        // The markup in details, when present, replaces this row's own markup.
        if (details != null)
            return details.markup;
        return markup;
    }

    /**
     * Produces ParcelableProductItem instances, because this class is abstract and cannot itself
     * be built from a parcel.
     */
    public static final Creator CREATOR = new ProductItemCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(sku);
        dest.writeString(description);
        dest.writeDouble(price);
        dest.writeDouble(netPrice);
        dest.writeDouble(ratio);
        dest.writeDouble(discount);
        dest.writeDouble(quantity);
        dest.writeDouble(taxAmount);
        dest.writeDouble(markup);
        dest.writeDouble(unitsPerPack);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeDouble(total);
        dest.writeFloat(spacing);
        dest.writeFloat(padding);
        dest.writeInt(sortOrder);
        dest.writeString(category);
        dest.writeDouble(taxRate);
        // Booleans travel as the ints 1 or 0; the reader treats any value above zero as true.
        dest.writeInt(checked ? 1 : 0);
        dest.writeString(url);
        dest.writeString(image);
        dest.writeDouble(discountPercent);
        dest.writeDouble(listPrice);
        dest.writeString(code);
        dest.writeInt(useOverride ? 1 : 0);
        dest.writeString(unitName);
        dest.writeInt(useNet ? 1 : 0);
        dest.writeString(barcode);
        dest.writeInt(packSize);
        dest.writeDouble(weight);
        dest.writeString(comment);
        dest.writeString(note);
    }

}
