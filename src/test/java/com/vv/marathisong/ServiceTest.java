package com.vv.marathisong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import webservice.WebServiceStub;

/**
 * Runs the app under Robolectric against the web service stand-in, started once per test class.
 * Each test is a new device, so it gets a new user from the service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {
    protected static WebServiceStub service;
    protected String device;

    @BeforeClass
    public static void startService() throws Exception {
        service = new WebServiceStub(WebServiceStub.PORT);
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void newDevice() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        device = UUID.randomUUID().toString();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
    }

    /**
     * Lets the main looper run the service's answers until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
