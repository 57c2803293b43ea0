/*
 * Manages one Android BLE GATT connection and turns its system callbacks into calls on registered
 * BleCallbackListener objects. connect checks the state and whether Bluetooth is usable, then
 * connectDevice marks the state as connecting, posts the connect work to handler and arms a
 * connect timeout through TimeOutUtil. Once connected, GattCallback swaps that timeout for a
 * service-discovery timeout, and it re-posts most events to handler before notifying listeners.
 * mConnectionState, mBluetoothGatt and mBleAddress are shared by the public calls, the handler and
 * the callback. After a disconnect or error, while autoConnect is set, a delayed reconnect message
 * retries up to five times and then launches activityClass.
 */
package com.zenvovio.ble.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvovio.ble.callback.BleCallbackListener;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds at most one BluetoothGatt at a time: connectGatt closes the old one before opening
 * another, and disconnect closes and clears it.
 */
@SuppressLint("NewApi") 
public class BleHelper {
	
	/**
	 * Singleton used to fetch the adapter and to check BLE support and whether Bluetooth is
	 * switched on.
	 */
	private BleScanTool mBleScanTool = BleScanTool.getInstance();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private String mBleAddress;
	private Context mContext;
	/**
	 * -1 means disconnected or failed, STATE_CONNECTING (1) means an attempt is under way, and
	 * BluetoothGatt.STATE_CONNECTED (2) means the link is up; isDeviceConnected,
	 * isDeviceConnecting and isDeviceDisconnected read only this field.
	 */
	private int mConnectionState = -1;
	/**
	 * True from the start of a characteristic write until onCharacteristicWrite or
	 * onDescriptorWrite arrives; isCanWriteNext reports its inverse.
	 */
	private boolean isWriting;
	
	/**
	 * Copy-on-write, so listeners can be added or removed, even from inside a callback, while a
	 * dispatch loop iterates its own snapshot.
	 */
	private List<BleCallbackListener> callback = new CopyOnWriteArrayList<BleCallbackListener>();
	
	/**
	 * One callback instance is reused for every connectGatt call.
	 */
	private GattCallback gattCallback = new GattCallback();
	
	/**连接超时时间*/
	private long connectTimeOut = 10000;
	/**搜索服务超时时间*/
	private long discoverServicesTimeOut = 10000;

	/**ConnectionState 正在连接*/
	private static final int STATE_CONNECTING = 1;
	
	/**
	 * Set by initBLE only once BLE is supported and Bluetooth is on; connect calls initBLE while
	 * it is false but goes on to check availability itself.
	 */
	private boolean isInit;
	/**自动重连*/
	private boolean autoConnect;
	/**记录重连次数 */
	private int reConnectCount;
	
	/**最大重连次数*/
	private final int MAX_RECONNECT_TIMES = 5;
	
	/**
	 * Message codes for handler. A pending HANDLER_BEGIN_RECONNECT message is the only record that
	 * a retry is scheduled, which isAutoConnecting reads.
	 */
	private static final int HANDLER_BEGIN_READREMOTERSSI = 0x01;
	private static final int HANDLER_BEGIN_RECONNECT = 0x13;
	
	/**
	 * Activity started with the extra flag=1 after the last failed reconnect; null means nothing
	 * is started.
	 */
	private Class<?> activityClass;

	
	/**
	 * While true, handler drops its messages, which ends the RSSI and reconnect loops, and posted
	 * listener notifications are skipped.
	 */
	private boolean isForBidden;
	
	public boolean isForBidden() {
		return isForBidden;
	}

	public void setForBidden(boolean isForBidden) {
		this.isForBidden = isForBidden;
	}

	public long getConnectTimeOut() {
		return connectTimeOut;
	}

	public void setConnectTimeOut(long connectTimeOut) {
		this.connectTimeOut = connectTimeOut;
	}

	public long getDiscoverServicesTimeOut() {
		return discoverServicesTimeOut;
	}

