package com.zenvovio.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public abstract class BleCallbackListener {

    /**
     * Passed to onTimeOut to tell which stage timed out; a subclass switching on it should handle
     * both values.
     */
    public static final int TIMEOUTTYPE_CONNECT             = 0x01;
    public static final int TIMEOUTTYPE_DISCOVERSERVICES    = 0x02;
    
    /**
     * Every callback here has an empty default body, so a subclass overrides only the events it
     * cares about and ignores the rest.
     */
    public void onBlueToothError( int error ){};
    
    /**
     * when ServiceConnect to BleService onServiceConnect CallBack
     */
    public void onServiceConnected() {};
    
    /**
     * when close App ,call BleService closeService or unBind it . the
     * onServiceDisconnect happen
     */
    public void onServiceDisconnected() {};
    
    /**
     * try to connecting to the bluetooth device...callback happen
     */
    public void onConnecting() {};
    
    /**
     * bluetooth is connected ! callback happen
     */
    public void onConnected() {};
    
    /**
     * finding service and find all the information..
     */
    public void onServicesDiscovered() {};
    
    /**
     * the bluetooth is disconnected for some reason.. deviceAddress=disconnect
     * to the device address
     * 
     * @param deviceAddress
     */
    public void onDisConnected( String deviceAddress ) {};
    
    /**
     * the connection is timeout..
     * 
     * @param timeOutType
     */
    public void onTimeOut( int timeOutType ) {};
    
    /**
     * data is send to the device with error occur and have no respond the send
     * data is timeout.. callback happen.
     * 
     * @param sendDatas the send datas what was send to the device
     */
    public void onDataSendTimeOut( byte[] sendDatas ) {};
    
    /**
     * bluetooth send to you the current devices's RemoteRssi when you call
     * requestReadRemoteRssi
     * 
     * @param rssi
     */
    public void onReadRemoteRssi( int rssi ) {};
    
    /**
     * Receives the characteristic object itself, so its current value is read with getValue()
     * inside the callback.
     */
    public void onCharacteristicChanged( BluetoothGattCharacteristic characteristic ) {};
    
    public void onCharacteristicWrite( BluetoothGattCharacteristic characteristic ) {};
    
    public void onNotify( BluetoothGattCharacteristic characteristic ) {};
    
    /**
     * BleService waits for this callback on the notify characteristic before it sends any open
     * command to the device.
     */
    public void onDescriptorWrite( BluetoothGattDescriptor descriptor ) {};
    
    public void onCharacteristicRead( BluetoothGattCharacteristic characteristic ) {};
    
    public void onDescriptorRead( BluetoothGattDescriptor descriptor ) {};
    
    public void onReliableWriteCompleted() {};

    public void onServicesDiscoveredError(){};
}
