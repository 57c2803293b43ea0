/*
 * Shows the "me" screen: the Bluetooth device's binding state, the current user's nickname, head
 * image and alarm temperature, and rows that open other screens. refreshStatus rereads the
 * connection from BleServiceManager and the user from MyApplication whenever the page resumes or
 * becomes visible. It also sets currentUser, which the alarm-temperature picker later writes back
 * to the database. refreshStatus and selectDialog share the temperature view's tag as the stored
 * value: one writes it, the other reads it to preselect the wheel. Every click is routed through
 * one onClick switch on the view id.
 */
package com.jaldano.qianzibaixiu.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenvovio.ble.utils.BleHelper;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.ImageUtil;
import com.zenvovio.ble.utils.TipDialog;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.dialog.WheelViewDialog;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.AboutActivity;
import com.jaldano.qianzibaixiu.ui.activity.BleScanActivity;
import com.jaldano.qianzibaixiu.ui.activity.UserAcitivity;
import com.jaldano.qianzibaixiu.ui.activity._new.FeedbackActivity;
import com.jaldano.qianzibaixiu.ui.activity._new.WebActivity;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseFragment;
import com.jaldano.qianzibaixiu.ui.view.CircleImageView;
import com.jaldano.qianzibaixiu.utils.HttpParmasUtil;
import com.jaldano.qianzibaixiu.utils.HttpRequest;
import com.jaldano.qianzibaixiu.utils.JsonUtil;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;
import com.melvolio.dfu.DfuUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * 我的界面
 */
