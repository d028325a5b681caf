/*
 * Sender loop for ExchangeTask. Each permit released on sendPermits lets it take one packet from
 * outgoingQueue, encode it and write it fully to the channel. The loop ends when the task's
 * cancelled or stopped flag is set. After logging any write error it sets stopped itself, which
 * also ends the loop.
 */
package com.gartedex.aclient;

import android.util.Log;

import com.gartedex.aclient.packet.Packet;


import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;

class SendRunnable implements Runnable {
    final ExchangeTask server;

    SendRunnable(ExchangeTask exchangeServer) {
        this.server = exchangeServer;
    }

    public void run() {
        while (!this.server.cancelled && !this.server.stopped) {
            try {
                // Blocks until a permit is available. An interrupt is only printed, and the loop
                // goes on to recheck the flags.
                this.server.sendPermits.acquire();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // The flags are checked again after the wait, so a stop set while the loop was blocked
            // ends it before any packet is sent.
            if (this.server.cancelled || this.server.stopped) {
                break;
            }
            Packet packet = (Packet) this.server.outgoingQueue.poll();
            Log.v("ExchangeServer", StringHelper.builder("SendRunnable size: ").append(this.server.outgoingQueue
                    .size()).toString());
            // poll returns null on an empty queue, and the permit is then used up with nothing
            // sent.
            if (packet == null) {
                continue;
            }
            ByteBuffer buffer = packet.encode();
            // A channel write may send only part of the buffer, so writing repeats until no bytes
            // remain.
            while (buffer.hasRemaining()) {
                String error = null;
                try {
                    this.server.channel.write(buffer);
                } catch (ClosedChannelException e) {
                    Log.v("ExchangeServer", StringHelper.builder("ClosedChannelException ").append(e.getMessage()).toString());
                    error = new StringBuilder("Канал был закрыт при отправки пакета ").append(e.getMessage()).toString();
                } catch (SocketException e2) {
                    Log.v("ExchangeServer", StringHelper.builder("SocketException ").append(e2.getMessage()).toString());
                    error = new StringBuilder("Сокет был закрыт при отправки пакета ").append(e2.getMessage()).toString();
                } catch (Exception e3) {
                    e3.printStackTrace();
                    error = "Ошибка при отправки пакета " + e3.getMessage();
                }
                // On error the inner loop breaks and the rest of this packet is left unsent. The
                // outer loop then ends because stopped is true.
                if (error != null) {
                    AppUtils.logMessage(error);
                    this.server.stopped = true;
                    break;
                }
            }
            buffer.clear();
        }
        Log.v("ExchangeServer", "SendRunnable finish");
        AppUtils.logMessage("Отправка остановлена");
    }
}
