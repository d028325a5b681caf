/*
 * Runnable that, when run, calls startServer on the service held by its AutoExchangeTask.
 */
package com.gartedex.aclient;

class RefreshRunnable2 implements java.lang.Runnable {
    final AutoExchangeTask owner;

    RefreshRunnable2(AutoExchangeTask autoexchangetask) {
        this.owner = autoexchangetask;
    }

    @Override
    public void run() {
        this.owner.service.startServer();
    }
}
