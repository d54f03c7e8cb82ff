/*
 * Drives the update flow under Robolectric: a local server on port 80 answers the version check
 * from a catalogue file, and each test starts the service the check asked for, then waits for its
 * background thread to queue a DownloadManager request, stop, or show a dialog. Two shadows
 * reshape the device: DeviceDownloads answers each query with a fresh cursor of status and size
 * columns, and LegacyStorageRequest puts public-directory downloads under external storage. The
 * tests also play the device, fetching the file, setting request status and broadcasting
 * completion before checking dialogs, toasts and the install intent. setUp, serve and tearDown
 * share the server field, and tearDown destroys the service, so every test must set service, as
 * each one here does.
 */
package com.app.libversioncheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.app.findmymobile.ScreensTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import server.DeveloperServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { VersionCheckTest.LegacyStorageRequest.class, VersionCheckTest.DeviceDownloads.class })
public class VersionCheckTest {

    /** A phone keeps legacy external storage, any folder of it, for an app that targets SDK 22. */
    /** The device's download table, whose sizes read as any integer column does. */
    @Implements(DownloadManager.class)
    public static class DeviceDownloads extends ShadowDownloadManager {
        /**
         * Holds the cursor that query returned last, so a test can check afterwards that its
         * caller closed it; each query replaces it.
         */
        static MatrixCursor table;

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            String[] columns = { DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR };
            table = new MatrixCursor(columns);
            Cursor requests = super.query(query);
            while (requests.moveToNext()) {
                // Copies the three columns row by row out of the shadow's own cursor, status as an
                // int and both sizes as longs, so values set on a request come back through the
                // ordinary getters.
                table.addRow(new Object[] { requests.getInt(requests.getColumnIndex(columns[0])),
                        requests.getLong(requests.getColumnIndex(columns[1])), requests.getLong(requests.getColumnIndex(columns[2])) });
            }
            return table;
        }
    }

    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Uses the directory type as a folder name under the external storage root and creates
            // it first, so the destination is a real path the test can write the downloaded file
            // to.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            // Returns the real request so chained builder calls keep working.
            return request;
        }
    }

    // Relative path, so the tests must run with the project root as working directory.
    static final Path SAMPLE = Paths.get("stubs/server/findmymobile-1.0.2.apk");
    final Application app = RuntimeEnvironment.getApplication();
    // The folder where the tests expect the download to end up; some tests create it first and
    // fill it themselves.
    final File folder = new File(Environment.getExternalStorageDirectory(), "Find My Mobile_apk");
    DeveloperServer server;
    ServiceController<ApkVerionCheckAndInstall> service;
    // Id of the request found by awaitRequest, which complete puts in its broadcast; JUnit builds
    // a new instance per test, so it starts at 0 each time.
    long downloadId;

    @Before
    public void setUp() throws Exception {
        server = new DeveloperServer(Paths.get("stubs/server/catalogue.txt"), 80);
    }

    @After
    public void tearDown() {
        server.stop();
        // Needs service set, which every test does before it ends.
        service.destroy();
    }

    /** A catalogue of its own, with the sample APK beside it. */
    void serve(String line) throws Exception {
        // Stops the server from setUp first, since both would bind the same port.
        server.stop();
        Path dir = Files.createTempDirectory("catalogue");
        // The server looks up APK files next to its catalogue, so the sample is copied into the
        // new temporary folder before the one-line catalogue is written there.
        Files.copy(SAMPLE, dir.resolve(SAMPLE.getFileName()));
        server = new DeveloperServer(Files.write(dir.resolve("catalogue.txt"), line.getBytes()), 80);
    }

    /** Plays the host: starts the service that VersionCheck asked for. */
    void startRequestedService() {
        // Takes the intent queued by startService, so this must come after the call that ran the
        // version check; startCommand(0, 1) delivers it as start id 1.
        Intent requested = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(ApkVerionCheckAndInstall.class, requested).create().startCommand(0, 1);
    }

    /** Waits for the service's thread to reach the device's DownloadManager, or to give up. */
    ShadowDownloadManager.ShadowRequest awaitRequest() throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Polls up to 100 times, 50 ms apart (about five seconds), until a request is queued, the
        // service stops itself or an alert dialog shows, running the main looper each round so
        // work posted from the service's thread gets delivered.
        for (int i = 0; i < 100 && downloads.getRequestCount() == 0 && !shadowOf(service.get()).isStoppedBySelf()
                && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Request ids need not start at 0, so the id is counted up from its last value until it
        // names a queued request; with no request queued the loop is skipped and null is returned.
        while (downloads.getRequestCount() > 0 && downloads.getRequest(downloadId) == null) {
            downloadId++;
        }
        return downloads.getRequestCount() == 0 ? null : shadowOf(downloads.getRequest(downloadId));
    }

    void complete() {
        // Running the main looper right after the broadcast lets receivers handle it before the
        // test checks results.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionIsDownloadedRenamedAndOfferedForInstall() throws Exception {
        ApkDownloadActivity activity = Robolectric.buildActivity(ApkDownloadActivity.class).setup().get();
        activity.onBtnClick(null);
        startRequestedService();
        ShadowDownloadManager.ShadowRequest request = awaitRequest();
        assertEquals("http://developer.example/apps/apkupdate/findmymobile-1.0.2.apk", request.getUri().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, request.getNotificationVisibility());

        // The device downloads the file to the requested destination and reports completion.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // Works only because LegacyStorageRequest resolved the destination inside a folder it
            // created.
            Files.copy(in, Paths.get(request.getDestination().getPath()));
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete();

        File apk = new File(folder, "findmymobile-1.0.2.apk");
        assertTrue(apk.exists());
        // No file with the _cache suffix may remain, so the finished download must have been
        // renamed to the plain APK name.
        assertFalse(new File(folder, "findmymobile-1.0.2.apk_cache").exists());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version of 'Find My Mobile' is available to install.\nClick to install",
                shadowOf(dialog).getMessage().toString());
        // The positive button should start a view intent for the APK with the package-archive
        // type, and the service should then stop itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void downloadedFileGoesStraightToTheDialogAndCancelStops() throws Exception {
        // mkdirs returning true also proves the folder did not exist before this test.
        assertTrue(folder.mkdirs());
        Files.copy(SAMPLE, new File(folder, "findmymobile-1.0.2.apk").toPath());
        VersionCheck.CheckVersion(Robolectric.buildActivity(ApkDownloadActivity.class).setup().get(), app.getPackageName(), "0", "1");
        startRequestedService();
        // Null because the wait ended on the dialog offering the file already in place, not on a
        // download request.
        assertNull(awaitRequest());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button should close the dialog and stop the service.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aFileThatIsNoApkOfThisAppIsDownloadedAgain() throws Exception {
        assertTrue(folder.mkdirs());
        // A one-byte file under the expected name is not an APK of this app, so a fresh download
        // request is expected instead of the dialog.
        Files.write(new File(folder, "findmymobile-1.0.2.apk").toPath(), new byte[1]);
        VersionCheck.CheckVersion(Robolectric.buildActivity(ApkDownloadActivity.class).setup().get(), app.getPackageName(), "0", "1");
        startRequestedService();
        assertNotNull(awaitRequest());
    }

    @Test
    public void aRestartWithoutItsIntentStops() throws Exception {
        service = Robolectric.buildService(ApkVerionCheckAndInstall.class).create();
        // A null intent is what the system passes when it restarts a sticky service; here
        // awaitRequest only serves as a wait and its result is ignored.
        service.get().onStartCommand(null, 0, 1);
        awaitRequest();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void currentVersionDownloadsNothing() throws Exception {
        // The one catalogue entry lists 1.0.1 for the package, and the test expects no download,
        // no dialog and the service stopping itself.
        serve("com.beldevio.findmymobile 1.0.1 findmymobile-1.0.2.apk 0");
        VersionCheck.CheckVersion(Robolectric.buildActivity(ApkDownloadActivity.class).setup().get(), app.getPackageName(), "0", "1");
        startRequestedService();
        assertNull(awaitRequest());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forcedUpdateShowsItsProgressAndAFailedDownloadIsReported() throws Exception {
        // The last field 1 marks the entry as forced; the test then expects a visible notification
        // and a progress dialog.
        serve("com.beldevio.findmymobile 1.0.2 findmymobile-1.0.2.apk 1");
        VersionCheck.CheckVersion(Robolectric.buildActivity(ApkDownloadActivity.class).setup().get(), app.getPackageName(), "1", "1");
        startRequestedService();
        ShadowDownloadManager.ShadowRequest request = awaitRequest();
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE, request.getNotificationVisibility());
        // 500 of 2000 bytes is 25 percent, the text the progress dialog should show after one
        // second of idling, by which time the queried cursor must also be closed.
        request.setTotalSize(2000);
        request.setBytesSoFar(500);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertNotNull(find(hud.getWindow().getDecorView(), "25%"));
        assertTrue(DeviceDownloads.table.isClosed());

        // A second start with id 2 while the download runs should only show the please-wait toast.
        service.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Application downloading. Please wait...", ShadowToast.getTextOfLatestToast());

        // A failed status should bring the error toast and dismiss the progress dialog within the
        // next second.
        request.setStatus(DownloadManager.STATUS_FAILED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Error in Downloading...", ShadowToast.getTextOfLatestToast());
        assertFalse(hud.isShowing());
        // Completion is still broadcast after the failure, and the service should then stop
        // itself.
        complete();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
