/*
 * Contract for a BLE client. A search is run with a SearchRequest and reports through
 * ISearchResponse, and a connection is made by MAC with a ConnectRequest. Reads, writes and
 * notifications then address a characteristic by MAC, service UUID and characteristic UUID, and
 * each has its own callback type.
 */
package com.selvobex.liteblelibrary.interfaces;

import com.selvobex.liteblelibrary.requests.ConnectRequest;
import com.selvobex.liteblelibrary.requests.SearchRequest;

import java.util.UUID;

public interface IBluetoothClient {

    void search(SearchRequest searchTask, ISearchResponse searchResponse);

    void stopSearch();

    void connect(String mac, ConnectRequest connectTask, IConnectResponse connectResponse);

    void disConnect(String mac);

    void close();

    void read(String mac, UUID service, UUID character, IBleReadResponse response);

    void write(String mac, UUID service, UUID character, byte[] value, IBleWriteResponse response);

    void notify(String mac, UUID service, UUID character, IBleNotifyResponse response);
}
