/*
 * Drives the find-phone flow under Robolectric. Calls and SMS messages are sent as broadcasts to
 * the receiver, and the test itself starts CallTimerService whenever the code asks for it. The
 * alert screen is then checked for sound, volume, timeout and the rate dialog. Before each test,
 * setUp stores a security number, a security code and a three-minute duration.
 */
package com.app.findmymobile;

import static com.app.findmymobile.ScreensTest.idleMillis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.app.manager.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FindPhoneTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferenceManager prefs = new SharedPreferenceManager(app);

    @Before
    public void setUp() {
        // Pausing frames keeps animations from moving the clock, so only explicit idling advances
        // time, as the idleMillis steps below expect.
        ShadowChoreographer.setPaused(true);
        prefs.setInSharedPreference(SharedPreferenceManager.KEY_SECURITY_PHONE_NUMBER, "555 0100");
        prefs.setInSharedPreference(SharedPreferenceManager.KEY_SECURITY_CODE, "1234");
        prefs.setInSharedPreference(SharedPreferenceManager.KEY_TIME_DURATION, "3");
    }

    void deliver(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // Broadcasts are queued on the main looper, and idling delivers them so their effects are
        // visible once deliver returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void call(String number) {
        deliver(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** An SMS-DELIVER PDU from 5550100 with the text in UCS-2. */
    void sms(String text) {
        // UTF_16BE gives two bytes per character, so "1234" gives an 8-byte body, and that length
        // is the header's last byte.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[] { 0, 4, 7, (byte) 0x81, 0x55, 0x05, 0x01, (byte) 0xF0, 0, 8, 0x62, 0x21, 0x71, 0, 0, 0, 0, (byte) body.length });
        pdu.writeBytes(body);
        deliver(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() }));
    }

    /** Plays the host: starts the service that the code asked for. */
    void startRequestedTimer() {
        // Robolectric records startService calls without running them, so the timer never ticks
        // unless the test builds the service itself.
        Intent requested = shadowOf(app).getNextStartedService();
        assertEquals(CallTimerService.class.getName(), requested.getComponent().getClassName());
        Robolectric.buildService(CallTimerService.class, requested).create().startCommand(0, 1);
    }

    String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void secondCallFromTheSecurityNumberWithinTheDurationOpensTheAlert() {
        // The formatting differs from the stored "555 0100" but still matches, because the
        // receiver compares numbers with PhoneNumberUtils.compare.
        call("555-0100");
        startRequestedTimer();
        assertNull(nextActivity());
        // One minute in is inside the three-minute window, so the count is still 1 and the next
        // call raises it to 2, which opens the alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        call("555-0100");
        assertEquals(AlertActivity.class.getName(), nextActivity());
    }

    @Test
    public void callsFromOtherNumbersAreIgnoredAndTheCountResetsWhenTheDurationRunsOut() {
        // A number that does not match neither counts nor asks for the timer.
        call("555 0199");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, prefs.getCallCount());
        call("5550100");
        startRequestedTimer();
        // After the full three minutes the timer resets the count to 0 and clears mService, so the
        // next call starts a new window and does not alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(0, prefs.getCallCount());
        assertNull(CallTimerService.mService);
        call("5550100");
        assertNull(nextActivity());
        startRequestedTimer();
    }

    @Test
    public void smsWithTheSecurityCodeOpensTheAlert() {
        sms("12345");
        assertNull(nextActivity());
        sms("  1234 ");
        assertEquals(AlertActivity.class.getName(), nextActivity());
    }

    @Test
    public void alertPlaysLoudlyUntilItClosesThenFinishesWithTheRateDialog() {
        // A running timer with one counted call, so that the asserts below can show the alert
        // resets the count and stops the timer.
        prefs.setCallCount(1);
        Robolectric.buildService(CallTimerService.class).create().startCommand(0, 1);
        // PlayerService falls back to this ringtone URI when no alarm tone is set, and the shadow
        // player needs registered media info, here 120 s long, before it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        ActivityController<AlertActivity> alert = Robolectric.buildActivity(AlertActivity.class).setup();
        // Setting up the alert asked for PlayerService, and the test starts it from that request.
        Intent requested = shadowOf(app).getNextStartedService();
        PlayerService player = Robolectric.buildService(PlayerService.class, requested).create().startCommand(0, 1).get();
        assertTrue(player.mediaPlayer.isPlaying());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(0, prefs.getCallCount());
        assertNull(CallTimerService.mService);

        // The sound still plays at 60.4 s (600 ms plus 59.8 s) and has stopped by 60.6 s, so the
        // alert's timeout falls between these two points.
        idleMillis(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(59800));
        assertTrue(player.mediaPlayer.isPlaying());
        idleMillis(200);
        assertNull(player.mediaPlayer);
        assertTrue(shadowOf(player).isStoppedBySelf());
        // Once the sound stops, the rate dialog shows, and dismissing it finishes the alert.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof DialogRateAlert && rate.isShowing());
        rate.dismiss();
        idleMillis(100);
        assertTrue(alert.get().isFinishing());
        alert.destroy();
    }

    @Test
    public void alertDestroyedEarlyStaysClosedAndRelocksTheDevice() {
        // A created but unstarted PlayerService sets mService without playing. The alert is
        // destroyed right after setup, and 61 s later no dialog has appeared and its keyguard lock
        // is enabled.
        Robolectric.buildService(PlayerService.class).create();
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class).setup().destroy().get();
        idleMillis(61000);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(alert.mKeyLock).isEnabled());
    }

    @Test
    public void bootShowsTheRestartToast() {
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("Find My Mobile App Restarted", ShadowToast.getTextOfLatestToast());
    }
}
