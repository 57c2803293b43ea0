package com.zenvovio.ble.callback;

/**
 * Told when the phone's Bluetooth has been switched on or off.
 */
public interface BleOpenListener {

	void onOpen();

	void onClose();
}
