/*
 * Checks the install-referrer flow and the logger under Robolectric. The first test seeds a stale
 * in-flight flag, resets the Configurations singleton by reflection and delivers the referrer
 * broadcast, then submits once with nothing listening and once with the local server on port 80:
 * the referrer must survive the failure, and after the success be recorded with the device id,
 * cleared and marked sent. The second test captures System.out to check how a long text is split
 * and reads back the log file in external storage.
 */
package com.mivavik.referrersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import server.DeveloperServer;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 200 times, 25 ms apart (about five seconds), running the main looper between
     * checks so work posted from a background thread is delivered; on timeout it returns quietly
     * and leaves the next assertion to fail.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void installReferrerIsSentOnceAndRetriedAfterAFailure() throws Exception {
        // A request still in flight when the last process died.
        app.getSharedPreferences("preferences_application_configurations", 0).edit().putBoolean("api_calling", true).commit();
        // Clears the cached instance so getInstance builds a fresh one that reads the preferences
        // written above.
        Field instance = Configurations.class.getDeclaredField("sIntance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // This id is what the server later records after the referrer as IMEI.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=a&utm_campaign=b"));
        shadowOf(Looper.getMainLooper()).idle();
        final Configurations config = Configurations.getInstance(app);
        assertEquals("utm_source=a&utm_campaign=b", config.getReferrer());

        // No server is listening yet, so this attempt fails; the busy flag must be set as soon as
        // the call returns and cleared once the attempt ends.
        new SubmitReferrer(app).submitReferrer();
        assertTrue(config.isAPIcall());
        await(() -> !config.isAPIcall());
        assertEquals("utm_source=a&utm_campaign=b", config.getReferrer());
        assertFalse(config.isReferrerSubmit());

        final DeveloperServer server = new DeveloperServer(Paths.get("stubs/server/catalogue.txt"), 80);
        try {
            new SubmitReferrer(app).submitReferrer();
            await(() -> !config.isAPIcall());
            assertEquals(Arrays.asList("utm_source=a&utm_campaign=b&IMEI=356938035643809"), server.referrers);
            assertEquals("Success", ShadowToast.getTextOfLatestToast());
            assertEquals("", config.getReferrer());
            assertTrue(config.isReferrerSubmit());
            // Once the referrer is marked sent, another call should start nothing, so the busy
            // flag stays false.
            new SubmitReferrer(app).submitReferrer();
            assertFalse(config.isAPIcall());
        } finally {
            server.stop();
        }
    }

    @Test
    public void loggerPrintsLongTextsInPiecesAndAppendsToTheYearsFile() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // 9000 x characters, which the logger is expected to print as pieces of 4000, 4000 and
            // 1000.
            Logger.fullsystemLog(new String(new char[9000]).replace('\0', 'x'));
        } finally {
            System.setOut(out);
        }
        // split drops the trailing empty string after the last separator, so exactly three pieces
        // means no extra line was printed.
        String[] pieces = printed.toString().split(System.lineSeparator());
        assertEquals(Arrays.asList(4000, 4000, 1000), Arrays.asList(pieces[0].length(), pieces[1].length(), pieces[2].length()));
        assertEquals(3, pieces.length);

        Logger.writetofile("first");
        Logger.writetofile("second");
        // The file name carries the two-digit year, so the test builds it the same way.
        File log = new File(Environment.getExternalStorageDirectory(), "Log_" + new SimpleDateFormat("yy").format(new Date()) + ".txt");
        // Each entry is expected to start with a line feed, a carriage return and a space, with
        // nothing after it, and the second write appends rather than replaces.
        assertEquals("\n\r first\n\r second", new String(Files.readAllBytes(log.toPath())));
    }
}
