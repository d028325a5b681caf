package com.gartedex.aclient;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one product row (list, gallery or grid cell), looked up once by the adapter and
 * kept as the row's tag; CommonClasses.ProductItem draws into it.
 */
public class ProductViewHolder {
    public View view;
    public View container;
    public TextView name;
    public TextView price;
    public TextView weight;
    public TextView seriesCount;
    public TextView storageCount;
    public TextView markup;
    public TextView sumProfit;
    public TextView profit;
    public TextView tempCount;
    public TextView tempRate;
    public TextView tempRest;
    public TextView quantityInput;
    public View typeBadge;
    public TextView count;
    public TextView packs;
    public TextView onPoint;
    public TextView rest;
    public TextView storageRest;
    public TextView measure;
    public ImageView productImage;
    public ImageView serialIcon;
    public ImageView icon;
    public View priceCustomerLayout;
    public TextView priceCustomer;
    public View shipmentLayout;
    public TextView shipment1;
    public TextView shipment2;
    public TextView shipment3;
    public TextView shipment4;
    public TextView shipment5;
}
