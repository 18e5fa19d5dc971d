package com.selvobex.loAndroid.bleMaster;

/**
 * parent of the observers of the Bluetooth instance
 */
public interface IObserver {
}
