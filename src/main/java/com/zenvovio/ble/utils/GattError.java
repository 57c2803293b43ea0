/*
 * Turns an integer GATT status from BluetoothGattCallback into a readable constant name for logs;
 * codes not listed here fall through to a generic text.
 */
package com.zenvovio.ble.utils;

/**
 * Names the status codes that BluetoothGattCallback reports.
 */
public class GattError {

	public static String parse(int error) {
		switch (error) {
		case 0x00:
			return "GATT_SUCCESS";
		case 0x01:
			return "GATT_INVALID_HANDLE";
		case 0x02:
			return "GATT_READ_NOT_PERMIT";
		case 0x03:
			return "GATT_WRITE_NOT_PERMIT";
		case 0x05:
			return "GATT_INSUF_AUTHENTICATION";
		case 0x06:
			return "GATT_REQ_NOT_SUPPORTED";
		case 0x07:
			return "GATT_INVALID_OFFSET";
		case 0x08:
			return "GATT_CONN_TIMEOUT";
		case 0x0D:
			return "GATT_INVALID_ATTR_LEN";
		case 0x0F:
			return "GATT_INSUF_ENCRYPTION";
		case 0x13:
			return "GATT_CONN_TERMINATE_PEER_USER";
		case 0x16:
			return "GATT_CONN_TERMINATE_LOCAL_HOST";
		case 0x22:
			return "GATT_CONN_LMP_TIMEOUT";
		case 0x3E:
			return "GATT_CONN_FAIL_ESTABLISH";
		case 0x85:
			return "GATT_ERROR";
		case 0x101:
			return "GATT_FAILURE";
		default:
			// The value is printed in decimal, so 0x81 comes back as "UNKNOWN (129)".
			return "UNKNOWN (" + error + ")";
		}
	}
}
