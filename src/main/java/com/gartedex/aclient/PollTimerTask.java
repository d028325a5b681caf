/*
 * A timer job that, on each run, queues a new PacketBuilder(10) on its ExchangeTask from the
 * timer's own thread.
 */
package com.gartedex.aclient;

import com.gartedex.aclient.packet.PacketBuilder;

import java.util.TimerTask;

class PollTimerTask extends TimerTask {
    final ExchangeTask owner;

    PollTimerTask(ExchangeTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.enqueueMessage(new PacketBuilder(10));
    }
}