public class UserFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Single shared instance handed out by newInstance; it is created on the first call and reused
     * afterwards.
     */
    private static UserFragment instance = null;
    private User currentUser;
    /**
     * Returns the cached fragment, so every caller gets the same object and the same view fields.
     */
    public static UserFragment newInstance(){
        if (instance == null){
            instance = new UserFragment();
        }
        return instance;
    }
    @Override
    protected int inflaterlayout() {
        return R.layout.fragment_user;
    }

    private CircleImageView ivHead;//头像
    private TextView tvIsBind;//是否绑定
    private TextView tvUserName;//用户昵称
    private TextView tvTemperatureAlarm;//体温报警
    @Override
    protected void initUI(View view) {
        // These fields stay null until this runs, which is why refreshStatus checks each one
        // before use.
        ivHead = (CircleImageView) view.findViewById(R.id.ivHead);
        tvIsBind = (TextView) view.findViewById(R.id.tvIsBind);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        tvTemperatureAlarm = (TextView) view.findViewById(R.id.tvTemperatureAlarm);
    }

    @Override
    protected void setUpUI(Bundle savedInstanceState) {
    }

    @Override
    protected void initEvent() {
        // The fragment itself is the listener for every row, and onClick tells them apart by id.
        OnClickByViewId(R.id.llYS,this);
        OnClickByViewId(R.id.llFeedback,this);
        OnClickByViewId(R.id.llFAQ,this);
        OnClickByViewId(R.id.llUser,this);
        OnClickByViewId(R.id.llOtaUpdate,this);
        OnClickByViewId(R.id.llNewVersion,this);
        OnClickByViewId(R.id.llAbout,this);

        // The status text and the alarm text are clickable on their own, opening the scan screen
        // and the temperature picker.
        tvIsBind.setOnClickListener(this);
        tvTemperatureAlarm.setOnClickListener(this);
    }
    @Override
    protected void initData() {
        ivHead.setHeadBackground(true);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This hint can arrive before initUI has bound the views; refreshStatus tolerates that
        // through its null checks.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            refreshStatus();
        }
    }
    @Override
    public void onResume() {
        // Refreshing on resume picks up changes made in the user or scan screens opened from here.
        refreshStatus();
        super.onResume();
    }
    /**
     * Updates the views from the current connection and user; a failure reading the Bluetooth
     * helper or formatting the alarm text is swallowed, so the other parts still refresh.
     */
    private void refreshStatus() {
        try{
            if (tvIsBind != null){
                BleHelper bleHelper = BleServiceManager.getBleHelper();
                if (bleHelper != null){
                    tvIsBind.setText((bleHelper.isDeviceConnected())?
                            R.string.isbinded:R.string.unbind);
                }
            }
        }catch (Exception ex){
        }
        //用户信息设置-------------------------------------
        currentUser = MyApplication.getInstance().getCurrentUser();
        // currentUser is set just above, and it must be set before the picker's onDone runs, since
        // onDone saves into it.
        if (tvUserName != null){
            tvUserName.setText(currentUser.getNickName());
        }
        if (ivHead != null){
            String imageBase64 = currentUser.getImageBase64();
            // The head image is only replaced when a nonempty Base64 string is stored; otherwise
            // the current image stays.
            if (imageBase64 != null && imageBase64.length() > 0){
                ivHead.setImageBitmap(ImageUtil.convertToBitmap( imageBase64,Charset.defaultCharset() .name()));
            }
        }
        try{
            if (tvTemperatureAlarm != null){
                // An alarm temperature of 0 means off and shows the closed text; any other value
                // is shown with a unit, e.g. 37 becomes "37℃".
                tvTemperatureAlarm.setText(currentUser.getAlarmTemperature() == 0?
                        getString(R.string.closed):
                        String.valueOf(currentUser.getAlarmTemperature()).concat("℃"));
                // The raw value goes in the tag so selectDialog can preselect it, e.g. a tag of 35
                // starts the wheel at index 35 - 29 = 6, which shows 35℃.
                tvTemperatureAlarm.setTag(currentUser.getAlarmTemperature());
            }
        }catch (Exception ex){
        }
        //---------------------------------------------

    }
    @Override
    public void onClick(View v) {
        // One handler serves all registered views; ids not listed here do nothing.
        switch (v.getId()){
            case R.id.llUser:
                //个人信息
                startToActivity(UserAcitivity.class);
                break;
            case R.id.tvIsBind:
                //蓝牙连接
                startToActivity(BleScanActivity.class);
                break;
            // Offers the picker with 29 as both the default and the lowest value, whose entry
            // means off.
            case R.id.tvTemperatureAlarm:
                //警报温度
                selectDialog(tvTemperatureAlarm, getApplicationContext().getString(R.string.out_ttt), "℃", 29,41, 29);
                break;
            case R.id.llOtaUpdate:
                //模块升级
                if (!BleServiceManager.getBleHelper().isDeviceConnected()) {
                    // Without a connected device there is no GATT to take an address from, so the
                    // update stops here with a hint.
                    TipsUtils.toast(getApplicationContext(), R.string.tip_bind);
                    break;
                }
                // The device update is started with the address of the device behind the current
                // GATT connection.
                new DfuUtil().start(getActivity(), BleServiceManager.getBleHelper().getCurrentBluetoothGatt().getDevice().getAddress());
                break;
            case R.id.llNewVersion:
                //APP新版本
                HttpRequest.request(false, new HttpRequest.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(boolean isError, int respnseCode, final String json) {
                        // A failed request is reported with the same no-new-version dialog as a
                        // parse failure.
                        if (isError){
                            new TipDialog(context,getString(R.string.no_newVersion),null,getString(R.string.ok)).show(null,null);
                        }else{
                            try {
                                JSONObject getdata = JsonUtil.getdata(json);
                                final int version = getdata.optInt("version");
                                // Only a server version greater than the installed versionCode
                                // opens download_url in a viewer; an equal or lower one shows
                                // nothing at all.
                                if (version > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode){//app 最新版本号
                                    Uri uri = Uri.parse(getdata.optString("download_url"));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    context.startActivity(intent);
                                }
                            }catch (Exception ex){
                                new TipDialog(context,getString(R.string.no_newVersion),null,getString(R.string.ok)).show(null,null);
                            }
                        }
                    }
                }, HttpParmasUtil.TYPE_GET, "https://api.vendor.example/support/appversion", HttpParmasUtil.GET.APPVERSION());

                break;
            case R.id.llFAQ:
                // The FAQ and privacy rows open a web page screen with a title and a fixed
                // address.
                WebActivity.startActivity(getActivity(),getString(R.string.faq),"http://www.vendor.example/brand/q.asp");
                break;
            case R.id.llYS:
                //隐私条款
                WebActivity.startActivity(getActivity(),getString(R.string.ys),"http://www.vendor.example/brand/services.asp");
                break;
            case R.id.llFeedback:
                //意见反馈
                FeedbackActivity.startActivity(getActivity());
                break;
            case R.id.llAbout:
                //关于
                startToActivity(AboutActivity.class);
                break;
        }
    }
    /**
     * Created with no looper argument, so it posts to the thread that constructs the fragment; the
     * download below uses it to update the dialog from outside the worker thread.
     */
    private Handler mHandler = new Handler(){public void handleMessage(Message msg){}};

    /**
     * Once the user confirms, this downloads download_url on a new thread into CFDI.apk in
     * external storage. A horizontal progress dialog shows 0 to 100 during the download, and
     * afterwards the system is asked to install the file if it exists.
     */
    private void showDownLoadDialog(final String download_url, String version, final Activity context) {
        new TipDialog(context,String.format(getString(R.string.newversion),version),getString(R.string.cancel),getString(R.string.ok))
                .show(null, new View.OnClickListener() {@Override public void onClick(View v) {
            final ProgressDialog downloadDialog = new ProgressDialog(context);
            downloadDialog.setTitle(getString(R.string.downloading));
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setMax(100);
            downloadDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The target path is fixed, so each download overwrites the previous file.
                    final String path = Environment.getExternalStorageDirectory()+"/CFDI.apk";
                    try {
                        URL url = new URL(download_url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // Total length reported by the server, used as the divisor for progress.
                        int size = conn.getContentLength();
                        InputStream is = conn.getInputStream();
                        OutputStream os = new FileOutputStream(path);
                        byte[] buffer = new byte[1024*4];
                        int hasRead = 0;
                        int len = 0;
                        while((len = is.read(buffer)) != -1) {
                            os.write(buffer,0,len);
                            hasRead += len;
                            // Percent of bytes read so far, e.g. 500,000 of 2,000,000 bytes gives
                            // 25.
                            final int percent = (hasRead * 100) /size;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    downloadDialog.setProgress(percent);
                                }
                            });
                        }
                        is.close();
                        os.close();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not the copy threw, so the dialog is always dismissed;
                    // install is only attempted when the file exists.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                downloadDialog.dismiss();
                                File file = new File(path);
                                if (file.exists()) {
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(file),
                                            "application/vnd.android.package-archive");
                                    context.startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
        }});
    }
    /**
     * 选择一个值的Dialog
     * @param showMsgView 显示文字位置
     * @param title 标题
     * @param unit 单位
     * @param def 默认值
     * @param max 值最大值
     * @param min 值最小值
     */
    private void selectDialog(final TextView showMsgView, String title, String unit, int def, int max, final int min){
        // One entry per value from min to max-1, e.g. 29 to 41 gives 12 entries: index 0 shows the
        // closed text and indices 1 to 11 show 30℃ to 40℃.
        String[] list = new String[max-1-min+1];
        //设置第一个为“关闭”
        list[0] = getApplicationContext().getString(R.string.closed);
        //填充选项内容
        for (int i=1;i<list.length;i++){
            list[i] = (min+i)+unit;
        }
        Object tag = showMsgView.getTag();
        // With no tag yet the default is used; the wheel index is the value minus min.
        int defselect = (tag ==null)?def:(Integer)tag;
        /* 弹出选择Dialog */
        new WheelViewDialog(getActivity(),title,list,defselect - min,new WheelViewDialog.OnWheelSelectedDialogListener() {
            @Override
            public void onDone(String[] list, int position) {
                if (position == 0){//设置显示值
                    showMsgView.setText(list[position]);//“关闭”
                }else{
                    showMsgView.setText(list[position]);
                }
                // Turns the index back into a value, e.g. position 6 gives 35 and position 0 gives
                // min.
                int finalValue = position + min;
                // The tag keeps min for the closed entry, so reopening the picker starts at index
                // 0.
                showMsgView.setTag(finalValue);//保存选择的值
                //----------------
                if (finalValue == min){//等于最小值为关闭
                    // The minimum stands for off and is stored as 0, matching the 0 check in
                    // refreshStatus.
                    finalValue = 0;
                }
                //保存良当前值到用户信息可数据库中
                currentUser.setAlarmTemperature(finalValue);
                // The database result is only logged; the view already shows the new value either
                // way.
                boolean update = UserDataBaseHelper.update(currentUser);
                DebugLog.e(update?"已保存警报温度值":"保存失败警报温度值");
            } }).show();
    }
}
