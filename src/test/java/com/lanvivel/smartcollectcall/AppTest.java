package com.lanvivel.smartcollectcall;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts as a new process of the app on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void newProcess() throws Exception {
        Device.newProcess();
    }
}
