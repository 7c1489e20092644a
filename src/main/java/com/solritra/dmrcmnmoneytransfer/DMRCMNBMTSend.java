/*
 * Runs a money transfer as a chain of SOAP calls to AppService.asmx, each built by request and
 * handled by a Reply that closes the progress dialog and branches on STCODE. Verifying a sender
 * (DMRCV) fills in the sender name and recipient list, or on STCODE 1 shows the enrolment form;
 * the enrolment OTP (DMRCEO) leads back to verification. Send asks for the charge (DMRTC), and the
 * transfer itself (DMRTR) stores the new balance and shows a receipt. The chosen recipient, the
 * sender name and the mobile field are shared state read by later steps, so sending relies on a
 * verification having filled them.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allmodulelib.BasePage;
import com.allmodulelib.ModuleConstants;
import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.beans.StateItem;
import com.allmodulelib.common.UserSession;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Money transfer: verifies a sender by mobile number, enrols an unknown one, and sends money to a
 * recipient of the verified sender (charge, confirmation or OTP, transfer, receipt).
 */
public class DMRCMNBMTSend extends AppCompatActivity {

    final String TAG = "DMRCMNBMTSend";
    static String bankPartnerCode = "1";
    final DMRCMNBasePage page = new DMRCMNBasePage();
    int otpType;
    /**
     * senderName is set by a successful verification and printed on the receipt; otpRef is what
     * doTransfer sends as OTPREF when the OTP dialog confirms.
     */
    String charge = "", otpRef = "", senderName = "";
    /**
     * Set when Send is pressed and read afterwards by transferFields and the receipt, so it names
     * the recipient of the transfer in progress.
     */
    Recipient recipient;

    EditText mobileView, amountInput;
    EditText mobileInput, firstNameInput, lastNameInput, address1Input, address2Input, address3Input, pincodeInput, cityInput;
    Spinner stateSpinner, recipientSpinner;
    RadioGroup modeGroup;
    TextView senderNameView;
    View senderLayout, enrollForm;
    final ArrayList<StateItem> stateList = new ArrayList<StateItem>();
    /**
     * Backs the recipient spinner's adapter, and is cleared and refilled in place on each
     * verification.
     */
    final ArrayList<Recipient> recipients = new ArrayList<Recipient>();

