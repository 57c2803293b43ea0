package com.zenvovio.ble.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void userIsStoredAndFoundByUserId() {
        User user = new User();
        user.setUser_id(42);
        user.setNickName("Ann");
        assertTrue(UserDataBaseHelper.add(user));
        assertEquals("Ann", UserDataBaseHelper.queryByUser_id(42).getNickName());
    }
}
