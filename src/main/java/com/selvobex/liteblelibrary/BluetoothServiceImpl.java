/*
 * Routes calls that arrive through the IBluetoothService binder stub to command objects. A search
 * code builds a SearchCommand and a connect code builds a ConnectCommand; any other code either
 * stops the search or goes to the current ConnectCommand when the bundle's MAC matches its own.
 * The service keeps at most one search and one connect command, and commands call onKill when they
 * stop so the matching field is cleared. A static lock guards creating and using the commands, and
 * each call that passes the BLE checks first stops any running search.
 */
package com.selvobex.liteblelibrary;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selvobex.liteblelibrary.cmds.Command;
import com.selvobex.liteblelibrary.cmds.ConnectCommand;
import com.selvobex.liteblelibrary.cmds.SearchCommand;
import com.selvobex.liteblelibrary.requests.ConnectRequest;
import com.selvobex.liteblelibrary.requests.SearchRequest;
import com.selvobex.liteblelibrary.utils.BluetoothUtils;

public class BluetoothServiceImpl extends IBluetoothService.Stub {

    private static final String TAG = "BluetoothServiceImpl";
    /**
     * Static, so one lock is shared by every instance of this class.
     */
    private static Object lock=new Object();
    private SearchCommand searchCommand;
    private ConnectCommand connectCommand;


    @Override
    public void callBluetoothApi(int command,Bundle bundle,@Nullable IResponse response) {
        // When BLE is unsupported or Bluetooth is off the call returns at once, and the response
        // callback is never invoked.
        if (!BluetoothUtils.isBleSupported() || !BluetoothUtils.isBluetoothEnabled()) return;
        // Any running scan is stopped before every accepted command, including a new search, so a
        // search request replaces the previous scan rather than adding to it.
        stopSearch();
        Command c=null;
        switch (command){
            case BluetoothClient.SEARCH_CODE:
                synchronized (lock) {
                   // The class loader must be set before getParcelable so the request's Parcelable
                   // class can be resolved while the bundle is unmarshalled.
                   bundle.setClassLoader(BluetoothServiceImpl.class.getClassLoader());
                   SearchRequest searchRequest=bundle.getParcelable(BluetoothClient.EXTRA_REQUEST);
                   searchCommand=new SearchCommand(this,command,searchRequest);
                   c=searchCommand;
                }
                break;
            case BluetoothClient.CONNECT_CODE:
                synchronized (lock) {
                    // A second connect request is ignored while a ConnectCommand exists; the field
                    // is cleared only through onKill or close.
                    if(connectCommand!=null)return;
                    bundle.setClassLoader(BluetoothServiceImpl.class.getClassLoader());
                    ConnectRequest connectRequest=bundle.getParcelable(BluetoothClient.EXTRA_REQUEST);
                    String mac = bundle.getString(BluetoothClient.EXTRA_MAC);
                    connectCommand=new ConnectCommand(this,command,connectRequest,mac);
                    c=connectCommand;
                }
                break;
            default:
                others(command, bundle, response);
                break;
        }
        // process runs outside the lock, and the default branch leaves c null, so no command is
        // started there.
        if (c != null) {
            c.setResponseBody(response);
            c.process();
        }
    }


    private void others(int command,Bundle bundle,@Nullable IResponse response) {
         switch (command){
             case BluetoothClient.STOP_SEARCH_CODE:
                stopSearch();
                 break;
             default:
                 String mac = bundle.getString(BluetoothClient.EXTRA_MAC);
                 // Forwarded codes are dropped silently unless a connect command exists for
                 // exactly the MAC in the bundle.
                 if(connectCommand==null)return;
                 if(!connectCommand.getMac().equals(mac))return;
                    synchronized (lock){
                        connectCommand.communication(command, bundle, response);
                    }
                 break;
         }
    }

    /**
     * Called from Command.stop; any command that is not a SearchCommand is treated as the connect
     * command.
     */
    public void onKill(Command command){
            if (command instanceof SearchCommand) {
                searchCommand = null;
            }else {
                connectCommand=null;
            }
    }

    public void close(){
        synchronized (lock) {
            if (searchCommand != null) {
                searchCommand.stop();
            }
            if(connectCommand!=null){
                connectCommand.stop();
            }
        }
        searchCommand=null;
        connectCommand=null;
    }

    public void stopSearch() {
        synchronized (lock) {
            if (searchCommand != null) {
                searchCommand.stop();
            }
        }
        searchCommand = null;
    }

}
