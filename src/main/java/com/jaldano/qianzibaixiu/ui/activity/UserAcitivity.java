/*
 * Edits the current user's profile: fields are filled from the application's current user, changed
 * through wheel and date dialogs, and on save copied back into that user, posted to the server,
 * written to the local user table and followed by a rebuilt list of predicted periods. Each
 * numeric row keeps its chosen value as an Integer tag on its TextView, and the save step reads
 * those tags rather than parsing the displayed text. Dates travel as "year-month-day" text and are
 * re-split wherever a number is needed. The period rows' visibility depends on the
 * physiological-period preference and the gender tag, which updateGenderRule re-evaluates on
 * resume and after each gender choice.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.EditTextInputUtil;
import com.zenvovio.ble.utils.ImageUtil;
import com.zenvovio.ble.utils.PreferencesHelper;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.dialog.WheelViewDateDialog;
import com.jaldano.qianzibaixiu.dialog.WheelViewDialog;
import com.jaldano.qianzibaixiu.dialog.WheelViewSelectPictureDialog;
import com.jaldano.qianzibaixiu.entity.Menstruation;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity._new.LoginActivity;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;
import com.jaldano.qianzibaixiu.ui.view.CircleImageView;
import com.jaldano.qianzibaixiu.utils.HttpParmasUtil;
import com.jaldano.qianzibaixiu.utils.HttpRequest;
import com.jaldano.qianzibaixiu.utils.MenstruationDataBaseHelper;
import com.jaldano.qianzibaixiu.utils.SaveUtils;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the single click listener for the avatar, every row's container and the title bar's save
 * button, and routes them all through one switch in onClick.
 */
public class UserAcitivity extends BaseActivity implements View.OnClickListener {

