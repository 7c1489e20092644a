/*
 * Robolectric tests of the UPI payment screen Upidetails: payee verification, the name and amount
 * checks shared by both buttons, the pay sequence, a refusal for lack of balance, and location
 * updates. In these tests pay takes several clicks. The first asks for location permission when
 * none is granted, a click with a fix available copies it into UserSession, and only a later click
 * reaches the charge confirmation, the SMS PIN dialog and the transfer. The helpers fill
 * Robolectric's shadow LocationManager with granted permissions, enabled providers and a last
 * known network fix.
 */
package com.calmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.common.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpiPaymentTest extends AppTestBase {

    /**
     * Each call opens a new screen with the ID and name extras and types the amount; the name
     * checks below start from an empty uname.
     */
    private Upidetails details(String upiId, String name, String amount) {
        Upidetails details = open(Upidetails.class, new Intent().putExtra("upidata", upiId).putExtra("uname", name));
        details.amountEdit.setText(amount);
        return details;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The coordinates reappear in UserSession as the decimal strings given here, such as "26.91".
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(12);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Grants location, turns both providers on and places the phone. */
    private static void locate(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both providers are turned on because the pay test shows the GPS prompt when GPS alone is
        // off, even though a network fix is present.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(latitude, longitude));
    }

    @Test
    public void verifyFillsThePayeeNameOrShowsTheServersMessage() throws Exception {
        // After a successful verify, the server's payee name replaces the typed "abc"; the success
        // text is matched exactly as the screen shows it.
        Upidetails details = details("gupta.stores@ybl", "abc", "10");
        click(details, R.id.btn_verify);
        waitForMessage("Verify Scusseful");
        assertEquals("Gupta General Stores", details.nameEdit.getText().toString());

        // For an ID the server does not know, the server's own message is shown.
        Upidetails unknown = details("nobody@upi", "Somebody", "10");
        click(unknown, R.id.btn_verify);
        waitForMessage("Invalid UPI ID");

        // Against an unreachable server, the progress dialog must close and error_occured must be
        // shown.
        AppSettings.setBaseUrl(unreachableUrl());
        click(unknown, R.id.btn_verify);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitForMessage(unknown.getString(R.string.error_occured));
        assertFalse(progress.isShowing());

        // With no active network, the message is read at once without waiting, so the check
        // happens before any request.
        shadowOf((ConnectivityManager) unknown.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(unknown, R.id.btn_verify);
        assertEquals(unknown.getString(R.string.checkinternet), latestMessage());
    }

    @Test
    public void nameAndAmountAreCheckedBeforeAnythingIsSent() throws Exception {
        // The session location is set in advance so that btn_pay reaches the field checks; in the
        // pay test an unset one makes the first click ask for permission instead.
        UserSession.setLatitude("26.9");
        UserSession.setLongitude("75.8");
        UserSession.setAccuracy("10");
        // Both buttons run the same checks in the same order. A two-letter name is refused like an
        // empty one and a four-letter name passes; after that, an empty amount, "." and "0" all
        // fail, the last two with plsentercrectamnt.
        for (int button : new int[]{R.id.btn_verify, R.id.btn_pay}) {
            Upidetails details = details("ravi@okbank", "", "");
            click(details, button);
            assertEquals("Please Enter Name", latestMessage());
            details.nameEdit.setText("Ra");
            click(details, button);
            assertEquals("Please Enter Name", latestMessage());
            details.nameEdit.setText("Ravi");
            click(details, button);
            assertEquals(details.getString(R.string.plsenteramnt), latestMessage());
            details.amountEdit.setText(".");
            click(details, button);
            assertEquals(details.getString(R.string.plsentercrectamnt), latestMessage());
            details.amountEdit.setText("0");
            click(details, button);
            assertEquals(details.getString(R.string.plsentercrectamnt), latestMessage());
        }
    }

    @Test
    public void payReadsTheLocationFirstThenChargesConfirmsAsksThePinAndTransfers() throws Exception {
        Upidetails details = details("ravi@okbank", "Ravi Kumar", "250");
        click(details, R.id.btn_pay);
        // Without location permission, the first click only requests ACCESS_FINE_LOCATION.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);

        locate(26.91, 75.78);
        // With GPS off, the click stops at the settings prompt even though a network fix exists.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(details, R.id.btn_pay);
        assertEquals("GPS is not enabled. Do you want to go to settings menu?", latestMessage());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This click copies the last known fix into UserSession and does not yet show the charge.
        click(details, R.id.btn_pay);
        assertEquals("26.91", UserSession.getLatitude());
        assertEquals("75.78", UserSession.getLongitude());

        click(details, R.id.btn_pay);
        // A payment of 250 carries a charge of 5.00. Pressing no opens nothing newer, because the
        // latest dialog is still the confirmation.
        AlertDialog confirm = waitForMessage("Charge :5.00");
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertSame(confirm, ShadowDialog.getLatestDialog());

        click(details, R.id.btn_pay);
        press(waitForMessage("Charge :5.00"), AlertDialog.BUTTON_POSITIVE);
        Dialog pin = ShadowDialog.getLatestDialog();
        // An empty PIN and a wrong PIN are each refused by toast while the PIN dialog stays open;
        // cancel closes it.
        EditText pinField = pin.findViewById(R.id.pPin);
        pin.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Please Enter SMS Pin", ShadowToast.getTextOfLatestToast());
        pinField.setText("0000");
        pin.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Invalid SMS Pin", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());
        pin.findViewById(R.id.btn_cancel).performClick();
        assertFalse(pin.isShowing());

        click(details, R.id.btn_pay);
        press(waitForMessage("Charge :5.00"), AlertDialog.BUTTON_POSITIVE);
        pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pPin)).setText("4321");
        pin.findViewById(R.id.btnsubmit).performClick();
        press(waitForMessage("Transaction Successful"), AlertDialog.BUTTON_POSITIVE);
        // 4745.00 fits 5000.00 − 250 − 5.00. After OK, the new balance is in the session and the
        // action bar subtitle, the amount field is empty and the screen finishes back to scanning.
        assertEquals("4745.00", UserSession.getBalance());
        assertEquals("Balance : 4745.00", details.getSupportActionBar().getSubtitle().toString());
        assertEquals("", details.amountEdit.getText().toString());
        assertTrue(details.isFinishing());
        next(details, ScanQRBarcodeActivity.class);
    }

    @Test
    public void aPaymentTheBalanceCannotCoverIsRefused() throws Exception {
        locate(26.91, 75.78);
        Upidetails details = details("ravi@okbank", "Ravi Kumar", "5000");
        // The first click copies the placed fix, and the second reaches the payment, which is
        // refused for 5000.
        click(details, R.id.btn_pay);
        click(details, R.id.btn_pay);
        waitForMessage("Insufficient Balance");
    }

    @Test
    public void locationUpdatesAreStoredInTheSessionUntilTheScreenCloses() throws Exception {
        locate(26.91, 75.78);
        // The screen is built through a controller so that the test can destroy it later.
        ActivityController<Upidetails> screen = Robolectric.buildActivity(Upidetails.class,
                new Intent().putExtra("upidata", "ravi@okbank")).setup();
        // Pay with a fix available starts location updates, and each simulated fix is written to
        // the session as strings.
        click(screen.get(), R.id.btn_pay);
        shadowOf(locationManager()).simulateLocation(location(19.07, 72.87));
        waitFor(() -> UserSession.getLatitude().equals("19.07"));
        assertEquals("72.87", UserSession.getLongitude());

        // Destroying the screen must unregister every location listener it requested.
        screen.destroy();
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }
}
