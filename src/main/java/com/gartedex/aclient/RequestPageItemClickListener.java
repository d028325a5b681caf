/*
 * Click handler for the request page list: on a record row, it stores the record's phone as the
 * selected id, decides which actions of the activity's action handler are enabled, and shows that
 * handler anchored at the row. Actions start all enabled and are narrowed by successive rules
 * based on status, message, view type and one setting, so a later rule overrides an earlier one. A
 * null item is only logged, and other non-record items are ignored.
 */
package com.gartedex.aclient;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.RecordInfo;
import com.gartedex.aclient.classes.items.RequestItem;


class RequestPageItemClickListener implements AdapterView.OnItemClickListener {
    final RequestPageActivity activity;

    RequestPageItemClickListener(RequestPageActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem item = (ListItem)parent.getItemAtPosition(position);
        if(item == null) {
            Log.v("RequestPageActivity", "onItemClick: item == null");
            AppUtils.writeLog("RequestPageActivity onItemClick: item == null");
        } else if(item instanceof RecordInfo) {
            RecordInfo record = (RecordInfo)item;
            // selectedId holds the record's phone value, not its list position.
            this.activity.selectedId = record.getPhone();
            String status = record.getStatus();
            String message = record.getMessage();
            // notInWork is true for a null status and for any status other than the two quoted
            // ones; for example, "(На отправку)" gives false.
            boolean notInWork = status == null || !"(В работе)".equals(status) && !"(На отправку)".equals(status);
            Log.v("RequestPageActivity", StringHelper.builder("onItemClick: ").append(record.getName()).toString());
            this.activity.actionHandler.setAllEnabled(true);
            this.activity.actionHandler.disable('m');
            this.activity.actionHandler.disable('n');
            if(notInWork) {
                this.activity.actionHandler.disable('d');
                this.activity.actionHandler.disable('e');
            } else {
                this.activity.actionHandler.disable('h');
                this.activity.actionHandler.disable('l');
                this.activity.actionHandler.disable('j');
                // In the in-work branch, this second status also turns 'e' off and turns 'm' back
                // on, undoing the disable of 'm' done above.
                if("(На отправку)".equals(status)) {
                    this.activity.actionHandler.disable('e');
                    this.activity.actionHandler.enable('m');
                }
            }

            if(item.getViewType() == 5) {
                // The prefUPDForm setting is read from the database with false as the default, and
                // only for view type 5.
                boolean updForm = DatabaseHelper.getParam(this.activity.getBaseContext(), "prefUPDForm", Boolean.valueOf(false), Boolean.class).booleanValue();
                if(notInWork && updForm) {
                    this.activity.actionHandler.disable('k');
                }

                RequestItem request = (RequestItem)item;
                if(!TextUtils.isEmpty(request.fileName)) {
                    this.activity.actionHandler.enable('n');
                }

                if(notInWork && "1C".equals(request.source)) {
                    this.activity.actionHandler.disable('l');
                }
            }

            // Rows of any other view type always lose 'k'; for type 5, 'k' is dropped only when
            // the record is not in work and the setting is on.
            if(item.getViewType() != 5) {
                this.activity.actionHandler.disable('k');
            }

            if(item.getViewType() == 6 || item.getViewType() == 15 || item.getViewType() == 27) {
                this.activity.actionHandler.disable('i');
                this.activity.actionHandler.disable('m');
            }

            if(TextUtils.isEmpty(message)) {
                this.activity.actionHandler.disable('j');
            }

            // View type 30 overrides every earlier rule: all actions are turned off, then only 'h'
            // and 'f' are turned back on.
            if(item.getViewType() == 30) {
                this.activity.actionHandler.setAllEnabled(false);
                this.activity.actionHandler.enable('h');
                this.activity.actionHandler.enable('f');
            }

            this.activity.actionHandler.show(view);
            this.activity.selectedItem = item;
        }

    }
}
