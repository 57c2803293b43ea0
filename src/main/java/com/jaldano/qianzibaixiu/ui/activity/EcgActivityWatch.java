/*
 * Receives ECG packets over BLE, passes each sample to the native ecgalgo library and draws the
 * processed waveform. The BLE listener strips a two-byte header and hands the payload to parseECG.
 * parseECG decodes each byte, inserts it into the algorithm, and whenever a block of 500 processed
 * samples is ready, copies it into the circular ecgBuffer. After every 250 stored samples,
 * refreshUI slides one second of ecgBuffer into the display window and redraws. storedOffset
 * (writer) and getOffset (reader) share ecgBuffer, and EcgInit must allocate the buffers before
 * the listener is registered. onDestroy removes the listener and, holding the same lock as
 * parseECG, lets the buffers go.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.pridalor.mobile.utils.EcgNative;
import com.zenvovio.ble.callback.BleCallbackListener;
import com.zenvovio.ble.utils.BleDataHelper;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.DebugLog;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.view.EcgGraphicView;

@SuppressLint("SimpleDateFormat")
public class EcgActivityWatch extends FragmentActivity {
    private static String TAG = EcgActivityWatch.class.getSimpleName();
    private final int fs = 250;//定义采样率
    private final float adcMax = 256f;
    private final int DEAULT_ALGO_SIZE = 500;
    private final short datasPerSec = 250;//定义采样率
    /**
     * 3000 samples is 12 seconds on screen at 250 samples per second.
     */
    private int displayLength = 3000;//定义界面 显示 缓冲区的长度
    /**
     * 15 * 250 = 3750 samples, i.e. 15 seconds; both offsets wrap after index bufferSize - 1.
     */
    private final int bufferSize = 15 * datasPerSec;//定义界面 存放 缓冲区的长度
    public static float ecg_yscale = 1.0f;// 调节Y轴的缩放
    public static float ecg_xscale = 1.0f;// 调节x轴的缩放
    public short winOffset = 0;
    public short[] ecgBuffer;  //存放数据的缓存数组   ,只保存有效数据
    public int storedOffset = 0; //保存数据数组的 偏移量
    public int getOffset = 0;//取得数据数组的偏移量
    public int dispOffset = 0;//显示的偏移量
    private short[] displayDataBuff;//定义 从界面缓冲区 取得  显示数据
    public short mHeartRate; //定义 心率

    public short[] tempBuf;//定义 算法处理数据的数组
    public short[] hearrate;//每次计算 判定的心率
    private EcgGraphicView ecgGraphic;//用来显示曲线心率

    private static final int TransferSize = 0x14;
    public byte[] dataBuffer = new byte[TransferSize];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
        EcgInit();
        // Registered only after EcgInit, so parseECG never runs before its buffers exist.
        BleServiceManager.getBleHelper().addListener(mAddListener);
    }

    private void EcgInit() {
        EcgNative.EcgIni(50);//初始化 算法环境
        ecgGraphic = (EcgGraphicView) findViewById(R.id.ecgGraphicView1);
        // The graph sizes its point arrays to its width after layout; the window must not outgrow them.
        ecgGraphic.post(new Runnable() {
            @Override
            public void run() {
                displayLength = Math.min(displayLength, ecgGraphic.y.length);
            }
        });
        mHeartRate = 0; //初始化 心率为0
        displayDataBuff = new short[displayLength + 1];//定义 从界面缓冲区 取得  显示数据
        ecgBuffer = new short[bufferSize + 1];//给存放数据的缓存数组 定义长度
        tempBuf = new short[DEAULT_ALGO_SIZE + 1];//初始化 算法处理缓存数组的大小
        hearrate = new short[2];
    }

    /**
     * Decodes the payload in place, so the caller's array is changed. Each byte is then read
     * unsigned and shifted left by 4 before insertion; for example, 0x80 gives 128 and then 2048.
     */
    private synchronized void parseECG(byte[] txValue) {
        // 经过协议解析出来的ECG数据 ， 再经过 256 解码
        for (int i = 0; i < txValue.length; i++) {
            txValue[i] = EcgNative.decode_raw(txValue[i]);
        }

        for (int i = 0; i < txValue.length; i++) {
            dataBuffer[i] = txValue[i];
        }
        int buffer_offset = 0;
        while (buffer_offset < txValue.length) {
            int data = dataBuffer[buffer_offset++] & 0xff;
            data = data << 4;
            int mres = EcgNative.EcgInserData((short) data);
            if (mres == 0) {
                Log.d(TAG, "time 异常");
            }
            // onDestroy nulls tempBuf, so packets already on their way when it ran end the loop here
            // instead of reaching the algorithm.
            if (tempBuf == null || hearrate == null) break;
            int ret = EcgNative.EcgProcessData(tempBuf, hearrate);
            if (ret == 1) {
                Log.d(TAG, "ret:" + ret);
                // Only hearrate[0] is read as the heart rate.
                mHeartRate = hearrate[0];
                Log.d(TAG, "心率:" + mHeartRate);
                for (int mm = 0; mm < DEAULT_ALGO_SIZE; mm++) {
                    // Each processed sample is divided by 8 and written at storedOffset, which
                    // wraps from 3749 back to 0.
                    ecgBuffer[storedOffset] = (short) (tempBuf[mm] / 8);
                    if (storedOffset >= bufferSize - 1) storedOffset = 0;
                    else storedOffset++;
                    // 每存满一秒的数据刷新一次界面
                    if ((storedOffset) % datasPerSec == 0) {
                        refreshUI();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BleServiceManager.getBleHelper().removeListener(mAddListener);
        // The packet being parsed on the BLE callback thread, if any, ends before the buffers go.
        synchronized (this) {
            displayDataBuff = null;
            ecgBuffer = null;
            tempBuf = null;
            ecgGraphic.x = null;
            ecgGraphic.y = null;
        }
    }

    /**
     * Maps window samples to view coordinates. At yscale 1, sample 200 gives 1920*200/2048 =
     * 187.5, so y = 192 - 187.5 = 4.5. At xscale 1, i = 250 gives x = 250*160/250 = 160, so one
     * second spans 160 units.
     */
    private void updateGraphic() {
        float cur = 0;
        for (int i = 0; i < displayLength; i++) {
            //显示波形关键的一行代码，把心电数据值 限定在显示区域内
            cur = displayDataBuff[i];
            cur = (1920 * cur * ecg_yscale / 2048f);
            ecgGraphic.y[i] = 192 - cur;
            ecgGraphic.x[i] = (i * 32 * 5 * ecg_xscale / datasPerSec);
        }
    }

    /**
     * Moves samples 250..2999 down to 0..2749, then fills 2750..2999 from ecgBuffer at getOffset,
     * wrapping the same way the writer does.
     */
    public void forwardData() {
        for (int i = datasPerSec; i < displayLength; i++)
            displayDataBuff[i - datasPerSec] = displayDataBuff[i];//偏移一秒的 数据结构

        for (int i = displayLength - datasPerSec; i < displayLength; i++) {
            displayDataBuff[i] = ecgBuffer[getOffset];
            if (getOffset >= bufferSize - 1) getOffset = 0;
            else getOffset++;
        }
    }

    public void refreshUI() {
        forwardData();
        updateGraphic();
        final String heartRateLabel = "输出心率:";
        if (mHeartRate != 255) {
            String HR = Integer.toString(mHeartRate);
            DebugLog.e(heartRateLabel + HR);
        }
        // The SurfaceView draws only through startDraw, which locks its holder's canvas from any thread;
        // refreshUI is reached from the BLE callback.
        ecgGraphic.startDraw();
    }

    BleCallbackListener mAddListener = new BleCallbackListener() {
        @SuppressLint("NewApi")
        @Override
        public void onNotify(BluetoothGattCharacteristic characteristic) {
            byte[] bs = characteristic.getValue();
            if (BleDataHelper.startWith("A057", bs)) {
                // The payload is everything after the two-byte prefix matched above.
                byte[] data = new byte[bs.length - 2];
                final int size = bs.length;
                for (int i = 2; i < size; i++) {
                    data[i - 2] = bs[i];
                }
                parseECG(data);
            }
        }
    };

    public void onClick(View v) {
        // Only btnStart is handled; it sends the start command through BleDataHelper.
        switch (v.getId()) {
            case R.id.btnStart:
                BleDataHelper.sendHeartRateOpenIsTimeCMD();
                break;
            default:
                break;
        }
    }

    static {
        // Catching Throwable is needed because a missing native library surfaces as
        // UnsatisfiedLinkError, which is an Error rather than an Exception.
        try {
            System.loadLibrary("ecgalgo");
        } catch (Exception e) {
            Log.e("test", "error");
        } catch (Throwable e) {
            Log.e("test", "err");
        }
    }
}
