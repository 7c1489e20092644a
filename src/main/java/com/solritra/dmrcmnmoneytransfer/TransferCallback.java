/*
 * Handles the server reply to a transfer request from DMRCMNBMTSend, parsed like the enrollment
 * reply: the JSON object inside the text, read under MRRESP. On STCODE 0 it stores the charge and
 * OTP reference on the screen and asks the user to confirm recipient, amount, mode and charge.
 * When serviceProviderType is "2" the screen's showOtpTransfer does this; otherwise a yes/no
 * dialog does, and its yes calls doTransfer through TransferYesListener. Any other code shows the
 * server's message and clears the stored charge; a parse failure, an empty reply or a network
 * error shows the generic error.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.util.Log;

import c.c.a.a.c_2;
import c.c.a.a.j.a_2;

import com.allmodulelib.BasePage;
import com.allmodulelib.ModuleConstants;
import com.allmodulelib.beans.AppSettings;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

class TransferCallback implements StringRequestListener {
    final DMRCMNBMTSend send;
    /**
     * mode 1 is shown as IMPS and any other value as NEFT; amount is kept as a string and passed
     * on unchanged.
     */
    final int mode;
    final String amount;
    TransferCallback(DMRCMNBMTSend dmrcmnbmtSend, int mode, String amount) {
        this.send=dmrcmnbmtSend;
        this.mode=mode;
        this.amount=amount;
    }

    /**
     *   If Api calling fails then this method is called
     */
    @Override
    public void onError(ANError error) {
        if (error.getErrorCode() != 0) {
            Log.d(this.send.TAG, "onError errorCode : " + error.getErrorCode());
            Log.d(this.send.TAG, "onError errorBody : " + error.getErrorBody());
        }
        Log.d(this.send.TAG, "onError errorDetail : " + error.getErrorDetail());
        // The progress dialog closes after logging and before the generic error appears.
        BasePage.closeProgressDialog();
        this.send.page.showErrorDialog(this.send, this.send.getResources().getString(R.string.common_error));
    }

    /**
     *   Response received from Api
     */
    @Override
    public void onResponse(String response) {
        if (!response.isEmpty()) {
            try {
                // Same first '{' to last '}' extraction as EnrollCallback; a reply without a brace
                // throws here and lands in the catch.
                String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                JSONObject rootJsonObject = new JSONObject(jsonString);
                Log.d(this.send.TAG, "" + rootJsonObject);
                JSONObject mainJsonObject = rootJsonObject.getJSONObject("MRRESP");
                int STCode = mainJsonObject.getInt("STCODE");
                // Closed once STCODE has parsed; any parse failure before this point is handled by
                // the catch, which also closes it.
                BasePage.closeProgressDialog();
                if (STCode == 0) {
                    // For example, mode 1 gives IMPS, while 2, 0 or any other value gives NEFT.
                    String ipsmode = this.mode == 1 ? "IMPS" : "NEFT";
                    // On success STMSG carries the charge, which is kept on the screen along with
                    // OTPREF for the later transfer calls; a missing OTPREF key throws, and the
                    // generic error replaces the confirmation.
                    this.send.charge = mainJsonObject.getString("STMSG");
                    this.send.otpRef = mainJsonObject.getString("OTPREF");
                    String confirmMessage = "Recpient Name : " + this.send.recipient.getRecipientName() + "\n" + "Bank Name : " + this.send.recipient.getBankName() + "\n" + "A/c no : " + this.send.recipient.getAccountNo() + "\n" + "Mobile No : " + this.send.recipient.getMobileNo() + "\n" + "Amount : " + this.amount + "\n" + "TrnMode : " + ipsmode + "\n" + "Charge : " + this.send.charge;
                    // Provider type "2" hands confirmation to the screen's OTP flow; every other
                    // type confirms through the dialog below.
                    if (ModuleConstants.serviceProviderType.equals("2")) {
                        this.send.showOtpTransfer(confirmMessage, this.amount, this.mode);
                    } else {
                        c_2 builder=new c_2(this.send);
                        builder.m(AppSettings.getAppTitle());
                        builder.k(confirmMessage);
                        builder.h(R.color.dialogInfoBackgroundColor);
                        builder.j(R.drawable.ic_dialog_info, R.color.white);
                        builder.g(true);
                        builder.u(this.send.getString(R.string.dialog_yes_button));
                        builder.w(R.color.dialogInfoBackgroundColor);
                        builder.v(R.color.white);
                        builder.q(this.send.getString(R.string.dialog_no_button));
                        builder.s(R.color.dialogInfoBackgroundColor);
                        builder.r(R.color.white);
                        // Yes goes on to doTransfer through TransferYesListener; the a_2 given to
                        // p has an empty a().
                        builder.t(new TransferYesListener(this));
                        builder.p(new a_2() {
                            @Override
                            public void a() {
                            }
                        });
                        builder.n();
                    }
                } else {
                    this.send.page.showErrorDialog(this.send, mainJsonObject.getString("STMSG"));
                    // Clears the charge so a value from an earlier successful reply does not stay
                    // on the screen.
                    this.send.charge = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                BasePage.closeProgressDialog();
                this.send.page.showErrorDialog(this.send, this.send.getResources().getString(R.string.common_error));
            }
        } else {
            BasePage.closeProgressDialog();
            this.send.page.showErrorDialog(this.send, this.send.getString(R.string.common_error));
        }

    }
}
