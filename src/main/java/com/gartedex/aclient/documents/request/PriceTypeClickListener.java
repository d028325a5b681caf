package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import b.a.a.a.a_2;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.CommonClasses;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class PriceTypeClickListener implements View.OnClickListener {
    final ProductChoiceActivity activity;

    PriceTypeClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View paramView) {
        this.activity.hideKeyboard();
        int position = ((Integer) ((View) paramView.getParent()).getTag()).intValue();
        a_2.b("onPriceTypeClick ", position, "ProductChoiceActivity");
        this.activity.selectedPosition = position;
        this.activity.selectedItem = ((CommonClasses.ProductChoiceItem) this.activity.items.get(position));
        if (this.activity.priceTypes.size() == 0) {
            Toast.makeText(this.activity, "Типы цен не заданы!", 0).show();
        } else {
            int index = 0;
            int selectedItem = 0;
            String priceTypeName;
            for (Iterator sI = this.activity.priceTypes.keySet().iterator(); sI.hasNext(); ) {
                priceTypeName = (String) sI.next();
                if (priceTypeName.equals(this.activity.selectedItem.priceTypeId))
                    selectedItem = index;
                index++;
            }
            ArrayList arrayList = new ArrayList();
            priceTypeName = AppPreferences.from(this.activity).getCurrencyLong();
            CharSequence[] values = new CharSequence[this.activity.priceTypes.size()];
            int i = 0;
            double price;
            for (Map.Entry e : (Set<Map.Entry>) this.activity.priceTypes.entrySet()) {
                arrayList.add(e.getKey());
                price = (float) this.activity.app.getTypePrice((String) e.getKey(), this.activity.selectedItem.productId, this.activity.storageId);
                if (price == 0.0D)
                    price = this.activity.selectedItem.price;
                values[i] = String.format(Locale.US, "%1$s (%2$2.2f %3$s)", new Object[]{e.getValue(), Double.valueOf(price), priceTypeName});
                i++;
            }
            AlertDialog.Builder ad = new AlertDialog.Builder(this.activity);
            ad.setTitle("Тип цен");
            ad.setSingleChoiceItems(values, selectedItem, new DiscountChoiceDialogListener(this, arrayList));
            ad.show();
        }
    }
}
