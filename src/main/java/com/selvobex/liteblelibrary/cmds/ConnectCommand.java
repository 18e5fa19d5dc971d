/*
 * Drives one GATT connection to the stored MAC as a state machine kept in step. process posts a
 * runnable that opens the connection, starts service discovery once the link is up, or
 * disconnects, and each branch arms a timeout on the main handler. BluetoothGattResponse feeds
 * GATT callbacks back into this object, which advances step or tears down, and on a disconnect
 * timeout it restarts while the request's retry count allows. After discovery the characteristic
 * map goes to the client, and write and notify work is delegated to UuidCommand instances that use
 * the same gatt. Progress reaches the client as integer codes through onResponse.
 */
package com.selvobex.liteblelibrary.cmds;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selvobex.liteblelibrary.BluetoothClient;
import com.selvobex.liteblelibrary.BluetoothServiceImpl;
import com.selvobex.liteblelibrary.IResponse;
import com.selvobex.liteblelibrary.interfaces.IBluetoothGattResponse;
import com.selvobex.liteblelibrary.model.BleGattProfile;
import com.selvobex.liteblelibrary.requests.ConnectRequest;
import com.selvobex.liteblelibrary.response.BluetoothGattResponse;
import com.selvobex.liteblelibrary.services.BluetoothService;
import com.selvobex.liteblelibrary.utils.BluetoothUtils;
import com.selvobex.liteblelibrary.utils.Rog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConnectCommand extends  Command<ConnectRequest> implements IBluetoothGattResponse {

    private static final String TAG = "ConnectCommand";
    private volatile BluetoothGatt gatt;
    private String mac;
    /**
     * Values used here: -3 after connectGatt is issued, 3 once the link is reported connected, -5
     * during service discovery, 5 after discovery succeeded, -7 while disconnecting, and 8 after
     * stop.
     */
    private volatile int step;
    private BluetoothGattResponse bluetoothGattResponse;
    private UuidCommand notify, write;
    private BleGattProfile mBleGattProfile;

    /**
     * With no gatt it opens a connection. With step 3 it calls connect and starts discovery, and
     * with step -7 it disconnects. Each branch arms the timeout with its own request duration:
     * work, handshake or disconnect.
     */
    private Runnable connectOrHandshakeOrDisconnectRunnable = new Runnable() {
        @Override
        public void run() {

             if(gatt!=null) {
                 if (step == 3) {
                     if (gatt.connect()) {
                         setStep(-5);
                         gatt.discoverServices();
                         Rog.e(TAG, "开始握手:" + Thread.currentThread());
                         // Posted after setStep(-5), because setStep removes pending timeouts
                         // whenever the step changes.
                         mainThreadHandler.postDelayed(connectOrHandshakeOrDisconnectTimeOutRunnable, getRequest().getHsDuration());
                     }else {
                         stop();
                     }
                 }else if (step == -7) {
                     gatt.disconnect();
                     Rog.e(TAG, "开始断开:" + Thread.currentThread());
                     mainThreadHandler.postDelayed(connectOrHandshakeOrDisconnectTimeOutRunnable, getRequest().getDisConnectedDuration());
                 }
             }else {
                // If the adapter, the callback object or the device is missing, nothing happens
                // and no timeout is armed.
                BluetoothAdapter bluetoothAdapter = BluetoothUtils.getBluetoothAdapter();
                if(bluetoothAdapter!=null) {
                    if (bluetoothGattResponse != null) {
                        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);
                        if (bluetoothDevice != null) {
                            gatt = bluetoothDevice.connectGatt(BluetoothService.getContext(), false, bluetoothGattResponse);
                            Rog.e(TAG, "开始连接:" + Thread.currentThread());
                            // The client gets code -3 before step changes, and the work-duration
                            // timeout is armed after setStep so it is not cleared at once.
                            onResponse(-3, null);
                            setStep(-3);
                            mainThreadHandler.postDelayed(connectOrHandshakeOrDisconnectTimeOutRunnable, getRequest().getWorkDuration());
                        }
                    }
                }
             }
        }
    };

    /**
     * The action depends on the step the timeout finds. -3 ends through disconnect(false), which
     * stops. -5 refreshes the GATT cache and schedules a disconnect. -7 spends one retry. Any
     * other step is ignored.
     */
    private Runnable connectOrHandshakeOrDisconnectTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
              clearAllTimeout();
              //连接超时
              if(step==-3){
                  Rog.e(TAG,"连接失败:"+Thread.currentThread());
                  disconnect(false);
              }else if(step==-5){//握手超时
                  Rog.e(TAG,"握手失败:"+Thread.currentThread());
                  disHandshaked();
              } else if(step==-7) {//断开超时
                  Rog.e(TAG, "关闭:" + Thread.currentThread());
                  checkTimes();
              }
        }
    };


    public ConnectCommand(BluetoothServiceImpl bluetoothService, int command,ConnectRequest request,String mac) {
        super(bluetoothService, command,request);
        this.mac=mac;
        bluetoothGattResponse = new BluetoothGattResponse(this);
    }


    @Override
    public void process() {
        // Clears pending runnables so that repeated process calls leave only one connect or
        // disconnect step scheduled after the init delay.
        clearAllTimeout();
        mainThreadHandler.postDelayed(connectOrHandshakeOrDisconnectRunnable,getRequest().getInitDelay());
    }

    @Override
    public void stop() {
        // super.stop makes the service drop this command first. Then the UuidCommands are stopped,
        // gatt is closed, timers are cleared, step becomes 8 and code 8 is reported.
        super.stop();
        killAll();
        closed();
        clearAllTimeout();
        setStep(8);
        onResponse(8,null);
        Rog.e(TAG,"通讯终止:"+Thread.currentThread());
    }

    public String getMac() {
        return mac;
    }

    //检测次数  大于0 说明可以继续，等于0停止连接等
    private void checkTimes(){
        // For example, retry 3 becomes 2 and the command restarts, 2 becomes 1 and it restarts
        // again, and 1 becomes 0 and it stops. A stored retry of N therefore allows N-1 restarts,
        // each preceded by closing gatt and reporting code -4.
        int retry=getRequest().getRetry();
        retry--;
        if(retry>0){
            closed();
            onResponse(-4,null);
            getRequest().setRetry(retry);
            process();
        }else{
            stop();
        }
    }

    /**
     * With step 3, the runnable posted by process takes the connect-and-discover branch after the
     * init delay.
     */
    private void connected() {
        setStep(3);
        process();
    }

    /**
     * Maps service UUID to characteristic UUID to characteristic, and is refilled on each
     * successful discovery.
     */
    private Map<UUID, Map<UUID, BluetoothGattCharacteristic>> mDeviceProfile = new HashMap<>();

    private void handshaked(){
        clearAllTimeout();
        setStep(5);
        if(gatt!=null){
            List<BluetoothGattService> services = gatt.getServices();
            // Built in a separate map and copied in only after every service is read. Services
            // with the same UUID share one inner map, and a later characteristic with the same
            // UUID overwrites the earlier one.
            Map<UUID, Map<UUID, BluetoothGattCharacteristic>> newProfiles = new HashMap<>();
            for (BluetoothGattService service : services) {
                UUID serviceUUID = service.getUuid();
                Map<UUID, BluetoothGattCharacteristic> map = newProfiles.get(serviceUUID);
                if (map == null) {
                    map = new HashMap<>();
                    newProfiles.put(service.getUuid(), map);
                }
                List<BluetoothGattCharacteristic> characters = service.getCharacteristics();
                for (BluetoothGattCharacteristic character : characters) {
                    map.put(character.getUuid(), character);
                }
            }
            mDeviceProfile.clear();
            mDeviceProfile.putAll(newProfiles);
            mBleGattProfile = new BleGattProfile(mDeviceProfile);
            Bundle bundle=new Bundle();
            bundle.putParcelable(BluetoothClient.EXTRA_REQUEST,mBleGattProfile);
            // Code 3 carries the BleGattProfile under EXTRA_REQUEST.
            onResponse(3,bundle);
        }
    }



    /**
     * true schedules the gatt.disconnect branch through process after the init delay; false goes
     * straight to stop, which closes gatt without waiting.
     */
    private void disconnect(boolean needHandlerDelay) {
        setStep(-7);
        if(needHandlerDelay){
            process();
        }else{
            stop();
        }
    }

    private void disHandshaked() {
         if(gatt!=null){
             // The GATT cache is refreshed only on this path, which runs when discovery failed or
             // timed out.
             BluetoothUtils.refreshGattCache(gatt);
         }
         disconnect(true);
    }

    public void killAll() {
        if (notify != null) {
            notify.stop();
        }
        if (write != null) {
            write.stop();
        }
        notify = null;
        write = null;
    }

    /**
     * Timeouts are cleared only on a real change of step, so setting the same step again keeps an
     * armed timeout.
     */
    private synchronized void  setStep(int step) {
        if(this.step!=step) {
            clearAllTimeout();
            this.step = step;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    private void clearAllTimeout() {
        mainThreadHandler.removeCallbacks(connectOrHandshakeOrDisconnectRunnable);
        mainThreadHandler.removeCallbacks(connectOrHandshakeOrDisconnectTimeOutRunnable);
    }

    /**
     * Shares this object's monitor with setStep. gatt is set to null so that the next run of the
     * runnable opens a new connection with connectGatt.
     */
    private synchronized void closed() {
            if(gatt!=null) {
                gatt.close();
                gatt = null;
            }
    }

    public boolean isConnected(){
        return step==5;
    }

    @Override
    public void onConnectionStateChange(int status, int newState) {
        // Status 133 stops the command at once, without the retry path.
        if(status==133) {
            Rog.e(TAG,"133:"+Thread.currentThread());
            stop();
        }else {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Rog.e(TAG, "API连接成功:" + Thread.currentThread());
                connected();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Rog.e(TAG, "API断开连接:" + Thread.currentThread());
                // A reported disconnect ends the command immediately; states other than connected
                // and disconnected are ignored.
                disconnect(false);
            }
        }
    }

    @Override
    public void onServicesDiscovered(int status) {
        if(status==BluetoothGatt.GATT_SUCCESS){
             Rog.e(TAG, "API握手成功:" + Thread.currentThread());
             handshaked();
        }else {
             Rog.e(TAG, "API握手失败:" + Thread.currentThread());
             disHandshaked();
        }
    }


    /**
     * The write and notify UuidCommands are created on first use and then reused. Each call
     * replaces their response callback and passes in the current gatt before processing.
     */
    public void communication(int cmd, Bundle bundle, @Nullable IResponse response) {
        UuidCommand uuidCommand=null;
        switch (cmd){
            case BluetoothClient.WRITE_CODE:
                if(write==null){
                    write=new UuidCommand(this,cmd);
                }
                uuidCommand=write;
                break;
            case BluetoothClient.NOTIFY_CODE:
                if(notify==null){
                    notify=new UuidCommand(this,cmd);
                }
                uuidCommand=notify;
                break;
                default:
                    break;
        }
        // only write and notify codes have a handler
        if(uuidCommand==null)return;
        uuidCommand.setResponseBody(response);
        uuidCommand.setGatt(bundle,gatt);
        uuidCommand.process();
    }


    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {

    }

    /**
     * Write and change callbacks go only to the matching UuidCommand if one exists; read,
     * descriptor, RSSI and MTU callbacks do nothing.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic,int status) {
        if(write!=null)write.onCharacteristicWrite(characteristic,status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        if(notify!=null){
            notify.onCharacteristicChanged(characteristic);
        }
    }


    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onReadRemoteRssi(int rssi,int status) {

    }

    @Override
    public void onMtuChanged(int mtu,int status) {

    }
}
