package de.daldazo.mobile.mfa.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.daldazo.mobile.mfa.TestSupport;
import de.daldazo.mobile.mfa.trips.TripsOverviewActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestSupport.freshBackend();
    }

    @Test
    public void vwLoginOpensTripsOverviewAndStoresCookie() {
        Intent next = TestSupport.login("anna");
        assertEquals(TripsOverviewActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(SessionCookie.getInstance().getCookie());
    }
}
