/*
 * Checks that `SessionManager` persists its login flag: a fresh instance reads false, and
 * `setLogin(true)` on one instance is then seen by a second instance on the same application. This
 * shows the value is stored outside the instance.
 */
package com.app.med.Crickethub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.med.Crickethub.helper.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @After
    public void resetStatics() throws Exception {
        Fixtures.resetStatics();
    }

    @Test
    public void theLoginFlagIsKeptInPreferences() {
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        assertTrue(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
