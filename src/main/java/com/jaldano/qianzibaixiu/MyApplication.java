/*
 * Holds process-wide state for the app: a static reference to the single Application instance, the
 * signed-in User and a list of open activities. onCreate stores the instance first. It then
 * initialises the HTTP, database, BLE, saved-settings, preferences and toast helpers, and finally
 * resets the resource configuration. Other code reaches this state through getInstance, so it is
 * only valid after onCreate has run. A static helper turns a server user response into a local
 * User and fills gaps with defaults.
 */
package com.jaldano.qianzibaixiu;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.text.TextUtils;

import com.network.bean.GsonUserMessage;
import com.zenvovio.ble.utils.BleScanTool;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.DatabaseHelper;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.PreferencesHelper;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.utils.HttpRequest;
import com.jaldano.qianzibaixiu.utils.SaveUtils;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Set in onCreate, and null before the Application is created.
     */
    private static MyApplication app;
    private User currentUser;
    private List<Activity> listActivities = new ArrayList<>();

    public static MyApplication getInstance() {
        return app;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * currentUser must be non-null, because its id is written through SaveUtils as the last user
     * id so later lookups of the last user see it.
     */
    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
        SaveUtils.setlastUserId(currentUser.getUser_id());
        DebugLog.e("user=setCurrentUser=" + currentUser);
    }

    /**
     * Registering the same activity twice adds it once, so exit finishes each registered activity
     * only once.
     */
    public void addActivity(Activity activity) {
        if (!listActivities.contains(activity)) {
            listActivities.add(activity);
        }
    }

    public void exit() {
        for (Activity activity : listActivities) {
            activity.finish();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any helper is initialised, so anything those helpers reach through
        // getInstance already gets this object.
        app = this;
        HttpRequest.init(this);
        DatabaseHelper.init(this);
        initBleTool();
        SaveUtils.init(this, getPackageName());
        PreferencesHelper.getInstance().init(this);
        DebugLog.i("Application onCreate");
        TipsUtils.init(getApplicationContext());//初始化toast

        //重置资源配置为默认值
        Resources res = super.getResources();
        // setToDefaults gives a fresh Configuration default values, such as a fontScale of 1, and
        // updateConfiguration applies them to this app's resources, so text sizes do not follow
        // the system font-size setting.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private void initBleTool() {
        // BLE scanning and the background service are set up only when this check passes;
        // otherwise no BLE helper is initialised and no service is bound.
        if (BleScanTool.getInstance().isMoreThanAndroid4_3()) {
            BleScanTool.getInstance().init(this);
            BleServiceManager.getInstance().init(this);
            DebugLog.i("连接绑定服务...");
            BleServiceManager.getInstance().connectService(new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {

                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    DebugLog.i("绑定BLE后台服务成功");
                }
            });
        }
    }

    //convert network user to local user
    public static User networkUserConvertToLocalUser(GsonUserMessage gsonUserMessage){
        // gsonUserMessage and its data must be non-null. The BLE MAC address is not part of the
        // server data and is taken from the last device saved locally.
        GsonUserMessage.DataBean networkUser=gsonUserMessage.getData();
        User user=new User();
        user.setBleMacAdress(SaveUtils.getlastdevice());
        user.setUser_id(networkUser.getId());
        user.setNickName(networkUser.getNickname());
        user.setBirthday(networkUser.getBirthday());
        // A gender that is not an integer string is logged and left at the User default.
        try{
            user.setGender(Integer.parseInt(networkUser.getGender()));
        }catch (Exception e){
            e.printStackTrace();
        }
        user.setImageBase64(networkUser.getImage());
        // Height and weight are set only when present. A value that does not parse, such as
        // "170cm", becomes 170 for height or 50 for weight, while a missing value keeps the User
        // default.
        if(networkUser.getHeight()!=null&&!TextUtils.isEmpty(networkUser.getHeight())){
            try{
                user.setHeight(Integer.parseInt(networkUser.getHeight()));
            }catch(NumberFormatException e){
                user.setHeight(170);
            }
        }
        if(networkUser.getWeight()!=null&&!TextUtils.isEmpty(networkUser.getWeight())){
            try{
                user.setWeight(Integer.parseInt(networkUser.getWeight()));
            }catch(NumberFormatException e){
                user.setWeight(50);
            }
        }

        user.setLastMenstruationdate(networkUser.getLast_menses());
        user.setMenstrualCycle(networkUser.getMenses_cycle());
        user.setMenstrualDays(networkUser.getMenses_duration());
        user.setWechat(networkUser.getWechat());
        user.setContact(networkUser.getContact());
        user.setAddress(networkUser.getAddress());
        return user;
    }

}
