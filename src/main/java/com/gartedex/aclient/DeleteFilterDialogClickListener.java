/*
 * Builds and shows, on each click, the dialog for deleting documents on the request page. The
 * title depends on the filter's document type. The OK button passes the four radio buttons, the
 * date picker and the dialog to PeriodOkListener, which makes the choice, and Cancel goes to
 * DismissClickListener.
 */
package com.gartedex.aclient;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;

import java.util.Locale;

class DeleteFilterDialogClickListener implements View.OnClickListener {
    final RequestPageActivity activity;

    DeleteFilterDialogClickListener(RequestPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A new dialog is built on each click, so no dialog state carries over between openings.
        final Dialog dialog = new Dialog(activity, R.style.AB_Dialog);
        dialog.setContentView(R.layout.request_delete_filter);

        String documentTitle;
        // Any type other than this fixed value gets a title that names that document kind,
        // lowercased in the default locale; the fixed value gets a generic deletion heading.
        if (!"00000000-0000-0000-0000-000000000000".equals(activity.filter.type)) {
            documentTitle = "Удалить ";
            documentTitle += DocumentLabels.getDocumentName(view.getContext(), activity.filter.type, false).toLowerCase(Locale.getDefault());
        } else
            documentTitle = "Удаление документов";
        dialog.setTitle(documentTitle);
        dialog.setCancelable(true);

        final RadioButton btn1 = (RadioButton) dialog.findViewById(R.id.rdbutt1);
        final RadioButton btn2 = (RadioButton) dialog.findViewById(R.id.rdbutt2);
        final RadioButton btn3 = (RadioButton) dialog.findViewById(R.id.rdbutt3);
        final RadioButton btn4 = (RadioButton) dialog.findViewById(R.id.rdbutt4);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePickerDelete);
        Button btnOk, btnCancel;
        btnOk = (Button) dialog.findViewById(R.id.btnOk);
        // Note the argument order: the fourth radio button is passed before the first three.
        btnOk.setOnClickListener(new PeriodOkListener(this, datePicker, btn4, btn1, btn2, btn3, dialog));

        btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new DismissClickListener(this, dialog));

        dialog.show();
    }
}
