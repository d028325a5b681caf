/*
 * Opens the parameters of the tapped group. It takes the GroupItem the adapter holds at the tapped
 * position, logs its id under the GroupDataActivity tag and passes the item to openGroupParams.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.classes.GroupItem;

import com.gartedex.aclient.StringHelper;

class GroupDataItemClickListener implements AdapterView.OnItemClickListener {
    final GroupDataActivity activity;

    GroupDataItemClickListener(GroupDataActivity groupDataActivity) {
        this.activity = groupDataActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast assumes the adapter holds GroupItem objects; any other item type throws
        // ClassCastException.
        GroupItem groupItem = (GroupItem) adapterView.getItemAtPosition(position);
        StringHelper.appendAndLog(StringHelper.builder("onItemClick "), groupItem.id, "GroupDataActivity");
        this.activity.openGroupParams(groupItem);
    }
}