    /**
     * The user being edited, taken from the application in initData; the save step mutates this
     * same object before uploading it.
     */
    private User user;
    /**
     * Shared by the save click and the asynchronous response handlers so that any of them can
     * dismiss the one dialog that is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Birthday parts read in initData, or the fallback 1900-6-23 when there is no user or the
     * birthday does not parse; the date pickers start from them when their own field cannot be
     * parsed.
     */
    private int i_year;
    private int i_month;
    private int i_day;
    private CircleImageView ivHead;
    private TextView tvBirthday;
    private TextView tvHeight;
    private TextView tvGender;
    private TextView tvWeight;
    private TextView tvMenstrualDays;
    private TextView tvMenstrualCycle;
    private TextView tvLastCome;
    private EditText etUserName;
    private EditText tvWechat;
    private EditText tvContact;
    private EditText tvAddress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The base class is expected to call initUI before initData and initEvent, since both read
        // the views that initUI looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        setTitle(R.string.user_mg);
        setLeftViewWillBack();
        // Registers this activity as the right button's listener; its clicks reach onClick as the
        // btnTitleRight case.
        getRightView(getString(R.string.save), -1, this);
    }

    @Override
    protected void initEvent() {
        // Row clicks are attached to each TextView's parent so the whole row is tappable; onClick
        // then maps the parent back to the TextView's id.
        ivHead.setOnClickListener(this);
        ((View) tvBirthday.getParent()).setOnClickListener(this);
        ((View) tvGender.getParent()).setOnClickListener(this);
        ((View) tvHeight.getParent()).setOnClickListener(this);
        ((View) tvWeight.getParent()).setOnClickListener(this);
        ((View) tvMenstrualDays.getParent()).setOnClickListener(this);
        ((View) tvMenstrualCycle.getParent()).setOnClickListener(this);
        ((View) tvLastCome.getParent()).setOnClickListener(this);

        // updateGenderRule, which runs later on resume, keeps these same three rows hidden while the
        // preference is off and otherwise sets them from the gender tag.
        if (!PreferencesHelper.getInstance().getIsPhysiologicalPeriod()) {
            ((View) tvMenstrualDays.getParent()).setVisibility(View.GONE);
            ((View) tvMenstrualCycle.getParent()).setVisibility(View.GONE);
            ((View) tvLastCome.getParent()).setVisibility(View.GONE);
        }
        //退出登录
        findViewById(R.id.llLoginOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the token before starting the login screen matters because CLEAR_TASK
                // together with NEW_TASK removes every existing activity in the task, this one
                // included.
                SaveUtils.setaccess_token(null);
                context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    @Override
    protected void initData() {
        // May be null; in that case every field keeps the defaults set below and no user data is
        // shown.
        user = MyApplication.getInstance().getCurrentUser();
        DebugLog.e("user=" + user);
        // Defaults give each numeric row both display text and a tag, so that selectDialog and the
        // save step always find an Integer tag even when there is no user.
        tvHeight.setText("130cm");
        tvHeight.setTag(130);

        tvWeight.setText("50kg");
        tvWeight.setTag(50);
        i_day = 23;
        i_month = 6;
        i_year = 1900;
        tvMenstrualDays.setText("5" + getString(R.string.day));
        tvMenstrualDays.setTag(5);


        tvMenstrualCycle.setText("28" + getString(R.string.day));
        tvMenstrualCycle.setTag(28);

        if (null != user) {
            String birthday = user.getBirthday().trim();
            String lastMenstruationdate = user.getLastMenstruationdate();
            // A birthday that is not three dash-separated integers is only logged, leaving i_year,
            // i_month and i_day at the defaults set above.
            try {
                String[] dateSplit = birthday.split("-");
                i_year = Integer.parseInt(dateSplit[0]);
                i_month = Integer.parseInt(dateSplit[1]);
                i_day = Integer.parseInt(dateSplit[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int height = user.getHeight();
            int weight = user.getWeight();
            int menstrualDays = user.getMenstrualDays();
            int menstrualCycle = user.getMenstrualCycle();

            tvBirthday.setText(birthday);
            tvLastCome.setText(lastMenstruationdate);
            // The tag stores the gender as a list position: gender 0 matches index 0 of the gender
            // wheel's two-item list and any other value displays the second entry.
            String s = user.getGender() == 0 ? getString(R.string.s_m) : getString(R.string.s_b);
            tvGender.setText(s);
            tvGender.setTag(user.getGender());
            tvHeight.setText(height + "cm");
            tvHeight.setTag(height);

            tvWeight.setText(weight + "kg");
            tvWeight.setTag(weight);
            tvMenstrualDays.setText(menstrualDays + getString(R.string.day));
            tvMenstrualDays.setTag(menstrualDays);

            tvMenstrualCycle.setText(menstrualCycle + getString(R.string.day));
            tvMenstrualCycle.setTag(menstrualCycle);
            etUserName.setText(user.getNickName());

            new EditTextInputUtil().setEditTextEmoji(etUserName);

            String imageBase64 = user.getImageBase64();
            // The avatar is decoded only when non-empty text is present, using the platform
            // default charset; otherwise the layout's own image stays.
            if (null != imageBase64 && imageBase64.length() > 0) {
                ivHead.setImageBitmap(ImageUtil.convertToBitmap(imageBase64, Charset.defaultCharset().name()));
            }

            String address = user.getAddress();
            tvAddress.setText(address);
            tvWechat.setText(user.getWechat());
            tvContact.setText(user.getContact());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateGenderRule();
    }

    private void updateGenderRule() {
        // Period rows are shown only when the preference is on and no gender is set or gender is 0
        Integer tag = (Integer) tvGender.getTag();
        boolean showPeriodRows = PreferencesHelper.getInstance().getIsPhysiologicalPeriod() && (null == tag || tag == 0);
        ((View) tvMenstrualDays.getParent()).setVisibility(showPeriodRows ? View.VISIBLE : View.GONE);
        ((View) tvMenstrualCycle.getParent()).setVisibility(showPeriodRows ? View.VISIBLE : View.GONE);
        ((View) tvLastCome.getParent()).setVisibility(showPeriodRows ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initUI() {
        ivHead = (CircleImageView) findViewById(R.id.ivHead);
        etUserName = (EditText) findViewById(R.id.etUserName);
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);
        tvHeight = (TextView) findViewById(R.id.tvHeight);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvWeight = (TextView) findViewById(R.id.tvWeight);
        tvMenstrualDays = (TextView) findViewById(R.id.tvMenstrualDays);
        tvMenstrualCycle = (TextView) findViewById(R.id.tvMenstrualCycle);
        tvLastCome = (TextView) findViewById(R.id.tvLastCome);

        tvContact = (EditText) findViewById(R.id.tvContact);
        tvWechat = (EditText) findViewById(R.id.tvWechat);
        tvAddress = (EditText) findViewById(R.id.tvAddress);
    }

    private Bitmap imageBitmap;

    @Override
    public void onClick(View v) {
        // When the clicked view is a row container, the id is replaced by that of its second
        // child, so each row layout must put its value TextView at index 1 for the switch below to
        // match.
        int id = v.getId();
        if (v instanceof LinearLayout) {
            View childAt = ((LinearLayout) v).getChildAt(1);
            if (childAt instanceof TextView) {
                id = childAt.getId();
            }
        }
        switch (id) {
            case R.id.ivHead:
                // The selected picture comes back in onActivityResult under the same request code.
                startActivityForResult(new Intent(this, WheelViewSelectPictureDialog.class),
                        REQUESTCODE_PACKPIC);
                break;
            case R.id.tvGender:

                String[] list = new String[]{getString(R.string.s_m), getString(R.string.s_b)};
                // The wheel opens at user.getGender(), which relies on gender values lining up
                // with the two list positions; with no user it opens at the first entry.
                new WheelViewDialog(this, getString(R.string.xb), list, null == user ? 0 : user.getGender(),
                        new WheelViewDialog.OnWheelSelectedDialogListener() {
                            @Override
                            public void onDone(String[] list, int position) {
                                tvGender.setText(list[position]);
                                tvGender.setTag(position);
                                // Re-evaluated right away so the period rows appear or disappear
                                // without leaving the screen.
                                updateGenderRule();
                            }
                        }).show();
                break;
            case R.id.tvBirthday://生日
                selectBirthday();
                break;
            case R.id.tvHeight:
                // Arguments are default, max, min: height offers 30 to 200 cm (171 entries) and
                // starts at 160 only when the row has no tag.
                selectDialog(tvHeight, getString(R.string.height) + "-(cm)", "cm",
                        160, 200, 30);
                break;
            case R.id.tvWeight:
                selectDialog(tvWeight, getString(R.string.weight) + "-(kg)", "kg", 50,
                        200, 30);
                break;
            case R.id.tvMenstrualDays:
                // Period length ranges over 5 to 11 days and the cycle below over 20 to 38 days.
                selectDialog(tvMenstrualDays, getString(R.string.xjts), getString(R.string.day), 5,
                        11, 5);
                break;
            case R.id.tvMenstrualCycle:
                selectDialog(tvMenstrualCycle, getString(R.string.yjzq2), getString(R.string.day),
                        28, 38, 20);
                break;
            case R.id.tvLastCome:
                selectLastCome();
                break;
            case R.id.btnTitleRight:
                // With no current user there is nothing to copy the fields into or to upload.
                if (null == user) {
                    TipsUtils.toast(getApplicationContext(), R.string.save_err);
                    break;
                }
                try {
                    // Re-formatting pads month and day, so "1990-6-3" is stored as "1990-06-03";
                    // an unparsable birthday leaves the user's stored value untouched.
                    String[] dateSplit = tvBirthday.getText().toString().trim().split("-");
                    int w_year = Integer.parseInt(dateSplit[0]);
                    int w_month = Integer.parseInt(dateSplit[1]);
                    int w_day = Integer.parseInt(dateSplit[2]);
                    user.setBirthday(String.format("%02d-%02d-%02d", w_year, w_month, w_day));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                user.setAddress(tvAddress.getText().toString());
                user.setWechat(tvWechat.getText().toString());
                user.setContact(tvContact.getText().toString());

                // Tags are always Integers because initData and selectDialog only ever set int
                // values on these rows.
                user.setHeight((Integer) tvHeight.getTag());
                user.setWeight((Integer) tvWeight.getTag());
                user.setMenstrualCycle((Integer) tvMenstrualCycle.getTag());
                user.setMenstrualDays((Integer) tvMenstrualDays.getTag());
                user.setNickName(etUserName.getText().toString());
                user.setGender((Integer) tvGender.getTag());

                // The picked bitmap is encoded only at save time; without a new pick the existing
                // base64 image is kept.
                if (null != imageBitmap) {
                    user.setImageBase64(ImageUtil.convertToBase64(imageBitmap));
                }
                try {
                    // A last-period text that is not three dash-separated integers, e.g. an empty
                    // one, leaves the stored last period and the forecast as they are; the rest of
                    // the profile is still uploaded.
                    String lastCome = tvLastCome.getText().toString().trim();
                    final boolean hasLastCome = lastCome.matches("\\d+-\\d+-\\d+");
                    String[] dateSplit = (hasLastCome ? lastCome : "0-0-0").split("-");
                    int year = Integer.parseInt(dateSplit[0]);
                    int month = Integer.parseInt(dateSplit[1]);
                    int day = Integer.parseInt(dateSplit[2]);
                    String date = String.format("%02d-%02d-%02d", year, month, day);
                    DebugLog.i("LastMenstruationdate=" + date);
                    if (hasLastCome) user.setLastMenstruationdate(date);

                    ////////////////////////////////上传
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // Any dialog from an earlier tap is dismissed first so only one progress
                    // dialog is ever referenced.
                    progressDialog = ProgressDialog.show(this, null, getString(R.string.www));
                    HttpRequest.request(new HttpRequest.OnHttpResponse() {
                        @Override
                        public void onHttpResponse(boolean isError, int code, String json) {
                            if (isError) {
                                //提示 更新失败
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                return;
                            }
                            // The local table is updated only after the server reports no error,
                            // so a failed request leaves local data unchanged.
                            boolean update = UserDataBaseHelper.update(user);
                            if (update) {

                                // The prediction rebuild writes up to sixty rows, so it runs off
                                // the main thread and the screen finishes only after it completes.
                                new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        if (hasLastCome) saveMenstrualList(year, month, day, user);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                        // 更新成功
                                        MyApplication.getInstance().setCurrentUser(user);
                                        finish();
                                        super.onPostExecute(result);
                                    }
                                }.execute();
                            } else {
                                //更新失败
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                TipsUtils.toast(getApplicationContext(), R.string.save_err);
                            }
                        }
                    }, HttpParmasUtil.TYPE_POST, "https://api.app.example/user/update", HttpParmasUtil.POST.UPDATE(user));

                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                break;
        }
    }

    private final int REQUESTCODE_PACKPIC = 31254;

    public static void saveMenstrualList(int year, int month, int day, User user) {

        // The deprecated constructor counts years from 1900 and months from 0, so subtracting 1900
        // and 1 turns year 2000, month 1, day 5 into midnight of that day in local time.
        Date a_date = new Date(year - 1900, month - 1, day, 0, 0, 0);
        long a_millisecond = a_date.getTime();
        // Removes stored period rows according to this midnight cutoff before the new predictions
        // are added.
        boolean deleted = MenstruationDataBaseHelper.deleteForLater(a_millisecond);
        DebugLog.e("删除之后的:" + deleted);

        // Unlike a_date, this Calendar keeps the current time of day, because set(year, month,
        // day) changes only the date fields, so the stored millisecond values include the clock
        // time at which the save ran.
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        String menstruationDate;
        // The first prediction is one full cycle after the given date, not the date itself; with a
        // 28-day cycle the sixty entries fall on days 28, 56 and so on up to 1680 after it.
        for (int i = 0; i < 60; i++) {

            int menstrualCycle = user.getMenstrualCycle();
            c.add(Calendar.DATE, menstrualCycle);
            long timeInMillis = c.getTimeInMillis();
            menstruationDate = simpleDateFormat.format(new Date(timeInMillis));
            int menstrualDays = user.getMenstrualDays();
            // The numeric millisecond time is stored as a string next to the formatted date.
            Menstruation mens = new Menstruation(0, menstruationDate, String.valueOf(timeInMillis), menstrualDays, menstrualCycle);
            boolean added = MenstruationDataBaseHelper.add(mens);
            DebugLog.e("预计月经:" + menstruationDate + "," + "周期:" + menstrualCycle
                    + ",天数:" + menstrualDays + " 保存-" + added);
        }
    }

    private void selectLastCome() {
        // Starts the picker from the current last-period text and falls back to the birthday parts
        // when that text cannot be parsed.
        int w_year = i_year;
        int w_month = i_month;
        int w_day = i_day;
        try {
            String[] dateSplit = tvLastCome.getText().toString().trim().split("-");
            w_year = Integer.parseInt(dateSplit[0]);
            w_month = Integer.parseInt(dateSplit[1]);
            w_day = Integer.parseInt(dateSplit[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog takes day, month and year in that order, the reverse of the text format.
        WheelViewDateDialog wheelViewDateDialog = new WheelViewDateDialog(this, getString(R.string
                .last_yj2), w_day, w_month, w_year);
        wheelViewDateDialog.setOnWheelDateDialogClickListener(new WheelViewDateDialog
                .OnWheelDateDialogClickListener() {
            @Override
            public void onDone(String date, int year, int month, int day) {
                // Only the display text is updated; the save step parses it again into numbers.
                tvLastCome.setText(date);
            }
        });
        wheelViewDateDialog.show();
    }

    private void selectBirthday() {

        int w_year = i_year;
        int w_month = i_month;
        int w_day = i_day;
        try {
            String[] dateSplit = tvBirthday.getText().toString().trim().split("-");
            w_year = Integer.parseInt(dateSplit[0]);
            w_month = Integer.parseInt(dateSplit[1]);
            w_day = Integer.parseInt(dateSplit[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WheelViewDateDialog wheelViewDateDialog = new WheelViewDateDialog(this, getString(R
                .string.bdbd), w_day, w_month, w_year);
        wheelViewDateDialog.setOnWheelDateDialogClickListener(new WheelViewDateDialog
                .OnWheelDateDialogClickListener() {
            @Override
            public void onDone(String date, int year, int month, int day) {
                tvBirthday.setText(date);
            }
        });
        wheelViewDateDialog.show();
    }

    private void selectDialog(final TextView showMsgView, String title, String unit, int def,
                              final int max, final int min) {
        // The wheel holds every integer from min to max inclusive, so the list index of a value v
        // is v minus min.
        String[] list = new String[max + 1 - min];
        for (int i = 0; i < list.length; i++) {
            list[i] = String.valueOf(min + i);
        }
        int i = def;
        Object tag = showMsgView.getTag();
        if (null != tag) {
            // The row's current tag wins over def, so the wheel reopens on the last chosen value;
            // a tag outside the min to max range would give an index outside the list.
            i = (int) tag;
        }
        final String fUnit = unit;
        new WheelViewDialog(this, title, list, i - min, new WheelViewDialog
                .OnWheelSelectedDialogListener() {
            @Override
            public void onDone(String[] list, int position) {
                showMsgView.setText(list[position] + fUnit);
                // The stored tag is recomputed from the position rather than parsed from text,
                // keeping it an Integer for the save step.
                showMsgView.setTag(min + position);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_PACKPIC && resultCode == RESULT_OK) {
            // The selected picture is expected as a Bitmap under the "data" extra; it is only held
            // and shown here and is encoded when the user saves.
            Bundle extras = data.getExtras();
            if (extras != null) {
                imageBitmap = extras.getParcelable("data");

                ivHead.setImageBitmap(imageBitmap);
            }
        }
    }
}
