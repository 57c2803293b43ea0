/*
 * Drives the home screen of a BLE wearable: it shows body temperature, heart rate and today's step
 * count, and records and draws a timed ECG measurement. BLE callbacks in mAddListener handle
 * temperature, heart-rate and step packets directly. ECG packets go through addOrSendBytes and
 * paserECGData into the native algorithm; its output fills the ecgBuffer ring, and refreshUI moves
 * each second of samples into displayDataBuff and on to the graph view. The start button's tag is
 * the shared "measuring" flag. onClick opens the recording stream and starts the 120-second
 * TimeCount; onFinish or a lost connection closes the file, after which the button opens the
 * report.
 */
package com.jaldano.qianzibaixiu.ui.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.pridalor.mobile.utils.EcgNative;
import com.zenvovio.ble.callback.BleCallbackListener;
import com.zenvovio.ble.utils.BleDataHelper;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.DateUtils;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.NotifyUtil;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.UserData;
import com.jaldano.qianzibaixiu.ui.activity.OrtherDetailsActivity;
import com.jaldano.qianzibaixiu.ui.activity.ReportAll_Activity;
import com.jaldano.qianzibaixiu.ui.activity.StepDetailsActivity;
import com.jaldano.qianzibaixiu.ui.activity._new.ECGReportListActivity;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseFragment;
import com.jaldano.qianzibaixiu.ui.view.EcgGraphicView;
import com.jaldano.qianzibaixiu.ui.view.RoundProgressBar;
import com.jaldano.qianzibaixiu.utils.UserDataDataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * 主界面
 */
@SuppressLint("NewApi")
public class HomeFragment extends BaseFragment implements OnClickListener {

	// ecg_yscale ecg_xscale   图形的x轴y轴画图系数


	static
	{
		// If the native library fails to load, the error is only logged, so the first EcgNative
		// call will throw UnsatisfiedLinkError instead.
		try
		{
			System.loadLibrary("ecgalgo");
		}
		catch (Exception ee) {
			Log.e("test", "error");
		}
		catch (Throwable e) {
			Log.e("test", "err");
		}

	}

	/**
	 * These factors multiply every y and x coordinate in updateGraphic.
	 */
	public static float ecg_yscale = 1.0714285714285714285714285714286f , ecg_xscale = 0.90f;// 画图x/y轴系数
	
	private TextView tvTemperature, tvHeartRate, tvTodayStep,tvTest,tvAlarmTemperature;
	
	/**
	 * At 250 samples per second, each 500-sample batch from the algorithm covers two seconds of
	 * signal.
	 */
	private final int fs = 250 ,DEAULT_ALGO_SIZE = 500 ;
	private final short datasPerSec = fs ; // 每秒点数
	public   short[] tempBuf;																// 临时数据buf
	/**
	 * This starts at 12 × 250 = 3000 but is replaced in initData by a width-based value once the
	 * view has been laid out.
	 */
	private int displayLength = datasPerSec * 12;
	/**
	 * The ring holds 15 × 250 = 3750 samples; the arrays get one extra slot, but both offsets wrap
	 * after index 3749, so that slot is never used.
	 */
	private final int bufferSize = datasPerSec * 15;
	public  	 short[] ecgBuffer;														// 供ecg波形划取数据用
	private static final float adcMax = 1792;										// adc最大值
	public  short winOffset = 0;
	/**
	 * storedOffset is where paserECGData writes into ecgBuffer, and getOffset is where forwardData
	 * reads from it; both wrap at bufferSize.
	 */
	public  int storedOffset = 0, getOffset = 0, dispOffset = 0;   // 显示数据滚动数据下标；
	public  byte[] dataBuffer = new byte[TransferSize];
	public short mHeartRate;																// 当前心率
	/**
	 * The algorithm writes the current heart rate into index 0.
	 */
	public  short[] hearrate;																// 算法计算出来的心率保存
	private static final int TransferSize = 20;	    									// 手机通信传递数据大小
	
