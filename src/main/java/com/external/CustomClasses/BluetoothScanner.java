/*
 * Manages one Bluetooth serial connection and relays its events to registered Handlers. Callers
 * add listeners, then call connect with an address or a bonded device name; connect prepares the
 * default adapter and looks up the device. The connection then starts automatically when
 * autoConnect is set, or through startConnect. The connection thread reports ERROR, CONNECTED,
 * DATA and DISCONNECTED through dispatchEvent. stop interrupts that thread and drops it so a later
 * startConnect can build a new one.
 */
package com.external.CustomClasses;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BluetoothScanner {

    /**
     * Well-known Serial Port Profile UUID, used to open the RFCOMM socket.
     */
    static final UUID SERIAL_PORT_UUID=UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // Код сообщения об ошибке
    public static final int EVENT_ERROR=1;
    // Код сообщения об Соединении с устройством
    public static final int EVENT_CONNECTED=2;
    // Код сообщения об Отсоединении с устройством
    public static final int EVENT_DISCONNECTED=3;
    // Код сообщения о полученных данных
    public static final int EVENT_DATA=4;
    // Название лога
    public static final String LOG_TAG = "BluetoothScannerManager";


    // Адаптер по умолчанию
    BluetoothAdapter adapter =null;
    // Подключаемое устройство
    BluetoothDevice device = null;
    // Поток обеспечивающий подключение к bluetooth и чтение данных
    BluetoothConnectedThread connectedThread=null;
    // Автподключение по умолчанию
    public boolean autoConnect=false;

    /**
     * Handlers that receive events; add, remove and dispatch all touch it under this object's
     * lock.
     */
    ArrayList listeners=null;


    public BluetoothScanner(Context context, boolean autoConnect) {
        // Array of listeners
        this.listeners = new ArrayList();

        this.autoConnect=autoConnect;
    }



    /**
     * Runs only while no adapter is held. If none is available, the field stays null, an ERROR is
     * sent, and the next call tries again.
     */
    private void initAdapter() {
        if (this.adapter ==null){
            // Получаем адаптер Bluetooth
            adapter =BluetoothAdapter.getDefaultAdapter();
            if (this.adapter !=null){
                 this.adapter.startDiscovery();
            } else {
                dispatchEvent(BluetoothScanner.EVENT_ERROR,0,"Необходимо включить Bluetooth");
            }
        }
    }

    public Set getBondedDevices() {
        if (this.adapter ==null) {
            dispatchEvent(BluetoothScanner.EVENT_ERROR,0,"Необходимо включить Bluetooth");
            return null;
        }
        return this.adapter.getBondedDevices();
    }

    /**
     * Also called from the connection thread. Each listener gets its own Message: what is the
     * event code, arg1 is par1_ and obj is the text, and the Message is handled on that Handler's
     * thread.
     */
    public synchronized void dispatchEvent(int code, int par1_, String par2_) {


        Log.v(LOG_TAG,"dispatchEventListener "+code + " param2 "+par2_);
        Message msg = null;
        for (Handler listener : (ArrayList<Handler>)this.listeners) {
            msg = Message.obtain(listener,code);
            msg.obj=par2_;
            msg.arg1=par1_;
            msg.sendToTarget();
        }
    }


    /**
     * A null name stops after adapter setup and leaves any previously found device in place.
     */
    public void connect(int type, String deviceName) {

        Log.v(LOG_TAG,"init");
        initAdapter();
        if (deviceName==null) {
            return;
        }

        findAndConnect(type, deviceName);

    }

    public synchronized void addListener(Handler listener) {
        if (listener==null) {
            throw new NullPointerException();
        }
        this.listeners.add(listener);

    }

    public int getState() {
        return this.adapter ==null ? BluetoothAdapter.STATE_OFF : this.adapter.getState();
    }

    /**
     * type 0 treats deviceName as a hardware address; any other type takes the first bonded device
     * whose name matches exactly.
     */
    public void findAndConnect(int type, String deviceName) {

        if (this.adapter ==null){
            dispatchEvent(BluetoothScanner.EVENT_ERROR,0,"Необходимо включить Bluetooth");
            return;
        }

        // type 0 - по адресу, иначе - по имени среди сопряжённых устройств
        if (type == 0) {
            this.device =this.adapter.getRemoteDevice(deviceName);
        } else {
            this.device = null;
            // getBondedDevices cannot return null here because the adapter was checked above.
            for (final BluetoothDevice d :(Set<BluetoothDevice>) this.getBondedDevices()){
               if (d.getName()!=null && d.getName().equals(deviceName)){
                   this.device=d;
                   break;
               }
            }
        }
        if (this.device==null){
            dispatchEvent(BluetoothScanner.EVENT_ERROR,0,"Не найдено устройство "+deviceName);
            return;
        }
        if (this.autoConnect){
            this.startConnect();
        }


    }

    public synchronized void removeListener(Handler listener) {
        this.listeners.remove(listener);
    }

    /**
     * Reflects only the thread's state, so it can be true before CONNECTED has been sent.
     */
    public boolean isConnected() {
        Thread.State state=(this.connectedThread==null) ? Thread.State.TERMINATED : this.connectedThread.getState();
        return Thread.State.RUNNABLE.equals(state);
    }

    /**
     * Does nothing while a thread exists, so at most one connection runs. Discovery is cancelled
     * before connecting because it slows the connection down.
     */
    public void startConnect() {
        if (this.device ==null){
            return;
        }
        if (this.connectedThread ==null){
            initAdapter();
            this.adapter.cancelDiscovery();
            this.connectedThread = new BluetoothConnectedThread(this, this.device);
            this.connectedThread.start();
        }
    }

    /**
     * Clearing the reference lets startConnect create a fresh thread. interrupt sets that thread's
     * stopped flag so the thread does not call stop again.
     */
    public void stop() {
        Log.v(LOG_TAG,"stop");

        if (this.connectedThread !=null) {
            this.connectedThread.interrupt();
            this.connectedThread = null;
        }

    }


}