    c.e.a.a.a_2 otpDialog;
    /** The enrolment OTP: checked with the back end, then the sender is verified. */
    final c.e.a.a.a_2.OtpListener enrollOtpListener = new c.e.a.a.a_2.OtpListener() {
        @Override
        public void onOtp(String otp) {
            // Shown before the post; the Reply closes it when the answer arrives.
            BasePage.showProgressDialog(DMRCMNBMTSend.this);
            // Captured so the OTP check and the verification after it use the same number.
            final String mobile = mobileView.getText().toString();
            post("DMRCMN_CustomerEnrollOTP", request("DMRCEO", mobile, "<OTP>" + TextUtils.htmlEncode(otp) + "</OTP>"), new Reply() {
                @Override
                void onReply(JSONObject resp) throws Exception {
                    // Reply.onResponse closed the dialog before calling onReply, so it is shown
                    // again for the verification that follows.
                    BasePage.showProgressDialog(DMRCMNBMTSend.this);
                    verifyCustomer(mobile);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmrcmn_send);
        mobileView = findViewById(R.id.et_sender_mobile);
        senderLayout = findViewById(R.id.layout_sender);
        senderNameView = findViewById(R.id.txt_sender_name);
        recipientSpinner = findViewById(R.id.sp_recipient);
        amountInput = findViewById(R.id.et_amount);
        modeGroup = findViewById(R.id.rg_mode);
        enrollForm = findViewById(R.id.layout_enroll);
        mobileInput = findViewById(R.id.et_mobile);
        firstNameInput = findViewById(R.id.et_first_name);
        lastNameInput = findViewById(R.id.et_last_name);
        address1Input = findViewById(R.id.et_address1);
        address2Input = findViewById(R.id.et_address2);
        address3Input = findViewById(R.id.et_address3);
        pincodeInput = findViewById(R.id.et_pincode);
        cityInput = findViewById(R.id.et_city);
        stateSpinner = findViewById(R.id.sp_state);

        String[] codes = getResources().getStringArray(R.array.state_codes);
        String[] names = getResources().getStringArray(R.array.state_names);
        // Codes and names are paired by index, so the two arrays must be in the same order; any
        // names beyond the number of codes are ignored.
        for (int i = 0; i < codes.length; i++) {
            stateList.add(new StateItem(codes[i], names[i]));
        }
        // ArrayAdapter shows StateItem.toString, which is the state name, while the code stays
        // available through getStateCode.
        stateSpinner.setAdapter(new ArrayAdapter<StateItem>(this, android.R.layout.simple_spinner_item, stateList));
        // The adapter wraps recipients itself, so refilling that list and notifying the adapter
        // updates the spinner.
        recipientSpinner.setAdapter(new ArrayAdapter<Recipient>(this, android.R.layout.simple_spinner_item, recipients));

        findViewById(R.id.btn_enroll).setOnClickListener(new SendClickListener(this));
        findViewById(R.id.btn_verify_sender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every post on this screen is preceded by showing the dialog, because Reply
                // closes it on both outcomes.
                BasePage.showProgressDialog(DMRCMNBMTSend.this);
                verifyCustomer(mobileView.getText().toString());
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the spinner is empty, which makes transferFields send an empty RID.
                recipient = (Recipient) recipientSpinner.getSelectedItem();
                // The NEFT button gives mode 2, and IMPS or no choice gives 1; the receipt later
                // labels mode 1 as IMPS.
                int mode = modeGroup.getCheckedRadioButtonId() == R.id.rb_neft ? 2 : 1;
                String amount = amountInput.getText().toString();
                BasePage.showProgressDialog(DMRCMNBMTSend.this);
                // Posts only the charge request (DMRTC) with the fields a transfer would carry;
                // moving the money is the separate DMRTR call in doTransfer.
                post("DMRCMN_TransferCharge", request("DMRTC", mobileView.getText().toString(), transferFields(amount, mode)),
                        new TransferCallback(DMRCMNBMTSend.this, mode, amount));
            }
        });
    }

    /** Known sender: the name and recipients; unknown: the enrolment form with the number in it. */
    void verifyCustomer(final String mobile) {
        post("DMRCMN_CustomerVerify", request("DMRCV", mobile, ""), new Reply() {
            @Override
            void onReply(JSONObject resp) throws Exception {
                // On success, STMSG carries the sender's name, not a status text.
                senderName = resp.getString("STMSG");
                senderNameView.setText(senderName);
                // Cleared first, so a second verification replaces the previous sender's
                // recipients rather than adding to them.
                recipients.clear();
                JSONArray list = resp.getJSONArray("RECIPIENTS");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject r = list.getJSONObject(i);
                    // Each RECIPIENTS entry needs RID, RNAME, BANK, ACNO and MOB; a missing key
                    // throws, Reply shows the common error, and the list is left part filled.
                    recipients.add(new Recipient(r.getString("RID"), r.getString("RNAME"), r.getString("BANK"), r.getString("ACNO"), r.getString("MOB")));
                }
                ((ArrayAdapter<?>) recipientSpinner.getAdapter()).notifyDataSetChanged();
                enrollForm.setVisibility(View.GONE);
                senderLayout.setVisibility(View.VISIBLE);
            }

            @Override
            void onRefused(JSONObject resp) throws Exception {
                // Only STCODE 1 means an unknown sender; any other refusal falls back to Reply's
                // error dialog.
                if (resp.getInt("STCODE") != 1) {
                    super.onRefused(resp);
                    return;
                }
                senderLayout.setVisibility(View.GONE);
                enrollForm.setVisibility(View.VISIBLE);
                // Copies the number that was checked into the enrolment form.
                mobileInput.setText(mobile);
            }
        });
    }

    /** Service provider type "2": the OTP dialog confirms the transfer instead of a yes/no dialog. */
    void showOtpTransfer(String message, final String amount, final int mode) {
        c.e.a.a.a_2.c_2 builder = new c.e.a.a.a_2.c_2(this);
        builder.e(AppSettings.getAppTitle());
        builder.d(message);
        builder.b(false);
        // The entered OTP goes straight to doTransfer with withOtp 1 and the otpRef field as its
        // reference.
        builder.c(new c.e.a.a.a_2.OtpListener() {
            @Override
            public void onOtp(String otp) {
                doTransfer(amount, mode, otp, 1, otpRef);
            }
        });
        builder.a().c();
    }

