package com.zenvovio.ble.entity;

/**
 * A device seen by a scan (or the connected one, with RSSI -1).
 */
public class BleDevice {

	public String mDeviceName;

	public String mDeviceAddress;

	public int mRssi;

	public byte[] mScanRecord;

	public BleDevice(String name, String address, int rssi, byte[] scanRecord) {
		mDeviceName = name;
		mDeviceAddress = address;
		mRssi = rssi;
		mScanRecord = scanRecord;
	}
}
