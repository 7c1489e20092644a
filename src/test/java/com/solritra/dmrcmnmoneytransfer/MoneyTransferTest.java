/*
 * Robolectric tests of the money transfer screen DMRCMNBMTSend, reached from HomePage. Each test
 * verifies a sender mobile number and then works on what comes back: a known sender's name and
 * recipients, or the enrolment form for an unknown number. Enrolment and provider-type-two
 * transfers go through the OTP dialog, whose EditText view the helper fills and submits with OTPs
 * taken from server.sentOtp. Transfers are confirmed in a charge dialog and reduce the session
 * balance. A transfer also loads an HTML receipt into the base page's WebView and prints it when
 * the page finishes.
 */
package com.solritra.dmrcmnmoneytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import backend.StartApp;
import backend.StubServer;

import com.allmodulelib.ModuleConstants;
import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.common.UserSession;
import com.calmeren.AppTestBase;
import com.calmeren.HomePage;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class MoneyTransferTest extends AppTestBase {

    private DMRCMNBMTSend verified(String mobile) throws Exception {
        HomePage home = (HomePage) StartApp.launch();
        click(home, com.calmeren.R.id.btn_money_transfer);
        DMRCMNBMTSend send = next(home, DMRCMNBMTSend.class);
        send.mobileView.setText(mobile);
        click(send, R.id.btn_verify_sender);
        // The wait accepts either layout, because a known number shows the sender layout and an
        // unknown one shows the enrolment form.
        waitFor(() -> send.senderLayout.getVisibility() == View.VISIBLE || send.enrollForm.getVisibility() == View.VISIBLE);
        return send;
    }

    private static void fillEnrolment(DMRCMNBMTSend send) {
        EditText[] fields = {send.firstNameInput, send.lastNameInput, send.address1Input, send.address2Input,
                send.address3Input, send.pincodeInput, send.cityInput};
        for (EditText field : fields) {
            field.setText("Neha");
        }
        // Every text field gets the same value, so the enrolled sender's name reads "Neha Neha";
        // the state is chosen by spinner position.
        send.stateSpinner.setSelection(22);
    }

    private static void submitOtp(String otp) {
        // The OTP dialog is an AlertDialog whose view is the OTP EditText, so the latest one is
        // filled and its positive button submits the OTP.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(otp);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static void send(DMRCMNBMTSend send, String amount, int mode) {
        send.amountInput.setText(amount);
        // check() selects the transfer mode's radio button by its id.
        send.modeGroup.check(mode);
        click(send, R.id.btn_send);
    }

    @Test
    public void aKnownSenderShowsNameAndRecipientsAnUnknownOneTheEnrolmentForm() throws Exception {
        // This number is a known sender with two recipients; the other number is unknown and gets
        // the form with its number carried into mobileInput.
        DMRCMNBMTSend send = verified("9123456780");
        assertEquals("Anil Verma", send.senderNameView.getText().toString());
        assertEquals(2, send.recipientSpinner.getCount());
        assertEquals(View.GONE, send.enrollForm.getVisibility());

        DMRCMNBMTSend unknown = verified("9988776655");
        assertEquals(View.GONE, unknown.senderLayout.getVisibility());
        assertEquals("9988776655", unknown.mobileInput.getText().toString());
    }

    @Test
    public void enrolmentChecksEachFieldBeforeAnythingIsSent() throws Exception {
        DMRCMNBMTSend send = verified("9988776655");
        // mobileInput is cleared first. The loop then clicks enrol once per field and expects the
        // first missing field to be named, in form order: for i = 0 a five-digit number adds the
        // 10-digit message and a full number moves on. First and last name share a label, as do
        // the three address lines, and no click follows the last field.
        send.mobileInput.setText("");
        EditText[] fields = {send.mobileInput, send.firstNameInput, send.lastNameInput, send.address1Input,
                send.address2Input, send.address3Input, send.pincodeInput, send.cityInput};
        String[] missing = {"Sender Mobile No.", "Sender Name", "Sender Name", "Sender Address", "Sender Address",
                "Sender Address", "Sender Pincode", "Sender City"};
        for (int i = 0; i < fields.length; i++) {
            click(send, R.id.btn_enroll);
            assertEquals("Kindly Provide " + missing[i], latestMessage());
            fields[i].setText(i == 0 ? "99887" : "x");
            if (i == 0) {
                click(send, R.id.btn_enroll);
                assertEquals("Kindly Provide 10 Digit Sender Mobile No.", latestMessage());
                fields[i].setText("9988776655");
            }
        }
    }

    @Test
    public void enrolmentWithAnOtpVerifiesTheSenderOnceTheOtpIsChecked() throws Exception {
        DMRCMNBMTSend send = verified("9988776655");
        fillEnrolment(send);
        click(send, R.id.btn_enroll);
        waitForMessage(AppSettings.getOtpDialogText());
        // The form is hidden while the OTP dialog is up, and a wrong OTP is refused with the
        // server's message.
        assertEquals(View.GONE, send.enrollForm.getVisibility());
        submitOtp("000000");
        waitForMessage("Invalid OTP");

        // Verifying again shows the form again. The other fields keep their values, so only the
        // mobile number is typed again before the right OTP enrols and verifies the sender.
        click(send, R.id.btn_verify_sender);
        waitFor(() -> send.enrollForm.getVisibility() == View.VISIBLE);
        send.mobileInput.setText("9988776655");
        click(send, R.id.btn_enroll);
        waitForMessage(AppSettings.getOtpDialogText());
        submitOtp(server.sentOtp("9988776655"));
        waitFor(() -> send.senderLayout.getVisibility() == View.VISIBLE);
        assertEquals("Neha Neha", send.senderNameView.getText().toString());
    }

    @Test
    public void enrolmentWithoutAnOtpShowsSuccessThenVerifiesAndARefusalShowsTheError() throws Exception {
        Properties data = StubServer.startingData();
        // With dmr.otp set to 0 in the starting data, enrolment is expected to finish without an
        // OTP.
        data.setProperty("dmr.otp", "0");
        signIn(data);
        DMRCMNBMTSend send = verified("9988776655");
        fillEnrolment(send);
        click(send, R.id.btn_enroll);
        // Pressing OK on the success dialog leads to the verified sender, whose number shows in
        // mobileView.
        press(waitForMessage("Sender registered successfully"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> send.senderLayout.getVisibility() == View.VISIBLE);
        assertEquals("9988776655", send.mobileView.getText().toString());

        // The form still holds the entered details, and enrolling a known sender's number is
        // refused with that message.
        send.mobileInput.setText("9123456780");
        click(send, R.id.btn_enroll);
        waitForMessage("Sender already registered");
    }

    @Test
    public void aConfirmedTransferIsSentAndItsReceiptPrinted() throws Exception {
        DMRCMNBMTSend send = verified("9123456780");
        // A transfer of 1000 by NEFT carries a charge of 10.00, and the confirmation starts with
        // the first recipient's line.
        send(send, "1000", R.id.rb_neft);
        AlertDialog confirm = waitForMessage("TrnMode : NEFT\nCharge : 10.00");
        assertTrue(latestMessage().startsWith("Recpient Name : Sunita Verma"));
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(confirm.isShowing());

        send(send, "1000", R.id.rb_neft);
        press(waitForMessage("Charge : 10.00"), AlertDialog.BUTTON_POSITIVE);
        waitForMessage("Transaction Successful");
        // 3990.00 fits 5000.00 − 1000 − 10.00.
        assertEquals("3990.00", UserSession.getBalance());

        // webView is a private field of DMRCMNBasePage, read by reflection from send.page. The
        // receipt is the last HTML loaded into it, and each value is checked as element text
        // between ">" and "<".
        Field field = DMRCMNBasePage.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView receipt = (WebView) field.get(send.page);
        String page = shadowOf(receipt).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains(">Sunita Verma<") && page.contains(">30012345678<") && page.contains(">1000<")
                && page.contains(">NEFT<") && page.contains(">Anil Verma<") && page.contains("Sharma Mobile Store"));
        // A finished page load starts printing. Robolectric has no print feature, so
        // PrintManager's warning shows that printing was attempted.
        shadowOf(receipt).getWebViewClient().onPageFinished(receipt, null);
        assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").get(0).msg);
    }

    @Test
    public void providerTypeTwoConfirmsTheTransferWithAnOtp() throws Exception {
        // serviceProviderType is a static field that other tests see, so it is reset to "1" in
        // finally.
        ModuleConstants.serviceProviderType = "2";
        try {
            DMRCMNBMTSend send = verified("9123456780");
            send(send, "500", R.id.rb_imps);
            // A transfer of 500 by IMPS carries a charge of 5.00. Here no yes button is pressed:
            // the latest alert dialog takes the OTP looked up by send.otpRef.
            waitForMessage("TrnMode : IMPS\nCharge : 5.00");
            submitOtp(server.sentOtp(send.otpRef));
            waitForMessage("Transaction Successful");
            // 4495.00 fits 5000.00 − 500 − 5.00.
            assertEquals("4495.00", UserSession.getBalance());
        } finally {
            ModuleConstants.serviceProviderType = "1";
        }
    }

    @Test
    public void aTransferTheBalanceCannotCoverIsRefused() throws Exception {
        DMRCMNBMTSend send = verified("9123456780");
        // A transfer of 4990 is refused, and the empty charge shows that no charge was set for it.
        send(send, "4990", R.id.rb_imps);
        waitForMessage("Insufficient Balance");
        assertEquals("", send.charge);
    }
}
