package com.gartedex.aclient;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the server's message on one document of the journal: its type icon and name, status,
 * date, customer, address and the message text.
 */
public class RequestMessageActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_message_view);
        Intent intent = getIntent();
        int icon = intent.getIntExtra("icon", 0);
        if (icon != 0)
            ((ImageView) findViewById(R.id.ivMessageIcon)).setImageResource(icon);
        ((TextView) findViewById(R.id.tvMessageLabel)).setText(intent.getStringExtra("label"));
        ((TextView) findViewById(R.id.tvMessageStatus)).setText(intent.getStringExtra("status"));
        ((TextView) findViewById(R.id.tvMessageDate)).setText(intent.getStringExtra("dateTime"));
        ((TextView) findViewById(R.id.tvMessageCustomer)).setText(intent.getStringExtra("customer"));
        ((TextView) findViewById(R.id.tvMessageAddress)).setText(intent.getStringExtra("address"));
        ((TextView) findViewById(R.id.tvMessageText)).setText(intent.getStringExtra("msg"));
        findViewById(R.id.btnMessageClose).setOnClickListener(new RequestMessageCloseListener(this));
    }
}
