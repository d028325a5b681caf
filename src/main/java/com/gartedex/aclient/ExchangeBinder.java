/*
 * A Binder subclass for the exchange service that keeps no state of its own.
 */
package com.gartedex.aclient;

import android.os.Binder;

public class ExchangeBinder extends Binder {

    public ExchangeBinder(ExchangeService exchangeService) {
    }
}
