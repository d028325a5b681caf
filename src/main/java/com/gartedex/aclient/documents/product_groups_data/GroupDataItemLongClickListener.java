/*
 * Long press on a group row. It logs the group id and, for an editable group only, asks the
 * activity to confirm deletion, passing the group's id and name.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.classes.GroupItem;

import com.gartedex.aclient.StringHelper;

class GroupDataItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final GroupDataActivity activity;

    GroupDataItemLongClickListener(GroupDataActivity groupDataActivity) {
        this.activity = groupDataActivity;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        GroupItem groupItem = (GroupItem) adapterView.getItemAtPosition(position);
        StringHelper.appendAndLog(StringHelper.builder("onItemLongClick "), groupItem.id, "GroupDataActivity");
        // Only groups that have data offer to clear it.
        if (groupItem.editable) {
            this.activity.confirmDelete(groupItem.id, groupItem.name);
            // Editable groups report the long click as consumed.
            return true;
        }
        // Non-editable groups return false, so the long press is not consumed and the list may go
        // on to handle the touch itself.
        return false;
    }
}
