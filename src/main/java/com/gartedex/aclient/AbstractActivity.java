/*
 * Base screen that, on every start, sends ExchangeService.createEventIntent(0) as a local
 * broadcast before the normal start.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class AbstractActivity extends AbstractBaseActivity {
	
    @Override
    protected void onStart() {
        Intent intent = ExchangeService.createEventIntent(0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    	super.onStart();
    }

}
