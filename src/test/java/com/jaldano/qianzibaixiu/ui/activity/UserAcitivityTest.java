/*
 * UserAcitivity, the profile editing screen, is tested against the AppHost fake server and the
 * local database. `open` signs in a fixed user through the host before building the screen,
 * because the screen reads the current user when it is created. `turn` edits a row through its
 * wheel dialog. Avatar results are passed back by hand, because the picture dialog is built as its
 * own activity. Further tests cover saving and forecast rebuilding, a rejected token, logging out,
 * hiding the period rows, updateById, and a screen opened with no current user.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import static com.jaldano.qianzibaixiu.AppHost.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.dialog.WheelViewSelectPictureDialog;
import com.jaldano.qianzibaixiu.entity.Menstruation;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity._new.LoginActivity;
import com.jaldano.qianzibaixiu.ui.view.WheelView;
import com.jaldano.qianzibaixiu.utils.MenstruationDataBaseHelper;
import com.jaldano.qianzibaixiu.utils.SaveUtils;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;
import com.zenvovio.ble.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserAcitivityTest {
    private static final String EMAIL = "ann@example.com";
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** The logged-in user's profile screen. */
    private UserAcitivity open(int gender) {
        // By default the last period is ten days before today.
        return open(gender, day(-10));
    }

    private UserAcitivity open(int gender, String lastCome) {
        User user = new User();
        user.setNickName("Ann");
        user.setBirthday("1990-05-06");
        user.setGender(gender);
        user.setHeight(170);
        user.setWeight(60);
        user.setMenstrualDays(5);
        user.setMenstrualCycle(28);
        user.setLastMenstruationdate(lastCome);
        // signIn returns the stored user. It must run before the build so the screen finds this
        // user.
        host.signIn(user);
        return Robolectric.buildActivity(UserAcitivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row of the view and turns the dialog's first wheel by steps. */
    private static void turn(Activity activity, int id, int steps) {
        ((View) activity.findViewById(id).getParent()).performClick();
        // The wheel moves relative to its current item. For height, 170 plus 5 steps gives 175cm;
        // for the birthday, one step moves the year from 1990 to 1991.
        WheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wheel1);
        wheel.setSelection(wheel.getSelectedItemPosition() + steps);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
    }

    @Test
    public void fieldsShowTheUserAndSavePostsTheChangesAndRebuildsTheForecast() {
        UserAcitivity activity = open(0);
        assertEquals("Ann", text(activity, R.id.etUserName));
        assertEquals("170cm", text(activity, R.id.tvHeight));
        assertEquals(day(-10), text(activity, R.id.tvLastCome));
        turn(activity, R.id.tvHeight, 5);
        assertEquals("175cm", text(activity, R.id.tvHeight));
        turn(activity, R.id.tvBirthday, 1);
        assertEquals("1991-05-06", text(activity, R.id.tvBirthday));

        // The avatar: the picture dialog, answered as the camera would.
        activity.findViewById(R.id.ivHead).performClick();
        // Robolectric records started activities without running them, so the picture dialog is
        // built here from the recorded intent.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        WheelViewSelectPictureDialog picture = Robolectric.buildActivity(WheelViewSelectPictureDialog.class, pick.intent).setup().get();
        picture.findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(picture).getNextStartedActivityForResult().intent;
        // The camera's answer is a small bitmap placed in the "data" extra.
        shadowOf(picture).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(picture.isFinishing());
        // The dialog's result is handed back to the profile screen, just as the framework would
        // return it.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picture).getResultCode(), shadowOf(picture).getResultIntent());

        activity.findViewById(R.id.btnTitleRight).performClick();
        // The screen finishes only after the server accepts the save.
        assertTrue(AppHost.idleUntil(activity::isFinishing));
        Map<String, Object> profile = host.api.profile(EMAIL);
        assertEquals("175", profile.get("height"));
        assertEquals("1991-05-06", profile.get("birthday"));
        assertFalse(profile.get("image").toString().isEmpty());
        assertEquals(175, UserDataBaseHelper.queryForAll().get(0).getHeight());
        List<Menstruation> periods = MenstruationDataBaseHelper.queryForAll();
        assertEquals(60, periods.size());
        // With the last period at day(-10) and a cycle of 28, the rebuilt forecast's first row is
        // day(18), since -10 + 28 = 18.
        assertEquals(day(18), periods.get(0).getMenstruationDate());
    }

    @Test
    public void theAvatarFromTheGalleryIsThePickedPictureAt200Pixels() {
        UserAcitivity activity = open(0);
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves the PNG bytes for the picked URI, standing in for the
        // gallery.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));

        activity.findViewById(R.id.ivHead).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        WheelViewSelectPictureDialog picture = Robolectric.buildActivity(WheelViewSelectPictureDialog.class, pick).setup().get();
        picture.findViewById(R.id.btn_gallery).performClick();
        Intent gallery = shadowOf(picture).getNextStartedActivityForResult().intent;
        shadowOf(picture).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap avatar = shadowOf(picture).getResultIntent().getParcelableExtra("data");
        // The 800×600 picture is scaled to a width of 200 with its aspect ratio kept: 600 × 200 /
        // 800 = 150. The centre pixel is still red.
        assertEquals(200, avatar.getWidth());
        assertEquals(150, avatar.getHeight());
        assertEquals(Color.RED, avatar.getPixel(100, 75));
    }

    @Test
    public void aServerErrorLeavesTheLocalUserAsItWas() {
        UserAcitivity activity = open(0);
        // The server does not know this token. After the failed save the app clears the stored
        // token, which is what the wait below watches for.
        SaveUtils.setaccess_token("expired");
        turn(activity, R.id.tvHeight, 5);
        activity.findViewById(R.id.btnTitleRight).performClick();
        assertTrue(AppHost.idleUntil(() -> SaveUtils.getaccess_token().isEmpty()));
        // The local row keeps height 170 and the screen stays open.
        assertEquals(170, UserDataBaseHelper.queryForAll().get(0).getHeight());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void genderOneHidesThePeriodRowsAndLogOutOpensTheLoginForm() {
        UserAcitivity activity = open(1);
        // For gender 1, the row holding tvLastCome is hidden.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.tvLastCome).getParent()).getVisibility());
        activity.findViewById(R.id.llLoginOut).performClick();
        // Logging out leaves the stored token empty and starts LoginActivity.
        assertEquals("", SaveUtils.getaccess_token());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateByIdWritesTheFieldsIntoTheRowOfThatId() {
        User stored = host.signIn(new User());
        User changed = new User();
        changed.setUser_id(1);
        changed.setNickName("Bea");
        // The row is chosen by the stored row id, not by the user_id of 1 set on the changed
        // object.
        assertTrue(UserDataBaseHelper.updateById(changed, stored.getId()));
        assertEquals("Bea", UserDataBaseHelper.queryById(stored.getId()).getNickName());
    }

    /** Outside the period age band the rows stay hidden, and a profile without a last period is saved. */
    @Test
    public void withThePeriodPreferenceOffTheRowsStayHiddenAndSaveWorksWithoutALastPeriod() {
        // With the period preference off and an empty last-period date, the rows are hidden and
        // the save still posts and finishes.
        PreferencesHelper.getInstance().setIsPhysiologicalPeriod(false);
        UserAcitivity activity = open(0, "");
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.tvLastCome).getParent()).getVisibility());
        turn(activity, R.id.tvHeight, 5);
        activity.findViewById(R.id.btnTitleRight).performClick();
        assertTrue(AppHost.idleUntil(activity::isFinishing));
        assertEquals("175", host.api.profile(EMAIL).get("height"));
        assertEquals(175, UserDataBaseHelper.queryForAll().get(0).getHeight());
    }

    @Test
    public void withNoCurrentUserTheGenderRowOpensAndSaveTellsItFailed() {
        // No user is signed in here.
        UserAcitivity activity = Robolectric.buildActivity(UserAcitivity.class).setup().get();
        // The gender row still opens its wheel, and one step shows the s_b text.
        turn(activity, R.id.tvGender, 1);
        assertEquals(activity.getString(R.string.s_b), text(activity, R.id.tvGender));
        activity.findViewById(R.id.btnTitleRight).performClick();
        // Saving without a current user shows save_err and leaves the screen open.
        assertEquals(activity.getString(R.string.save_err), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
