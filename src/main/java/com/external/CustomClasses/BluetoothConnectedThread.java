/*
 * Background thread that opens an RFCOMM serial link to one Bluetooth device and streams the bytes
 * it receives to the scanner as text events. run first connects and dispatches CONNECTED, or ERROR
 * if the connect fails. It then loops: it reads, decodes UTF-8 and dispatches DATA until the
 * stopped flag is set or a read fails, and finally dispatches DISCONNECTED. interrupt, which the
 * scanner's stop calls, sets that flag and closes the stream. The thread calls scanner.stop itself
 * only when it ends without having been stopped, so the scanner's reference is cleared on both
 * paths.
 */
package com.external.CustomClasses;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Arrays;

class BluetoothConnectedThread extends Thread {
    final BluetoothScanner scanner;

    BluetoothDevice device = null;                    // подключенное устройство
    BluetoothSocket socket = null;
    InputStream inputStream = null;
    /**
     * Set only by interrupt. It ends the read loop and keeps run from calling scanner.stop, whose
     * connectedThread field may by then hold a newer thread.
     */
    boolean stopped = false;


    public BluetoothConnectedThread(BluetoothScanner manager, BluetoothDevice device) {
        this.scanner = manager;
        this.device = device;

    }

    @Override
    public void interrupt() {
        stopped = true;
        try {
            // The stream is closed so that run stops reading from it; run's finally block still
            // closes the socket.
            if (this.inputStream != null) {
                this.inputStream.close();
            }
            this.inputStream = null;
        } catch (IOException e){e.printStackTrace();
        }
        super.interrupt();

    }


    @Override
    public void run() {
        try {
            // connect blocks until the link is up or throws IOException.
            this.socket = device.createRfcommSocketToServiceRecord(BluetoothScanner.SERIAL_PORT_UUID);
            this.socket.connect();
            this.inputStream = socket.getInputStream();
            this.scanner.dispatchEvent(BluetoothScanner.EVENT_CONNECTED,0,"Устройство подключено");
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            } catch (IOException closeError){closeError.printStackTrace();}
            this.scanner.dispatchEvent(BluetoothScanner.EVENT_ERROR,0, "Ошибка подключения к устройству " + e.getMessage());
            // A failed connect sends only ERROR, not DISCONNECTED. The scanner then drops this
            // thread so startConnect can build a new one, unless it was already stopped.
            if (!stopped) {
                this.scanner.stop();
            }
            return;
        }

        try {
            int size;
            byte[] buffer = new byte[1024];
            byte[] tail = new byte[0];
            // Polls available() and reads only when bytes are waiting, so read does not block and
            // the stopped flag is checked between reads.
            while (! stopped) {

                if (this.inputStream.available() > 0) {
                    size = this.inputStream.read(buffer);
                    if (size > 0) {
                        Log.v(BluetoothScanner.LOG_TAG, "size " + size);
                        // Bytes held back from the previous read go in front of the new ones, e.g.
                        // tail [E2 82] plus read [AC 41] gives [E2 82 AC 41].
                        final byte[] data = new byte[tail.length + size];
                        System.arraycopy(tail,0, data,0,tail.length);
                        System.arraycopy(buffer,0, data,tail.length,size);
                        int complete = completeLength(data);
                        // Only the first complete bytes are decoded; the rest become the tail for
                        // the next read.
                        tail = Arrays.copyOfRange(data, complete, data.length);
                        String res = "";

                        // Each chunk is decoded on its own by a decoder that reports malformed
                        // input. Trailing bytes of a character split across two reads are kept
                        // and decoded with the next chunk.
                        Charset cset = Charset.forName("UTF8");
                        CharsetDecoder dec = cset.newDecoder();
                        CharBuffer chars = null;
                        try {
                            chars = dec.decode(ByteBuffer.wrap(data, 0, complete));
                        } catch (CharacterCodingException e) {
                            e.printStackTrace();
                        }
                        // If decoding fails, chars stays null and DATA is still sent, with an
                        // empty string.
                        if (chars != null) {
                            res = chars.toString();
                        }
                        Log.v(BluetoothScanner.LOG_TAG, "res " + res);
                        this.scanner.dispatchEvent(BluetoothScanner.EVENT_DATA,0,res);

                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after both a normal stop and a read error. It sends DISCONNECTED and, unless this
            // thread was already stopped, clears the scanner's thread reference.
            Log.v(BluetoothScanner.LOG_TAG,"ConnectedThread Stop");
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
                this.scanner.dispatchEvent(BluetoothScanner.EVENT_DISCONNECTED,0,"Устройство отключено");
                if (!stopped) {
                    this.scanner.stop();
                }
            } catch (IOException e){e.printStackTrace();}
        }

    }

    /**
     * Returns how many leading bytes end on a whole UTF-8 character. It steps back over at most
     * three trailing continuation bytes (10xxxxxx) to the lead byte, takes the sequence length
     * from the lead's high bits, and cuts before the lead if too few bytes follow it. Example [41
     * E2 82]: i moves from 2 to 1, lead E2 needs 3 bytes but only 2 remain, so 1 is returned and
     * [E2 82] is kept. An array made only of continuation bytes returns its full length.
     */
    private static int completeLength(byte[] b) {
        int i = b.length - 1;
        while (i >= 0 && i > b.length - 4 && (b[i] & 0xC0) == 0x80) {
            i--;
        }
        if (i < 0) {
            return b.length;
        }
        int lead = b[i] & 0xFF;
        int need = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
        return (b.length - i < need) ? i : b.length;
    }
}
