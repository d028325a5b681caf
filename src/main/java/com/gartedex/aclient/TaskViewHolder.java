/*
 * A view holder for a task row. bind finds each part of the task_item layout once and keeps it in
 * a field for the adapter to fill. The parts include the type marker, the icons, the customer and
 * address fields, the status, the document, the date, the assigned user and the messages button.
 * Fields stay null until bind has run.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class TaskViewHolder extends ListItemHolder {

    View viewTypeView;
    ImageView subIndicator;
    ImageView icon;
    TextView taskType;
    TextView status;
    TextView document;
    ImageView documentIcon;
    TextView address;
    TextView customer;
    TextView customerStatus;
    TextView subject;
    TextView date;
    TextView assignedUser;
    ImageButton messagesButton;
    View rootView;

    /**
     * The adapter argument is not stored; only the base holder is set up.
     */
    public TaskViewHolder(BaseAdapter parentAdapter) {
        super();
    }

    @Override
    public int getLayoutId() {
        return R.layout.task_item;
    }

    @Override
    public void bind(View view) {
        // rootView keeps the whole row alongside its separate parts.
        rootView = view;
        viewTypeView = view.findViewById(R.id.viewType);
        subIndicator = (ImageView)view.findViewById(R.id.imgSubIndicator);
        icon = (ImageView)view.findViewById(R.id.ivIcon);
        address = (TextView)view.findViewById(R.id.tvAddress);
        customer = (TextView)view.findViewById(R.id.tvCustomer);
        customerStatus = (TextView)view.findViewById(R.id.tvCustomerStatus);
        subject = (TextView)view.findViewById(R.id.tvSubject);
        date = (TextView)view.findViewById(R.id.tvDate);
        messagesButton = (ImageButton)view.findViewById(R.id.btnMessages);
        documentIcon = (ImageView)view.findViewById(R.id.ivDocumentIcon);
        document = (TextView)view.findViewById(R.id.tvDocument);
        status = (TextView)view.findViewById(R.id.tvStatus);
        taskType = (TextView)view.findViewById(R.id.tvTaskType);
        assignedUser = (TextView)view.findViewById(R.id.tvAssignedUser);
    }

}