	public void setDiscoverServicesTimeOut(long discoverServicesTimeOut) {
		this.discoverServicesTimeOut = discoverServicesTimeOut;
	}

	/**
	 * Null and an already-registered listener (by equals) are ignored, so each listener is called
	 * at most once per event.
	 */
	public void addListener(BleCallbackListener bl) {
		if (bl != null) {
			if (!callback.contains(bl)) {
				callback.add(bl);
			}
		}
	}

	public boolean containsListener(BleCallbackListener bl) {
		if (bl != null) {
			return callback.contains(bl);
		}
		return false;
	}

	public void removeListener(BleCallbackListener bl) {
		if (bl != null) {
			if (!callback.isEmpty()) {
				callback.remove(bl);
			}
		}
	}
	
	/**
	 * Removing inside the loop works because the CopyOnWriteArrayList iterator walks a snapshot
	 * and does not throw ConcurrentModificationException.
	 */
	public void clearListener() {
		for (Iterator<BleCallbackListener> iterator = callback.iterator(); iterator.hasNext();) {
			BleCallbackListener bl = iterator.next();
			callback.remove(bl);
		}
	}
	
	/**
	 * Fetches the adapter lazily; disconnect sets it back to null, so connectDevice calls this
	 * again before the next connection.
	 */
	private void initBleAdapter() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = mBleScanTool.getBluetoothAdapter();
		}
	}

	public BluetoothGatt getCurrentBluetoothGatt() {
		return mBluetoothGatt;
	}
	
	public BleHelper(Context mContext) {
		super();
		this.mContext = mContext;
		initBleAdapter();
	}
	
	/** 
	 * @param autoConnect 是否重连
	 * @param activityClass 重连失败时打开的activity
	 */
	public void setAutoReConnectToDevice(boolean autoConnect, Class<?> activityClass) {
		// Read at the next disconnect or error callback; turning it off also makes a reconnect
		// message that is already pending stop the loop and reset the count.
		this.autoConnect = autoConnect;
		this.activityClass = activityClass;
	}
	
	/**
	 * Runs from handler for HANDLER_BEGIN_RECONNECT. Each run either ends the loop (already
	 * connected, or auto reconnect turned off) or retries and schedules the next run; for example,
	 * with the count at 4 it connects and moves to 5, and the following run starts activityClass.
	 */
	private void reConnectDevice() {
		if (mConnectionState == BluetoothGatt.STATE_CONNECTED) {
			DebugLog.e("已成功重连...");
			stopAutoConnect();
			reConnectCount = 0;
			return;
		}
		if (!autoConnect) {
			DebugLog.e("你已取消重连");
			stopAutoConnect();
			reConnectCount = 0;
			return;
		}
		// The count starts at 0 and the test is "<", so attempts are made at counts 0 through 4.
		// That is five reconnects, each 3000 ms apart, before giving up and opening activityClass.
		if (reConnectCount < MAX_RECONNECT_TIMES) {
			// Goes straight to connectDevice and skips connect's checks, so a retry is made even
			// while the state still reads as connecting.
			connectDevice(mBleAddress);
			reConnectCount++;
			DebugLog.e("发起重连(" + reConnectCount + ") >> " + mBleAddress);
			// Removing before re-sending keeps a single reconnect message pending.
			stopAutoConnect();
			startAutoConnect();
		} else {
			DebugLog.e("重连失败,(5)次重连不超过");
			reConnectCount = 0;
			stopAutoConnect();
			if (activityClass != null) {
				Intent lostBleIntent = new Intent(mContext, activityClass);
				lostBleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				lostBleIntent.putExtra("flag", 1);
				mContext.startActivity(lostBleIntent);
			}
		}
	}
	
	/**
	 * Returns false, leaving isInit unchanged, when BLE is unsupported or Bluetooth is off.
	 */
	public boolean initBLE() {
		if (!isBluetoothAvailable()) {
			return false;
		}
		isInit = true;
		return isInit;
	}
	
	/**
	 * Full teardown: clears cached services through refreshDeviceCache, disconnects, drops the
	 * adapter, then closes and drops the gatt. If the adapter or the gatt is already null it
	 * returns before the reset below, so mConnectionState keeps its old value.
	 */
	@SuppressWarnings("ucd")
	public void disconnect() {
		DebugLog.i("close()");
		try {
			if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)) {
				DebugLog.i("-----BluetoothAdapter not initialized");
				return;
			} else {
				refreshDeviceCache(mBluetoothGatt);
				mBluetoothGatt.disconnect();
				if (mBluetoothAdapter != null) {
					mBluetoothAdapter.cancelDiscovery();
					// A null adapter is fetched again by initBleAdapter on the next connectDevice.
					mBluetoothAdapter = null;
				}
				if (mBluetoothGatt != null) {
					mBluetoothGatt.close();
					mBluetoothGatt = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mConnectionState = -1;
		System.gc();
	}
	
	/**
	 * Like disconnect but keeps mBluetoothGatt, so a later connectDevice to the same address takes
	 * the mBluetoothGatt.connect() path instead of opening a new gatt.
	 */
	@SuppressWarnings("ucd")
	public void disconnectDontClose() {
		DebugLog.i("close()");
		try {
			if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)) {
				DebugLog.i("-----BluetoothAdapter not initialized");
				return;
			} else {
				refreshDeviceCache(mBluetoothGatt);
				mBluetoothGatt.disconnect();
				if (mBluetoothAdapter != null) {
					mBluetoothAdapter.cancelDiscovery();
					mBluetoothAdapter = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mConnectionState = -1;
		System.gc();
	}
	
	/**
	 * Clears any pending read first so only one RSSI loop runs; handler then reads every 1000 ms
	 * while connected, and each successful result reaches listeners through onReadRemoteRssi.
	 */
	public void beginReadRemoteRssi() {
		abortReadRemoteRssi();
		handler.sendEmptyMessage(HANDLER_BEGIN_READREMOTERSSI);
	}
	
	public void abortReadRemoteRssi() {
		if (handler.hasMessages(HANDLER_BEGIN_READREMOTERSSI)) {
			handler.removeMessages(HANDLER_BEGIN_READREMOTERSSI);
		}
	}
	
	/**
	 * A true result only means an attempt was started; the outcome arrives later through
	 * onConnected, onTimeOut, onDisConnected or an error callback on the listeners.
	 */
	public boolean connect(String address) {
		BleScanTool.getInstance().init(mContext);
		if (!isInit) {
			initBLE();
		}
		
		// With mConnectionState at STATE_CONNECTING (1) or STATE_CONNECTED (2) this returns false,
		// so a second connect during an attempt is refused.
		if (!isDeviceDisconnected()) {
			DebugLog.e("device connected or connecting..");
			return false;
		}
		
		if (!isBluetoothAvailable()) {
			return false;
		}
		
		if (TextUtils.isEmpty(address)) {
			DebugLog.e("address is null");
			return false;
		}
		
		return connectDevice(address);
	}

	/**
	 * Shared by connect, the reconnect loop and write. The state change happens at once, while
	 * onConnecting and the actual connect run later on handler.
	 */
	private boolean connectDevice(final String address) {
		if (mBluetoothAdapter == null) {
			initBleAdapter();
		}
		// getRemoteDevice throws IllegalArgumentException for a string that is not a valid
		// Bluetooth address, and nothing here catches it.
		final BluetoothDevice mRemoteDevice = mBluetoothAdapter.getRemoteDevice(address);
		if (mRemoteDevice == null) {
			DebugLog.e("mRemoteDevice == null");
			return false;
		}
		// Set before posting, so isDeviceConnecting is already true when this method returns.
		mConnectionState = STATE_CONNECTING;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(isForBidden()) return;
				for (BleCallbackListener bl : callback) {
					bl.onConnecting();
				}
			}
		});
		
		// handler runs posts in order, so listeners hear onConnecting before the connect is
		// issued.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Reuses the held gatt only when it belongs to the same device; otherwise
				// connectGatt closes it and opens a new one.
				if ((mBluetoothGatt != null) && (address.equalsIgnoreCase(mBluetoothGatt.getDevice().getAddress()))) {
					DebugLog.e("快速连接设备:" + address);
					mBluetoothGatt.connect();
				} else {
					connectGatt(mRemoteDevice);
				}
			}
		});
		
		// The address is stored after both posts are queued, but before they run; so the runnable
		// above checks the held BluetoothGatt's own device address instead.
		mBleAddress = address;
		// While a reconnect is pending, no connect timeout is armed, so a failed retry is handled
		// by the reconnect loop and not reported as onTimeOut(TIMEOUTTYPE_CONNECT).
		if (!isAutoConnecting()) {
			TimeOutUtil.removeTimeOut(handler);
			// When it fires, the link is torn down with disconnect and every listener gets
			// TIMEOUTTYPE_CONNECT; no reconnect is scheduled from here.
			TimeOutUtil.setTimeOut(handler, connectTimeOut, new TimeOutUtil.OnTimeOutListener() {
				
				@Override
				public void onTimeOut() {
					if (isForBidden()) {
						return;
					}
					disconnect();
					for (Iterator<BleCallbackListener> iterator = callback.iterator(); iterator.hasNext();) {
						BleCallbackListener bl = iterator.next();
						bl.onTimeOut(BleCallbackListener.TIMEOUTTYPE_CONNECT);
					}
				}
			});
		}
		return true;
	}
	
	/**
	 * Passing false to connectGatt asks for a direct connection rather than a background one that
	 * waits for the device to appear.
	 */
	private void connectGatt(BluetoothDevice device) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		DebugLog.e("connect<!samsung or nullgatt>connectGatt>>>>>" + mBleAddress);
		//是否自动连接
		boolean autoConnectToDevice = false; 
		mBluetoothGatt = device.connectGatt(mContext, autoConnectToDevice, gattCallback);
	}
	
	/**
	 * 
	 * @param mBluetoothGatt 要操作的BluetoothGatt
	 * @param mGattService 特征值的服务
	 * @param mGattCharacteristic 特征值
	 * @param mGattDescriptor 描述符
	 * @param enabled 开关：true|false
	 * @return true|false
	 */
	public boolean setNotifyStatus(BluetoothGatt mBluetoothGatt, UUID mGattService, UUID mGattCharacteristic, UUID mGattDescriptor, boolean enabled) {
		
		// Works on the gatt passed in, not the field. Notification is switched on locally first,
		// then the given descriptor is written; the result is only whether that write started, and
		// a missing descriptor gives false even though the local setting already changed.
		if (mBluetoothGatt == null) {
			DebugLog.e("gatt == null");
			return false;
		}
		
		BluetoothGattService mUUIDService = mBluetoothGatt.getService(mGattService);
		if (mUUIDService == null) {
			DebugLog.e("mUUIDService == null");
			return false;
		}
		BluetoothGattCharacteristic mCharacteristic = mUUIDService.getCharacteristic(mGattCharacteristic);
		if (mCharacteristic == null) {
			DebugLog.e("mCharacteristic == null");
			return false;
		}
		
		// Only logged; a false here does not stop the descriptor write.
		boolean status = mBluetoothGatt.setCharacteristicNotification(mCharacteristic, enabled);
		DebugLog.i("boolean status = "+status);
		
		BluetoothGattDescriptor mDescriptor = mCharacteristic.getDescriptor(mGattDescriptor);
		if (mDescriptor != null) {
			//按开关写入描述符的通知值
			mDescriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			boolean writeDescriptor = mBluetoothGatt.writeDescriptor(mDescriptor);
			DebugLog.i("boolean writeDescriptor ="+writeDescriptor);
			return writeDescriptor;
		}
		
		return false;
	}
	
	/**
	 * True while a reconnect message waits in handler, that is, between a failure and the next
	 * retry.
	 */
	@SuppressWarnings("ucd")
	public boolean isAutoConnecting() {
		return handler.hasMessages(HANDLER_BEGIN_RECONNECT);
	}
	
	public void stopAutoConnect() {
		handler.removeMessages(HANDLER_BEGIN_RECONNECT);
	}
	
	/**
	 * Retries are 3000 ms apart.
	 */
	private void startAutoConnect() {
		handler.sendEmptyMessageDelayed(HANDLER_BEGIN_RECONNECT, 3000);
	}
	
    /**
     *@param datas：要发送的指令
     *@param mGattServiceUUID：服务
     *@param mGattCharacteristic：特征 
     **/
	public boolean write(final byte[] datas, UUID mGattServiceUUID, UUID mGattCharacteristic) {
		// Uses the current connection, so it returns false when no gatt is held.
		return write(datas, mBluetoothGatt, mGattServiceUUID, mGattCharacteristic);
	}
	
	/**
	 * Returns false without writing when the gatt or service is missing. A missing characteristic
	 * instead tears the link down and starts a new connection to the same device, then returns
	 * false.
	 */
	public boolean write(final byte[] datas, BluetoothGatt mBluetoothGatt, UUID mGattServiceUUID, UUID mGattCharacteristic) {
		DebugLog.i("向BLE设备发送:" + BleDataHelper.bytesToHex(datas));
		
		if (mBluetoothGatt== null) {
			DebugLog.e("mBluetoothGatt == null");
			return false;
		}
		
		// Captured here so the reconnect below targets the device this gatt belongs to.
		String mac = mBluetoothGatt.getDevice().getAddress();
		BluetoothGattService mGattService = mBluetoothGatt.getService(mGattServiceUUID);
		
		if (mGattService == null) {
			DebugLog.e("mGattService == null");
			return false;
		}
		BluetoothGattCharacteristic mCharacteristic = mGattService.getCharacteristic(mGattCharacteristic);
		if (mCharacteristic == null) {
			DebugLog.e("mCharacteristic == null");
			//找不到特征值时断开并重新连接
			disconnect();
			connectDevice(mac);
			return false;
		} else {
			// A true return only means the write was started. The result comes later through
			// onCharacteristicWrite, which clears isWriting; the flag is set before the write
			// starts, since that callback may come before writeCharacteristic returns.
			boolean setValue = mCharacteristic.setValue(datas);   //set the value which you want to send.
			DebugLog.i("boolean setValue = "+setValue);
			isWriting = true;
			boolean status = mBluetoothGatt.writeCharacteristic(mCharacteristic); //true if the write operation was initiated.
			DebugLog.i("boolean status ="+status);
			if (!status) {
				isWriting = false;
			}
			return status;
		}
	}
	
	/**
	 * A write that failed to start has already reset the flag, so a false from write does not
	 * block the next one.
	 */
	public boolean isCanWriteNext() {
		return !isWriting;
	}
	
	/**
	 * Handler() with no looper argument binds to the looper of the thread that constructs
	 * BleHelper; posted listener calls and the connect work run there, and TimeOutUtil is given
	 * this handler.
	 */
	@SuppressLint("HandlerLeak")  
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dropping messages here ends the reconnect and RSSI loops, since both are rescheduled
			// only from this method.
			if (isForBidden()) {
				return;
			}
			switch (msg.what) {
			case HANDLER_BEGIN_RECONNECT:
				reConnectDevice();
				break;
				
			case HANDLER_BEGIN_READREMOTERSSI:
				// The loop stops once the link is not connected; beginReadRemoteRssi has to be
				// called again to restart it.
				if ((mBluetoothGatt != null) && (mConnectionState == BluetoothGatt.STATE_CONNECTED)) {
					mBluetoothGatt.readRemoteRssi();
					handler.sendEmptyMessageDelayed(HANDLER_BEGIN_READREMOTERSSI, 1000);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Its methods run on a Bluetooth binder thread; handler.post moves listener calls to the
	 * handler's thread.
	 */
	private class GattCallback extends BluetoothGattCallback {
		
		//当任何一个Gatt服务达到connected或disconnected状态的时候被调用
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, final int status, int newState) {
			// Three outcomes: disconnected tears down, notifies and may schedule a reconnect;
			// connected notifies and starts service discovery; any other state is handled like a
			// failure, with the raw status passed to onBlueToothError.
			DebugLog.e("onConnectionStateChange[" + status + "->" + newState + "]");
			DebugLog.e("GattError:" + GattError.parse(status));
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnectionState = -1;
				// disconnect closes and clears the gatt, so the next connectDevice opens a fresh
				// one through connectGatt.
				disconnect();
				try {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isForBidden()) {
								return;
							}
							// disconnect does not clear mBleAddress, so listeners get the last
							// address that was connected.
							for (BleCallbackListener bl : callback) {
								bl.onDisConnected(mBleAddress);
							}
						}
					});
				} catch (Exception e) {

				}
				// Starts the reconnect loop; reConnectDevice first runs 3000 ms later.
				if (autoConnect) {
					startAutoConnect();
				}
			} else if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = BluetoothProfile.STATE_CONNECTED;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isForBidden()) {
							return;
						}
						for (BleCallbackListener bl : callback) {
							bl.onConnected();
						}
					}
				});
				// The connect timeout is replaced by the service-discovery timeout, which reports
				// onTimeOut(TIMEOUTTYPE_DISCOVERSERVICES).
				TimeOutUtil.removeTimeOut(handler);
				// If discovery cannot start, the link is torn down and listeners get
				// onServicesDiscoveredError, with no reconnect.
				if (gatt.discoverServices()) {
					//搜索服务超时
					TimeOutUtil.setTimeOut(handler, discoverServicesTimeOut, new TimeOutUtil.OnTimeOutListener() {
						
						@Override
						public void onTimeOut() {
							if (isForBidden()) {
								return;
							}
							disconnect();
							for (Iterator<BleCallbackListener> iterator = callback.iterator(); iterator.hasNext();) {
								BleCallbackListener bl = iterator.next();
								bl.onTimeOut(BleCallbackListener.TIMEOUTTYPE_DISCOVERSERVICES);
							}
						}
					});
					
				} else {
					disconnect();
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (isForBidden()) {
								return;
							}
							for (BleCallbackListener bl : callback) {
								bl.onServicesDiscoveredError();				
							}
						}
					});
				}
			} else {
				disconnect();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isForBidden()) {
							return;
						}
						for (BleCallbackListener bl : callback) {
							bl.onBlueToothError(status);
						}
					}
				});
				
				if (autoConnect) {
					startAutoConnect();
				}
			}
		};

		//可靠写入完成时回调
		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			// Only successful reliable-write completions reach listeners; failures are dropped.
			if(status==BluetoothGatt.GATT_SUCCESS){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(isForBidden()) return;
						for(BleCallbackListener bl : callback){
							bl.onReliableWriteCompleted();
						}
					}
				});
			}
			super.onReliableWriteCompleted(gatt, status);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// The discovery timeout is cleared whatever the status. A failure is handled as when
			// discoverServices cannot start: the connection is torn down and listeners are told.
			TimeOutUtil.removeTimeOut(handler);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isForBidden()) {
							return;
						}
						for (BleCallbackListener bl : callback) {
							bl.onServicesDiscovered();
						}
					}
				});
			} else {
				disconnect();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isForBidden()) {
							return;
						}
						for (BleCallbackListener bl : callback) {
							bl.onServicesDiscoveredError();
						}
					}
				});
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
			// As for descriptors, the flag is cleared even when the write failed.
			isWriting = false;
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isForBidden()) {
							return;
						}
						for (BleCallbackListener bl : callback) {
							bl.onCharacteristicWrite(characteristic);
						}
					}
				});
			}
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
			// Failed reads are not reported to listeners.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isForBidden()) {
							return;
						}
						for (BleCallbackListener bl : callback) {
							bl.onCharacteristicRead(characteristic);
						}
					}
				});
			}
			super.onCharacteristicRead(gatt, characteristic, status);
		}
		
		@Override
		public void onDescriptorRead(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
			// Failed descriptor reads are dropped the same way.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isForBidden()) {
							return;
						}
						for (BleCallbackListener bl : callback) {
							bl.onDescriptorRead(descriptor);
						}
					}
				});
			}
			super.onDescriptorRead(gatt, descriptor, status);
		}

		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
			// Also clears the flag after the descriptor write started by setNotifyStatus, which
			// never sets it.
			isWriting = false;
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isForBidden()) {
							return;
						}
						for (BleCallbackListener bl : callback) {
							bl.onDescriptorWrite(descriptor);
						}
					}
				});
			}
		}
		
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			// 以A057开头的数据直接在当前线程通知，并打印耗时
			if (BleDataHelper.startWith("A057", characteristic.getValue())) {
				for (BleCallbackListener bl : callback) {
					long startTime = System.currentTimeMillis();
					bl.onNotify(characteristic);
					long endTime = System.currentTimeMillis();
					System.out.println("offset:" + (endTime - startTime));
				}
			} else {
				// Other data reaches listeners later on the handler thread through
				// onCharacteristicChanged.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isForBidden()) {
							return;
						}
						for (BleCallbackListener bl : callback) {
							bl.onCharacteristicChanged(characteristic);
						}
					}
				});
			}
			
		};
		
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
			// Values are reported only when the read succeeded; the 1000 ms loop keeps reading
			// either way.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isForBidden()) {
							return;
						}
						for (BleCallbackListener bl : callback) {
							bl.onReadRemoteRssi(rssi);
						}
					}
				});
			}
			super.onReadRemoteRssi(gatt, rssi, status);
		}
	}
	
	/**
     * <p>描述：清扫缓存数据
     * @param gatt：BluetoothGatt
     */
    private void refreshDeviceCache(BluetoothGatt gatt) {
		// Calls BluetoothGatt's hidden refresh method by reflection to clear the cached services;
		// getMethod throws rather than returning null when the method is absent, and any failure
		// is only logged.
		try {
			Method refreshMethod = gatt.getClass().getMethod("refresh");
			if (refreshMethod != null) {
				refreshMethod.invoke(gatt);
			}
		} catch (Exception e) {
			DebugLog.e(e.getMessage());
		}
	}
	
	/**蓝牙是否有效*/
	private boolean isBluetoothAvailable() {
		// True only when BleScanTool reports both BLE support and Bluetooth switched on; connect
		// and initBLE both rely on it.
		if (!mBleScanTool.isSupportBLE() || !mBleScanTool.isBluetoothOpen()) {
			return false;
		}
		return true;
	}
	
	/**获取蓝牙提供的服务*/
	protected List<BluetoothGattService> getSupportedGattServices() {
		// Null when no gatt is held; before service discovery has finished, the list is empty.
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}
	
	/**设备已连接*/
	public boolean isDeviceConnected() {
		return mConnectionState == BluetoothGatt.STATE_CONNECTED;
	}
	
	/**设备正在连接*/
	public boolean isDeviceConnecting() {
		return mConnectionState == STATE_CONNECTING;
	}
	
	/**设备已断开 | 断开异常*/
	public boolean isDeviceDisconnected() {
		// Also true before any connect, since the field starts at -1.
		return mConnectionState == -1;
	}
}