	private EcgGraphicView ecgGraphic;													// 绘图控件
	private short[] displayDataBuff;													// 显示数据缓冲区

	
	private Button btnStartCheck;														// 开始测量按钮
	
	private TimeCount mTimeCount;														// 规定测量时间(120S)
	
	private RoundProgressBar mProgressHeartRate;										// 心率控件
	private PowerManager.WakeLock wakeLock;												// 唤醒屏幕锁
	private PowerManager powerManager;													// 唤醒屏幕管理类
	
	 /**
	  * newInstance creates this once, and the static field keeps every later caller on that same
	  * fragment.
	  */
	 private static HomeFragment instance = null;										// 主页fragment
	
																						
	private FileOutputStream outputStream;												// ECG数据文件输出流
	
	private NotifyUtil notifyUtil;														// 温度报警顶部通知
	
	public static HomeFragment newInstance() {
		if (instance == null) {
			instance = new HomeFragment();
		}
		return instance;
	}

	@Override
	protected int inflaterlayout() {
		return R.layout.fragment_home;
	}

	@Override
	protected void initUI(View view) {

		mProgressHeartRate = (RoundProgressBar) view.findViewById(R.id.mProgressHeartRate);
		tvTemperature = (TextView) view.findViewById(R.id.tvTemperature);
		tvHeartRate = (TextView) view.findViewById(R.id.tvHeartRate);
		tvTodayStep = (TextView) view.findViewById(R.id.tvTodayStep);
		tvTest = (TextView) view.findViewById(R.id.tvTest);
		tvAlarmTemperature = (TextView) view.findViewById(R.id.tvAlarmTemperature);
		btnStartCheck = (Button) view.findViewById(R.id.btnStartCheck);
		ecgGraphic = (EcgGraphicView) view.findViewById(R.id.ecgGraphicView1);
		ecgGraphic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ECGReportListActivity.startActivity(getActivity());
			}
		});
	}

	/**
	 * Does nothing unless isFilter is true. Each byte after the two-byte header becomes an
	 * unsigned sample that is scaled by 8 and inserted into the algorithm, which is then polled
	 * once per sample.
	 */
	private void paserECGData(byte[] tempData, boolean isFilter) {
		//这个函数负责计算

		if (isFilter) {
			// 去掉前两个字节后保存
			byte[] filedata = new byte[tempData.length - 2];
			// A packet shorter than two bytes gives a negative array size here and throws
			// NegativeArraySizeException.
			System.arraycopy(tempData, 2, filedata, 0, tempData.length - 2);
			saving(filedata);

			for (int i = 0; i < filedata.length; i++) {
				short sample = (short) (filedata[i] & 0xFF);

				// After masking, only 255 can pass this test; it is replaced by 107 before
				// scaling.
				if (sample >= 255) {
					sample = 107;
				}
				if (EcgNative.EcgInserData((short)(sample<<3)) == 0)            // 左移3位后送入算法
				{}
				
				// Buffers are null until EcgInit has run, so early samples still reach the
				// algorithm but no output is read.
				if ( tempBuf == null || hearrate == null  ) {
					break;
				}
				
				int datalen;
				// A return of 1 means tempBuf now holds DEAULT_ALGO_SIZE processed samples and
				// hearrate[0] the current rate.
				datalen = EcgNative.EcgProcessData(tempBuf, hearrate);

				// 返回1表示算法已输出一组数据
				if (datalen == 1) 
				{		
					mHeartRate = hearrate[0];
					
					for (int j = 0; j < DEAULT_ALGO_SIZE; j++) 
					{
						// Each sample is divided by 3 before storage, for example 900 becomes 300.
						ecgBuffer[storedOffset] = (short) (tempBuf[j] / 3);
						// Index 3749 wraps to 0, and 0 is also a multiple of 250, so a refresh
						// still fires at the wrap.
						if(  storedOffset >= bufferSize - 1)
						{
							storedOffset = 0;
						}
						else
						{
							storedOffset +=1;
						}

						// A refresh fires after every 250 stored samples, so each 500-sample batch
						// moves two one-second blocks into the display. This keeps getOffset
						// exactly 250 samples per refresh behind the writer.
						if (storedOffset % datasPerSec == 0 ) 
						{
							refreshUI();																// 绘图刷新界面
						}
					}
					
				} 
				
			}
			
		} 
	}

	/**
	 * Packets are written and flushed only while a recording stream is open. Until the background
	 * thread in onClick opens it, packets are dropped, and write errors are only logged.
	 */
	private void saving(byte[] datas) {

		try {
			if (outputStream != null) {
				outputStream.write(datas, 0, datas.length);
				outputStream.flush();
				DebugLog.e("TOS:writing" + datas.length);
			}
		} catch (Exception e) {
			DebugLog.e("TOS:save err");
			e.printStackTrace();
		}
	}

	/**
	 * Each time the fragment becomes visible to the user it asks the device for a heart-rate
	 * reading.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (BleDataHelper.sendHeartRateIsTimeCMD()) {
				DebugLog.i("心率发送成功,十几秒才回复");
			} else {
				DebugLog.i("心率发送失败");
			}
		}
	}

	@Override
	protected void setUpUI(Bundle savedInstanceState) {
		// Because the lock is not reference counted, one release undoes any number of acquire
		// calls, so the several release paths cannot unbalance it.
		powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// 唤醒屏幕锁
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock2");
		wakeLock.setReferenceCounted(false);
	}

	@Override
	protected void initEvent() {
		// onResume registers the listener again only when containsListener reports it missing, so
		// it is never added twice.
		if (BleServiceManager.getBleHelper() != null && mAddListener != null) {
			BleServiceManager.getBleHelper().addListener(mAddListener);
		}

		((View) tvTodayStep.getParent()).setOnClickListener(click);
		((View) tvTemperature.getParent()).setOnClickListener(click);
		((View) tvHeartRate.getParent()).setOnClickListener(click);
		
		btnStartCheck.setOnClickListener(this);

	}
	
	//初始化波形心率算法
	private void EcgInit()
	{
		// Resets the native algorithm and allocates fresh, zeroed buffers; storedOffset and
		// getOffset keep their current values.
		EcgNative.EcgIni(50);// 每次开始测量初始化一下
		
		mHeartRate = 0 ;
		// The size uses displayLength as it is now, so this must run after initData has recomputed
		// it.
		displayDataBuff = new short[displayLength + 1];
		ecgBuffer = new short[bufferSize + 1];
		tempBuf =new short[DEAULT_ALGO_SIZE + 1];
		hearrate = new short[2];
	}

	@Override
	protected void initData() {

		// Heart rates up to 180 are accepted later, so values above 120 go past this maximum.
		mProgressHeartRate.setMaxProgress(120);	// 心率条最大值120
		tvHeartRate.setText("0");
		mProgressHeartRate.setProgress(0);

		// post runs after layout, when getWidth is no longer zero; a 600-pixel view gives 1080
		// samples, or 4.32 seconds at 250 Hz.
		ecgGraphic.post(new Runnable() {
			public void run() {
				displayLength = (int) (ecgGraphic.getWidth() * 1.8f);
				DebugLog.e("displayLength=" + displayLength);
				EcgInit();      //初始化波形心率算法
			}
		});

		// 120-second measurement with one onTick call per second.
		mTimeCount = new TimeCount(120 * 1000, 1000);

	}
	
	/**
	 * 计步/温度/心率详情界面
	 */
	private OnClickListener click = new OnClickListener() {
		// The three summary tiles are matched through the parents of their text views; the static
		// type field (1 for temperature, 2 for heart rate) must be set before the detail screen is
		// launched.
		public void onClick(View v) {
			if (v == ((View) tvTodayStep.getParent())) {
				startToActivity(StepDetailsActivity.class);
			} else if (v == ((View) tvTemperature.getParent())) {
				OrtherDetailsActivity.type = 1;
				startToActivity(OrtherDetailsActivity.class);
			} else if (v == ((View) tvHeartRate.getParent())) {
				OrtherDetailsActivity.type = 2;
				startToActivity(OrtherDetailsActivity.class);
			}
		}
	};
	
	

	/**
	 * The title is the alert string followed by the reading and the current time. It goes both to
	 * a system notification and to the on-screen label, which is cleared 10 seconds later.
	 */
	private void showAlarmTips(String message) {
		String title = getApplicationContext().getString(R.string.t_alert)+ message + " , " + format.format(new Date(System.currentTimeMillis()))
		;

		// NotifyUtil is created on the first alarm and reused afterwards.
		if (notifyUtil == null) {
			notifyUtil = new NotifyUtil(context);
		}
		notifyUtil.setNotify(getString(R.string.app_name), title, title, R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, false, false, null);

		tvAlarmTemperature.setText(title);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tvAlarmTemperature.setText("");
			}

		}, 1000 * 10);

	}

	/**
	 * The button tag is true only between a start click and a stop; a null or false tag drops the
	 * packet.
	 */
	private void addOrSendBytes(byte[] tempData) {
		// The algorithm keeps one state for the whole app: only Home's own measurement feeds it.
		if (!Boolean.TRUE.equals(btnStartCheck.getTag())) return;
		boolean isFilter = true;

		paserECGData(tempData, isFilter);

	}

	/**
	 * handleMessage is empty; this handler is only used to run delayed tasks.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	private BleCallbackListener mAddListener = new BleCallbackListener() {

		// Used to nudge a heart-rate value that repeats the last one shown.
		Random random = new Random();

		int lastHeartrate;

		// Stays true once set, so the temperature polling loop is started at most once for this
		// listener.
		boolean polling;

		@Override
		public void onConnecting() {
			btnStartCheck.setText(R.string.start_check);
			btnStartCheck.setTag(false);
		}

		@Override
		public void onDisConnected(String address) {
			btnStartCheck.setText(R.string.start_check);
			btnStartCheck.setTag(false);
		}

		@Override
		public void onDescriptorWrite(BluetoothGattDescriptor descriptor) {
			UUID mCharacteristicUUID = descriptor.getCharacteristic().getUuid();
			// Polling starts only when the written descriptor belongs to the notify
			// characteristic.
			if (mCharacteristicUUID.equals(BleDataHelper.UUID_NOTIFY) && !polling) {
				polling = true;
				// 发送获取最新温度指令
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The temperature command is sent only while connected, but the task is
						// still rescheduled when the device is disconnected.
						if ((BleServiceManager.getBleHelper()).isDeviceConnected()) {
							// 每隔10秒 发送获取最新温度指令
							if (BleDataHelper.sendTemperatureIsTimeCMD()) {
								DebugLog.i("体温发送成功");
							} else {
								DebugLog.i("体温发送失败");
							}
						}
						// This task reschedules itself every 10 seconds for as long as the handler
						// exists. Only the first notify descriptor write starts it; it keeps
						// running across reconnects.
						handler.postDelayed(this, 1000 * 10);
					}
				}, 1000 * 10);
			}

		}

		// 硬件返回的数据
		@Override
		public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(characteristic);
			byte[] value = characteristic.getValue();

			if (BleDataHelper.startWith("A05B00", value)) {  //A05B 体温
				byte temperatureByte = value[value.length - 1];// 温度值
				try {
					double temp = temperatureByte & 0xFF;
					// The last byte counts tenths of a degree above 25, for example a raw 120
					// gives 37.0 ℃; results outside 27–45 are ignored.
					temp = 25 + (temp * 0.1);
					if (temp < 27 || temp > 45) {
						return;
					}
					String tempStr = String.format("%.1f", temp) + "℃";
					tvTemperature.setText(tempStr);
					
					
					
					if( context.getMyApplication().getCurrentUser() != null )
					{
						// An alarm threshold of 0 disables the alarm; otherwise any reading at or
						// above it raises one.
						if( temp >= context.getMyApplication().getCurrentUser().getAlarmTemperature() &&context.getMyApplication().getCurrentUser().getAlarmTemperature() != 0)
						{
							showAlarmTips(tempStr);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (BleDataHelper.startWith("A05C00",
					value)) {		// 心率
				// The last byte is read unsigned, so the value ranges from 0 to 255, and 0 is
				// discarded.
				int heartRate = (value[value.length - 1]) & 0xFF;
				if (heartRate <= 0) {
					return;
				}
				try {
					// A repeat of the last shown value is moved by ±1, and the nudged value is
					// stored; the sequence 72, 72, 72 displays 72, then 71 or 73, then 72.
					if ((lastHeartrate ) == heartRate) {
						final int add = random.nextInt(2);
						heartRate = add == 1 ? heartRate + 1 : heartRate - 1;
					}

					// The range check runs after the nudge, so a repeated 50 nudged down to 49 is
					// dropped and lastHeartrate is left unchanged.
					if (heartRate < 50 || heartRate > 180) {
						return;
					}

					lastHeartrate = heartRate;
					tvHeartRate.setText(heartRate + "");
					mProgressHeartRate.setProgress(heartRate);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (BleDataHelper.startWith("A057", value)) {
			} else if (BleDataHelper.startWith("A05104", value)) {
				// The step display is refreshed 2 seconds after a movement-data packet.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {  
						// 运动数据延迟 2 秒钟再刷新 步数
						showTodayStepDetails();
					}
				}, 1000 * 2);
			}

		};

		// ECG数据回调
		@Override
		public void onNotify(BluetoothGattCharacteristic characteristic) {
			// Every notify payload is passed on; addOrSendBytes decides whether it is used.
			addOrSendBytes(characteristic.getValue());
		}
	};

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onResume() {
		// Registration is done here as well as in initEvent, with containsListener preventing
		// duplicates; the step count is also reloaded on every resume.
		if (!BleServiceManager.getBleHelper().containsListener(mAddListener)) {
			BleServiceManager.getBleHelper().addListener(mAddListener);
		}
		showTodayStepDetails();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Releasing here covers a view destroyed in the middle of a measurement.
		if (wakeLock != null) {
			wakeLock.release();
		}
		super.onDestroyView();
	}

	/**
	 * 显示当天计步
	 */
	private void showTodayStepDetails() {
		String mac = MyApplication.getInstance().getCurrentUser().getBleMacAdress();

		// Today's record for the current user and the bound device; only the first returned record
		// is used.
		List<UserData> list = UserDataDataBaseHelper.queryForday(
				MyApplication.getInstance().getCurrentUser().getUser_id(), System.currentTimeMillis(), mac);

		if (list == null || list.size() == 0) {
			DebugLog.e("无步数数据");
			tvTodayStep.setText(String.valueOf(0).concat(getApplicationContext().getString(R.string.step2)));// 单位步
		} else {
			String stepByteArraysBase64 = list.get(0).getStepByteArraysBase64(); // 获取当天数据
			if (stepByteArraysBase64 != null) { // 显示当天计步
				// The decoded step bytes are converted by DateUtils and every element of the
				// result is summed. A record with no step data leaves the label unchanged.
				int[] mins = DateUtils.getInstance().getMinuteSumFor24Copies(Base64.decode(stepByteArraysBase64, Base64.NO_WRAP));

				int step = 0;
				for (int i = 0; i < mins.length; i++) {
					step += mins[i];
				}
				tvTodayStep.setText(String.valueOf(step).concat(getApplicationContext().getString(R.string.step2)));// 单位步
				System.out.println("--------->step=" + step);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// The button has three roles chosen by its text and tag: open the report, start a
		// measurement, or stop one.
		switch (v.getId()) 
		{	
			case R.id.btnStartCheck:
				if ( !(BleServiceManager.getBleHelper()).isDeviceConnected()) 
				{
					TipsUtils.toast(getApplicationContext(), R.string.tip_bind);
					break;
				}

				
				
				
				
				// After a finished measurement the button shows look_bg; clicking it passes the
				// recording path to the report screen and resets the button to idle.
				if (btnStartCheck.getText().toString().equalsIgnoreCase(getApplicationContext().getString(R.string.look_bg)))
				{
					ReportAll_Activity.EcgDataFile = this.path;
					startToActivity(ReportAll_Activity.class);
					btnStartCheck.setTag(false);	// 设置状态为开始测量
					btnStartCheck.setText(R.string.start_check);
					break;
				}
				
				
				
				
				
				// A null tag, as on the very first click, is treated as false. isStart is the
				// state before this click: true means stop, false means start.
				Object isStart = btnStartCheck.getTag();
				if (isStart == null) {
					btnStartCheck.setTag(false);
				}
				isStart = btnStartCheck.getTag();
				
				btnStartCheck.setText((Boolean) isStart ? R.string.start_check : R.string.stopcheck);
				btnStartCheck.setTag(!(Boolean) isStart);

				// Runs for both start and stop: it clears the graph, cancels the countdown and
				// reinitialises the algorithm and buffers, so a stop also discards the drawn data.
				refresh();

				
				
				// Stop path: live heart rate is turned off, the screen lock is released and the
				// recording is closed off the UI thread.
				if ((Boolean) isStart) {
					BleDataHelper.sendHeartRateCloseIsTimeCMD(); 			// 关闭实时心率

					
					ecgGraphic.startDraw();//启动绘图控件
					
					wakeLock.release();// 释放唤醒屏幕锁
					
					TipsUtils.toast(getApplicationContext(), R.string.err_3);
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 保存文件
							saveFIle();
						}
					}).start();
					
					
					
				} 
				else
				{
					EcgNative.decode_raw((byte)0);							// 解析方式为0
					
					// Start path: keep the screen on, start the 120-second countdown and turn on
					// live heart rate.
					wakeLock.acquire();										// 锁住屏幕唤醒
					mTimeCount.start();	//规定测量时间并启动
					
					BleDataHelper.sendHeartRateOpenIsTimeCMD(); 		// 开始实时心率指令

					ecgGraphic.stopDraw();											// 停止绘图，由数据到达时刷新

					
					// Any previous recording at path is deleted and a new stream is opened on a
					// background thread; packets that arrive before the stream is assigned are not
					// saved.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								//删除指定地址的文件
								File file = new File(path);
								if (file.exists()) {
									file.delete();
								}
								outputStream = new FileOutputStream(path);
								DebugLog.e("TOS:saving start");
							} catch (Exception e) {e.printStackTrace();}
						}
					}).start();


				}
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * A single fixed file on external storage, overwritten by each measurement and read by the
	 * report screen through its static field.
	 */
	String path = Environment.getExternalStorageDirectory() + "/temp.ecg";
	// 计数时间条件
	class TimeCount extends CountDownTimer {
		/**
		 * Posted when one second remains. If the button does not yet show the analysing or report
		 * text, it calls onFinish directly.
		 */
		Runnable action = new Runnable() {
			@Override
			public void run() {
				if (!getString(R.string.look_bg).equals(btnStartCheck.getText().toString()) && !getString(R.string.zzfx).equals(btnStartCheck.getText().toString()))
				{
					mTimeCount.onFinish();
				}
			}
		};
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 结束后调用,剩余时间为0
			// Sets the analysing text at once, then on a worker thread stops live heart rate,
			// waits 500 ms, closes the recording and switches the button to the report text on the
			// UI thread.
			wakeLock.release();

			btnStartCheck.setText(R.string.zzfx);
			btnStartCheck.removeCallbacks(action);
			new Thread(new Runnable() {
				@Override
				public void run() {	 
					BleDataHelper.sendHeartRateCloseIsTimeCMD();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					saveFIle();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btnStartCheck.setText(R.string.look_bg);
						}

					});
				}
			}).start();

		}

		// 在计数时显示
		@Override
		public void onTick(long millisUntilFinished) { // 每隔countDownInterval长度的时间调用一次
			// If the connection drops, the measurement is aborted: the screen lock is released, the
			// recording closed and the button reset to idle.
			if (!(BleServiceManager.getBleHelper()).isDeviceConnected()) {
				btnStartCheck.setText(R.string.start_check);
				btnStartCheck.setTag(false);
				mTimeCount.cancel();
				wakeLock.release();
				saveFIle();
				return;
			}

			// The label shows the whole seconds left, for example 95 000 ms shows (95S).
			btnStartCheck.setText(getString(R.string.stopcheck) + "("
					+ millisUntilFinished / 1000 + "S)");
			// Integer division makes this true for any remaining time from 1000 to 1999 ms.
			if (millisUntilFinished / 1000 == 1) {
				btnStartCheck.postDelayed(action, 1050);
			}

		}
	}

	/**
	 * Uses postInvalidate so the redraw request is valid on any thread; the countdown is cancelled
	 * before the algorithm is reset.
	 */
	private void refresh() {
		ecgGraphic.clear();
		ecgGraphic.postInvalidate();
		mTimeCount.cancel();

		// 重新初始化算法和缓冲区
		EcgInit();
	}
	
	/**
	 * Flushes, closes and clears the stream; calling it again after that does nothing because the
	 * stream is null. Called from worker threads as well as from onTick.
	 */
	private void saveFIle() {
		try {
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
				outputStream = null;
				DebugLog.e("TOS:saveFIle ok");
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.e("TOS:saveFIle err");
		}
	}

	private static final float ECG_YNEW = 16 * 120;										// y轴放大系数
	private static final float ECG_YADC = 256 * 7;										// adc最大值
	
	/**
	 * Converts each display sample to view coordinates in ecgGraphic's public x and y arrays.
	 */
	private void updateGraphic() {
		for (int i = 0; i < displayLength; i++) {
			// y is 192 minus the scaled sample, so larger values plot higher; a sample of 300 maps
			// to about 192 − 43 = 149 with the current ecg_yscale.
			ecgGraphic.y[i] = 192.0F - ECG_YNEW * displayDataBuff[i]* ecg_yscale / (ECG_YADC * 8);

			// x advances 160 × ecg_xscale / 250 per sample, so one second (250 samples) spans 144
			// units at 0.90.
			ecgGraphic.x[i] = (((i * 32)) * 5) * ecg_xscale / datasPerSec;
		}

	}

	/** 显示数据前移250个点并填入新数据 */
	public void forwardData() {
		 
		// Shifts the window left by one second; with displayLength 1080, entries 250–1079 move to
		// 0–829.
		for (int i = datasPerSec; i < displayLength; i++)
		{
			displayDataBuff[i - datasPerSec] = displayDataBuff[i];
		}

		// The freed last 250 entries are filled from the ring at getOffset, which wraps after
		// index 3749 just as storedOffset does.
		for (int i = (displayLength-datasPerSec); i < displayLength; i++)
		{
			displayDataBuff[i] = ecgBuffer[getOffset];
			if( getOffset >= bufferSize - 1)
			{
				getOffset = 0;
			}
			else
			{
				getOffset +=1;
			}
		}
	}

	/**
	 * Called from paserECGData once every 250 stored samples: shift in one second, recompute
	 * coordinates, then tell the view to draw.
	 */
	public void refreshUI() {
		forwardData();
		updateGraphic();	
		ecgGraphic.startDraw();
	}
}
