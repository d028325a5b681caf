/*
 * Starts the screen for a tapped document row, for a result with request code 0. In normal mode it
 * opens the product at the tag's position. Serial products (product_type 1) go to
 * SerialsSellActivity and all others go to ProductItemActivity, carrying the item and the
 * document's storage, legal entity, customer, address, price type and request ids. In choice mode
 * it opens ProductChoiceActivity instead, with the same context and a flag.
 */
package com.gartedex.aclient.documents.request;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CommonClasses.ProductItem;

class OpenItemClickListener implements View.OnClickListener {
    private final RequestActivity activity;

    OpenItemClickListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;

        // choiceMode decides whether the tag is read at all. In choice mode no item is looked up.
        if (!activity.choiceMode) {
            // обычное открытие товара
            int itemPosition = Integer.valueOf(view.getTag().toString());
            CommonClasses.ProductItem item = activity.items.get(itemPosition);
            if (item == null) return;
            // для серийных товаров создаем другую форму
            Class target = item.getInt("product_type") == 1 ? SerialsSellActivity.class : ProductItemActivity.class;
            // The item travels under its class's canonical name as the key.
            intent = new Intent(activity, target)
                    .putExtra(CommonClasses.ProductItem.class.getCanonicalName(), item)
                    .putExtra("id_storage", activity.storageId)
                    .putExtra("id_urlico", activity.urlicoId)
                    .putExtra("id_customer", activity.customerId)
                    .putExtra("id_address", activity.addressId)
                    .putExtra("id_pt", activity.priceTypeId)
                    .putExtra("id_request", activity.requestId);

        } else {
            // открываем выбор товара с флагом
            intent = new Intent(activity, ProductChoiceActivity.class);
            // Here the request id goes under "id_record", not "id_request" as in the branch above.
            intent.putExtra("id_record", activity.requestId);
            intent.putExtra("id_address", activity.addressId);
            intent.putExtra("id_urlico", activity.urlicoId);
            intent.putExtra("id_customer", activity.customerId);
            intent.putExtra("id_pt", activity.priceTypeId);
            intent.putExtra("id_storage", activity.storageId);
            // flag=true is passed only to the choice screen.
            intent.putExtra("flag", true);
        }

        // Both screens report back through the activity's result callback with request code 0.
        activity.startActivityForResult(intent, 0);
    }
}