    /** Sends the transfer; withOtp 1 adds the OTP and its reference from the charge reply. */
    void doTransfer(final String amount, final int mode, String otp, int withOtp, String otpRef) {
        // Starts from the same four fields as the charge request: recipient id R1, amount 500 and
        // mode 1 give <RID>R1</RID><AMT>500</AMT><MODE>1</MODE><SPTP>1</SPTP> with the default
        // provider type.
        String fields = transferFields(amount, mode);
        if (withOtp == 1) {
            // The OTP is escaped, while otpRef is appended as given.
            fields += "<OTP>" + TextUtils.htmlEncode(otp) + "</OTP><OTPREF>" + otpRef + "</OTPREF>";
        }
        BasePage.showProgressDialog(this);
        // Captured so the receipt names the number the transfer was sent for.
        final String mobile = mobileView.getText().toString();
        post("DMRCMN_Transfer", request("DMRTR", mobile, fields), new Reply() {
            @Override
            void onReply(JSONObject resp) throws Exception {
                // Stored in the session, where BasePage.updateBalanceDisplay reads it when a
                // screen such as HomePage resumes.
                UserSession.setBalance(resp.getString("BALANCE"));
                page.showSuccessDialog(DMRCMNBMTSend.this, resp.getString("STMSG"));
                // The receipt mixes reply fields with the recipient chosen at Send, and labels
                // mode 1 as IMPS and any other mode as NEFT.
                page.showReceipt(DMRCMNBMTSend.this, resp.getString("BANKREF"), resp.getString("TRNID"), senderName, mobile,
                        recipient.getRecipientName(), recipient.getBankName(), recipient.getAccountNo(), amount,
                        resp.getString("TRNDATE"), resp.getString("STATUS"), mode == 1 ? "IMPS" : "NEFT");
                // Only the amount is cleared; the sender, recipient and mode stay set for another
                // transfer.
                amountInput.setText("");
            }
        });
    }

    private String transferFields(String amount, int mode) {
        // A null recipient gives an empty RID, and the amount is escaped because it goes inside
        // the XML request.
        return "<RID>" + (recipient == null ? "" : recipient.recipientId) + "</RID><AMT>" + TextUtils.htmlEncode(amount)
                + "</AMT><MODE>" + mode + "</MODE><SPTP>" + ModuleConstants.serviceProviderType + "</SPTP>";
    }

    private static String request(String type, String customerNo, String fields) {
        // Wraps a request type and its fields with the session's mobile number, the SMS password
        // and the escaped customer number; fields goes in unescaped, so callers escape their own
        // values.
        return "<MRREQ><REQTYPE>" + type + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo() + "</MOBILENO><SMSPWD>"
                + UserSession.getSmsPassword() + "</SMSPWD><CUSTOMERNO>" + TextUtils.htmlEncode(customerNo) + "</CUSTOMERNO>"
                + fields + "</MRREQ>";
    }

    private static void post(String method, String request, StringRequestListener reply) {
        // Every call from this screen goes to AppService.asmx, with the method name as the SOAP
        // operation.
        BasePage.soapPost("AppService.asmx", method, request).build().getAsString(reply);
    }

    /** A reply of the back end: STCODE 0 goes to onReply, others to onRefused (the error dialog). */
    abstract class Reply implements StringRequestListener {
        abstract void onReply(JSONObject resp) throws Exception;

        /**
         * The default for any non-zero STCODE, which shows STMSG as the error.
         */
        void onRefused(JSONObject resp) throws Exception {
            page.showErrorDialog(DMRCMNBMTSend.this, resp.getString("STMSG"));
        }

        @Override
        public void onResponse(String response) {
            // Closed before dispatching, so a handler that posts again has to show it again.
            BasePage.closeProgressDialog();
            try {
                // Any exception from parsing, or from onReply or onRefused such as a missing key,
                // ends in the common error below.
                JSONObject resp = BasePage.replyOf(response);
                if (resp.getInt("STCODE") == 0) {
                    onReply(resp);
                } else {
                    onRefused(resp);
                }
            } catch (Exception e) {
                e.printStackTrace();
                page.showErrorDialog(DMRCMNBMTSend.this, getString(R.string.common_error));
            }
        }

        @Override
        public void onError(ANError error) {
            BasePage.closeProgressDialog();
            // A failed request shows the same common error as an unreadable reply.
            page.showErrorDialog(DMRCMNBMTSend.this, getString(R.string.common_error));
        }
    }
}
