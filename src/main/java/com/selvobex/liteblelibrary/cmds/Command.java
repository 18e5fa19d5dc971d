/*
 * Base for the commands a BluetoothServiceImpl runs. It holds the typed request, the request code,
 * the client's IResponse callback and a Handler on the main looper that subclasses use for delayed
 * work. Subclasses override process and stop, and stop here tells the owning service so it can
 * drop its reference.
 */
package com.selvobex.liteblelibrary.cmds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.selvobex.liteblelibrary.BluetoothServiceImpl;
import com.selvobex.liteblelibrary.IResponse;
import com.selvobex.liteblelibrary.requests.Request;

 public abstract class Command<T extends  Request> {
     protected Handler mainThreadHandler = new Handler(Looper.getMainLooper());
     private IResponse response;
    private T request;
    private BluetoothServiceImpl bluetoothService;
    private int code;

    public Command(int code){
        this.code=code;
    }

    public Command(BluetoothServiceImpl bluetoothService, int code,T request){
        this.code=code;
        this.request=request;
        this.bluetoothService=bluetoothService;
    }

    public void setResponseBody(IResponse body) {
        this.response=body;
    }

    /**
     * A null callback makes this a no-op, and a RemoteException from the remote side is swallowed,
     * so a dead client never interrupts the command.
     */
    protected void onResponse(int code,Bundle bundle) {
        try {
            if(response!=null)response.onResponse(code,bundle);
        } catch (RemoteException ignored) {
        }
    }

    public T getRequest(){
        return request;
    }

    public  void process(){
    }

    public void stop(){
        if(bluetoothService!=null){
            // Skipped when the command was built with the code-only constructor, which leaves the
            // service null.
            bluetoothService.onKill(this);
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Two commands are equal when their codes match, whatever their requests or subclasses.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj!=null&&obj instanceof Command){
            Command dst=(Command)obj;
            return dst.code==code;
        }
        return false;
    }
}
