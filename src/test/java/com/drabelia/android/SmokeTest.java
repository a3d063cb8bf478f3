package com.drabelia.android;

import static org.junit.Assert.*;

import com.drabelia.android.ui.LoginActivity;
import java.security.KeyStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        System.out.println("BKS: " + KeyStore.getInstance("BKS").getProvider());
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(a);
    }
}
