/*
 * Opens a document screen for the current task from a button whose tag names the document type.
 * Requests are refused with a message while the customer or the address is blocked. An existing
 * document is opened by its id; otherwise the customer and address ids and names go along so a new
 * document can be filled. The task activity gets the result back under request code 3200, and the
 * session is marked active.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.gartedex.aclient.documents.DocumentsActivity;


class DocumentOpenClickListener implements android.view.View.OnClickListener {
    final TaskActivity taskActivity;

    DocumentOpenClickListener(TaskActivity taskactivity) {
        this.taskActivity = taskactivity;
    }

    @Override
    public void onClick(View view) {
        // The view tag carries the document type. A type for which createDocumentIntent returns null does
        // nothing.
        String type = String.valueOf(view.getTag());
        Intent intent = DocumentsActivity.createDocumentIntent(view.getContext(), type);
        if(intent == null) return;

        if("request".equals(type)) {
            if(taskActivity.customerBlocked) {
                Toast.makeText(view.getContext(), AppUtils.getArrayText(view.getContext(),
                        R.array.clientBlocked), Toast.LENGTH_SHORT).show();
                return;
            }
            if(taskActivity.addressBlocked) {
                StringHelper.showHint(view, R.string.address_blocked, 0);
                return;
            }
            // A documentId that is neither empty nor the all-zero id means a request already
            // exists, so isNewRequest is sent as false.
            if(!TextUtils.isEmpty(taskActivity.task.documentId) &&
                    !"00000000-0000-0000-0000-000000000000".equals(taskActivity.task.documentId)) {
                intent.putExtra("isNewRequest", false);
            }
        }
        intent.putExtra("id_task", taskActivity.taskId);
        // The same test picks what identifies the document: with no real documentId the customer
        // and address are sent, else only idDocument.
        if(TextUtils.isEmpty(taskActivity.task.documentId) ||
                "00000000-0000-0000-0000-000000000000".equals(taskActivity.task.documentId)) {
            intent.putExtra("id_customer", taskActivity.customerId);
            intent.putExtra("id_address", taskActivity.addressId);
            intent.putExtra("customerName", taskActivity.customerName);
            intent.putExtra("addressName", taskActivity.addressName);
        } else {
            intent.putExtra("idDocument", taskActivity.task.documentId);
        }
        taskActivity.startActivityForResult(intent, 3200);
        ((AClientApp)taskActivity.getApplication()).getSession().markActive();
    }
}
