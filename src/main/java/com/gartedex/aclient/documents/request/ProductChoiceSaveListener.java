/*
 * Stores the choices from the product filter dialog in activity.filterSettings and reloads the
 * product list. Four checkboxes set the flags for hiding rows without remains or prices and for
 * using the price bounds. Two text fields give the bounds, and one checkbox per attribute, found
 * by tag in the container, adds or removes that attribute. The filter's active state is then
 * recomputed and shown on the filter button before the reload.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gartedex.aclient.ProductAttribute;

import java.util.List;

class ProductChoiceSaveListener  implements DialogInterface.OnClickListener {
    private final ProductChoiceActivity activity;
    /**
     * The four boxes map in order to hideNullRemains, hideNullPrices, priceFromChecked and
     * priceToChecked.
     */
    private final CheckBox firstBox, secondBox, thirdBox, fourthBox;
    /**
     * firstText feeds priceToValue and secondText feeds priceFromValue.
     */
    private final EditText firstText, secondText;
    private final ViewGroup container;

    ProductChoiceSaveListener(ProductChoiceActivity activity, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox,
                                     CheckBox fourthBox, EditText firstText, EditText secondText, ViewGroup container) {
        this.activity = activity;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.fourthBox = fourthBox;
        this.firstText = firstText;
        this.secondText = secondText;
        this.container = container;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // запоминаем настройки и добавляем ограничения
        activity.filterSettings.hideNullRemains = firstBox.isChecked();
        activity.filterSettings.hideNullPrices = secondBox.isChecked();
        activity.filterSettings.priceFromChecked = thirdBox.isChecked();
        activity.filterSettings.priceToChecked = fourthBox.isChecked();
        // An empty field, or one out of the int range, stores 0.
        activity.filterSettings.priceToValue = parsePrice(firstText);
        activity.filterSettings.priceFromValue = parsePrice(secondText);

        // список свойств
        for (ProductAttribute item : (List<ProductAttribute>) activity.filterSettings.attributes) {
            // The container must hold a checkbox tagged with each attribute's id. Unchecked boxes
            // remove the attribute, so the list keeps only what is checked now.
            CheckBox current = (CheckBox)container.findViewWithTag(item.getId());
            if (current.isChecked()) activity.filterSettings.addAttribute(item.getId()); else activity.filterSettings.removeAttribute(item.getId());
        }

        // Computed only after every setting is stored, so the button's selected state matches the
        // new filter.
        activity.filterSettings.filterActive = activity.filterSettings.isFilterActive();
        activity.filterButton.setSelected(activity.filterSettings.filterActive);
        activity.reloadProducts();
    }

    /**
     * Examples: "150" gives 150, while "", "12.5" or "3000000000" throw NumberFormatException and
     * give 0.
     */
    private static int parsePrice(EditText text) {
        try {
            return Integer.parseInt(text.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
