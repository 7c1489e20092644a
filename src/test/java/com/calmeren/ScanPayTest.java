/*
 * Robolectric tests of the scan-and-pay flow: the home page buttons, today's transaction list,
 * failed loads, camera scanning, typed UPI IDs, back navigation, the date-range report and the
 * crash handler. Each test drives real activities through helpers inherited from AppTestBase, such
 * as open, click, next, waitFor and the message checks, against StubServer data. A test changes
 * shared state where its case needs it: signIn with edited starting data, the base URL, the active
 * network or the process-wide uncaught-exception handler. The crash test restores the handler it
 * replaced so later tests run with it.
 */
package com.calmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.StartApp;
import backend.StubServer;

import com.allmodulelib.beans.AppSettings;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class ScanPayTest extends AppTestBase {

    /**
     * Looks the RecyclerView up again on each call, so the waitFor lambdas see the adapter once
     * the screen sets it.
     */
    private static RecyclerView list(ScanQRBarcodeActivity scanPay) {
        return scanPay.findViewById(R.id.recyclerview);
    }

    @Test
    public void startOpensHomePageThatLeadsToScanPayAndItsReport() throws Exception {
        // The cast fails unless the first screen launched is HomePage.
        HomePage home = (HomePage) StartApp.launch();
        // Both buttons are clicked on the same home instance, and each next call checks the start
        // that the click before it caused.
        click(home, R.id.btn_scanpay);
        next(home, ScanQRBarcodeActivity.class);
        click(home, R.id.btn_scanpay_report);
        next(home, ScanPayReport.class);
    }

    @Test
    public void scanPayListsTodaysTransactionsOneRowOrSeveralOrNone() throws Exception {
        ScanQRBarcodeActivity scanPay = open(ScanQRBarcodeActivity.class, null);
        // The adapter stays null until the data arrives, hence the null check before the count;
        // the unedited starting data gives two rows.
        waitFor(() -> list(scanPay).getAdapter() != null && list(scanPay).getAdapter().getItemCount() == 2);

        // Removing upi.2 and signing in again leaves one transaction for the screen opened after
        // it.
        Properties data = StubServer.startingData();
        data.remove("upi.2");
        signIn(data);
        ScanQRBarcodeActivity oneRow = open(ScanQRBarcodeActivity.class, null);
        waitFor(() -> list(oneRow).getAdapter() != null && list(oneRow).getAdapter().getItemCount() == 1);
        // RecyclerView creates no child views until it is measured and laid out, so without these
        // two calls getChildAt(0) would be null.
        list(oneRow).measure(0, 0);
        list(oneRow).layout(0, 0, 1000, 1000);
        // A row shows the payee name followed by the UPI ID in parentheses.
        assertEquals("Ravi Kumar (ravi@okbank)",
                ((TextView) list(oneRow).getChildAt(0).findViewById(R.id.txt_payee)).getText().toString());

        // With both entries gone, the screen hides the list instead of showing an empty one.
        data.remove("upi.1");
        signIn(data);
        ScanQRBarcodeActivity none = open(ScanQRBarcodeActivity.class, null);
        waitFor(() -> list(none).getVisibility() == View.GONE);
    }

    @Test
    public void scanPayOfflineOrWithABadReplyShowsItsMessageAndUnreachableLeavesNoProgress() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back. With none, the no-internet message is
        // already there when open returns, so the check does not wait.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ScanQRBarcodeActivity offline = open(ScanQRBarcodeActivity.class, null);
        assertEquals(offline.getString(R.string.checkinternet), latestMessage());
        shadowOf(network).setActiveNetworkInfo(online);

        // Port 0 lets the system choose a free port, which is read back for the base URL. Every
        // path answers 200 with plain text instead of a usable reply, and the screen is expected
        // to show common_error.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("Service Unavailable".getBytes());
            exchange.close();
        });
        broken.start();
        AppSettings.setBaseUrl("http://127.0.0.1:" + broken.getAddress().getPort() + "/");
        ScanQRBarcodeActivity scanPay = open(ScanQRBarcodeActivity.class, null);
        waitForMessage(scanPay.getString(R.string.common_error));
        // stop(0) shuts the server down without waiting for open exchanges.
        broken.stop(0);

        AppSettings.setBaseUrl(unreachableUrl());
        open(ScanQRBarcodeActivity.class, null);
        // The progress dialog is captured right after opening, and the test expects the failed
        // request to close it.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    /** The camera preview's surface comes up, as it does once the screen shows. */
    private static ScanQRBarcodeActivity surfaceCreated(ScanQRBarcodeActivity scanPay) {
        SurfaceView surface = scanPay.findViewById(R.id.surfaceView);
        // The fake holder keeps the callbacks the screen registered, so calling surfaceCreated on
        // each one runs what the screen does when its preview surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return scanPay;
    }

    @Test
    public void aScannedUpiCodeOpensUpidetailsOnceWithItsIdAndName() throws Exception {
        // The controller is kept so that the test can pause and resume the screen around the
        // permission answer.
        ActivityController<ScanQRBarcodeActivity> screen = Robolectric.buildActivity(ScanQRBarcodeActivity.class).setup();
        ScanQRBarcodeActivity scanPay = surfaceCreated(screen.get());
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanPay).getLastRequestedPermission().requestedPermissions[0]);
        // The permission dialog pauses the screen; its surface stays.
        shadowOf(scanPay).getNextStartedActivity();
        screen.pause();
        // The grant comes before the result callback, so a permission check made inside that
        // callback passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanPay.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        screen.resume();

        // A string that is not a UPI payment link, passed through holdInFront, opens nothing.
        c.f.a.b.j.a_2.holdInFront("https://example.com/menu");
        waitFor(() -> true);
        assertNull(shadowOf(scanPay).getNextStartedActivity());

        // The pn value is percent-encoded, and the detail screen is expected to show it decoded,
        // with a space.
        String code = "upi://pay?pa=meena.devi@upi&pn=Meena%20Devi&cu=INR";
        // The same code arrives twice and then nothing. Exactly one detail screen must open, so a
        // repeated read cannot start a second one.
        c.f.a.b.j.a_2.holdInFront(code);
        c.f.a.b.j.a_2.holdInFront(code);
        c.f.a.b.j.a_2.holdInFront(null);
        waitFor(() -> shadowOf(scanPay).peekNextStartedActivity() != null);
        Upidetails details = next(scanPay, Upidetails.class);
        assertEquals("meena.devi@upi", details.upiIdText.getText().toString());
        assertEquals("Meena Devi", details.nameEdit.getText().toString());
        assertNull(shadowOf(scanPay).getNextStartedActivity());

        // A newly opened screen scans again, and a link that carries only pa still fills the ID.
        ScanQRBarcodeActivity again = surfaceCreated(open(ScanQRBarcodeActivity.class, null));
        c.f.a.b.j.a_2.holdInFront("upi://pay?pa=ravi@okbank");
        c.f.a.b.j.a_2.holdInFront(null);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("ravi@okbank", next(again, Upidetails.class).upiIdText.getText().toString());
    }

    @Test
    public void aTypedUpiIdOpensUpidetailsAndAnEmptyOneIsAskedFor() throws Exception {
        ScanQRBarcodeActivity scanPay = open(ScanQRBarcodeActivity.class, null);
        // layout_scantext swaps the scan area for the typing area and imgclose swaps them back;
        // both visibilities are checked each way.
        click(scanPay, R.id.layout_scantext);
        assertEquals(View.VISIBLE, scanPay.scandatalayout.getVisibility());
        assertEquals(View.GONE, scanPay.scantextlayout.getVisibility());
        click(scanPay, R.id.imgclose);
        assertEquals(View.GONE, scanPay.scandatalayout.getVisibility());
        assertEquals(View.VISIBLE, scanPay.scantextlayout.getVisibility());

        // Submitting with an empty field is refused with a message; a typed ID then opens
        // Upidetails with that ID.
        click(scanPay, R.id.btnSubmit);
        assertEquals("Please Enter UPI ID", latestMessage());
        ((EditText) scanPay.findViewById(R.id.et_upi)).setText("gupta.stores@ybl");
        click(scanPay, R.id.btnSubmit);
        assertEquals("gupta.stores@ybl", next(scanPay, Upidetails.class).upiIdText.getText().toString());
    }

    @Test
    public void backGoesFromUpidetailsToScanPayAndFromThereToHomePage() throws Exception {
        // Opened directly with only the upidata extra. Back finishes the screen and starts the
        // scan screen, and back there starts HomePage.
        Upidetails details = open(Upidetails.class, new Intent().putExtra("upidata", "ravi@okbank"));
        details.onBackPressed();
        assertTrue(details.isFinishing());
        ScanQRBarcodeActivity scanPay = next(details, ScanQRBarcodeActivity.class);
        scanPay.onBackPressed();
        assertTrue(scanPay.isFinishing());
        next(scanPay, HomePage.class);
    }

    @Test
    public void theReportListsTheTransactionsOfADateRange() throws Exception {
        ScanPayReport report = open(ScanPayReport.class, null);
        // The from-date is five days back, written as day/month/year without zero padding;
        // Calendar.MONTH counts from zero, hence the +1.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -5);
        report.fromDate.setText(from.get(Calendar.DAY_OF_MONTH) + "/" + (from.get(Calendar.MONTH) + 1) + "/" + from.get(Calendar.YEAR));
        click(report, R.id.btn_report);
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        ScanpayReportStatus status = next(report, ScanpayReportStatus.class);
        // Three transactions of the starting data fall within the last five days.
        assertEquals(3, status.reportList.getAdapter().getItemCount());

        status.onBackPressed();
        next(status, ScanPayReport.class);

        // A to-date long before the from-date still opens the next screen, but leaves the static
        // transactionList empty.
        report.toDate.setText("1/1/2001");
        click(report, R.id.btn_report);
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        assertEquals(0, ScanPayReport.transactionList.size());
    }

    @Test
    public void aCrashIsLoggedAndReopensHomePage() throws Exception {
        // The default handler belongs to the whole process, so a recording one is installed first
        // and the saved one is restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.set(error));
        try {
            ScanQRBarcodeActivity scanPay = open(ScanQRBarcodeActivity.class, null);
            RuntimeException crash = new RuntimeException("crash");
            // Opening the screen is expected to replace the default handler. Calling the current
            // one checks that it passes the error on to the handler it replaced, logs it under
            // CrashHandler and starts HomePage.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn.get());
            assertSame(crash, ShadowLog.getLogsForTag("CrashHandler").get(0).throwable);
            next(scanPay, HomePage.class);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
