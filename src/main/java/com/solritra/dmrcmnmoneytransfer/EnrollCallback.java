/*
 * Handles the server reply to the customer enrollment request posted by SendClickListener. The
 * reply text is cut down to the JSON object it contains and read under MRRESP. An STCODE of 0
 * hides the enroll form and shows either an OTP dialog (OTPREQ 1) or a success dialog whose OK
 * goes on to verify the customer. Any other code, a parse failure, an empty reply or a network
 * error shows an error dialog. All screen state is reached through clickListener.send, and every
 * path closes BasePage's progress dialog.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.util.Log;

import c.c.a.a.d_2;

import com.allmodulelib.BasePage;
import com.allmodulelib.beans.AppSettings;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

class EnrollCallback implements StringRequestListener {
    /**
     * Gives access to the sending screen; mobileNo is kept so the success dialog can verify the
     * same number after enrollment.
     */
    final SendClickListener clickListener;
    final String mobileNo;
    EnrollCallback(SendClickListener sendClickListener,String mobileNo) {
        this.clickListener=sendClickListener;
        this.mobileNo=mobileNo;
    }


    @Override
    public void onError(ANError error) {
        BasePage.closeProgressDialog();
        // Error code and body are logged only for a nonzero code, while the detail is logged in
        // every case.
        if (error.getErrorCode() != 0) {
            Log.d(this.clickListener.send.TAG, "onError errorCode : " + error.getErrorCode());
            Log.d(this.clickListener.send.TAG, "onError errorBody : " + error.getErrorBody());
        }
        Log.d(this.clickListener.send.TAG, "onError errorDetail : " + error.getErrorDetail());
        // Network failures show the generic common_error text, not any server message.
        this.clickListener.send.page.showErrorDialog(this.clickListener.send, this.clickListener.send.getResources().getString(R.string.common_error));
    }

    /**
     *   Setting data in the views according to response
     */
    @Override
    public void onResponse(String responseJSON) {
        Log.d(this.clickListener.send.TAG, responseJSON);
        // An empty reply skips parsing and goes straight to the generic error at the end.
        if (!responseJSON.isEmpty()) {
            try {
                // Takes everything from the first '{' to the last '}', so a JSON object wrapped in
                // other text is extracted whole. With no brace, indexOf returns -1, substring
                // throws and the catch shows the generic error.
                String substring = responseJSON.substring(responseJSON.indexOf("{"), responseJSON.lastIndexOf("}") + 1);
                JSONObject parentObject = new JSONObject(substring);
                Log.d(this.clickListener.send.TAG, "" + parentObject);
                JSONObject childObject = parentObject.getJSONObject("MRRESP");
                int result = childObject.getInt("STCODE");
                // Closed once STCODE has parsed, so each branch below starts with the progress
                // dialog gone; failures before this point reach the catch, which closes it as
                // well.
                BasePage.closeProgressDialog();
                if (result == 0) {
                    int otpRequired = childObject.getInt("OTPREQ");
                    // otpType is set to 1 here and again in the OTP branch; the no-OTP branch
                    // overwrites it with 0.
                    this.clickListener.send.otpType = 1;
                    // Clears the mobile input and hides the enroll form before either dialog
                    // appears.
                    this.clickListener.send.mobileInput.setText("");
                    this.clickListener.send.enrollForm.setVisibility(android.view.View.GONE);
                    if (otpRequired == 1) {
                        this.clickListener.send.otpType = 1;
                        // Configures a c_2 with the OTP title, the OTP text from AppSettings,
                        // false for b and the screen's enrollOtpListener. What a() returns is
                        // stored in the screen's otpDialog field, and c() is called on it.
                        c.e.a.a.a_2.c_2 builder=new c.e.a.a.a_2.c_2(this.clickListener.send);
                        builder.e("Add Customer OTP");
                        builder.d(AppSettings.getOtpDialogText());
                        builder.b(false);
                        builder.c(this.clickListener.send.enrollOtpListener);
                        this.clickListener.send.otpDialog = builder.a();
                        this.clickListener.send.otpDialog.c();
                    } else {
                        this.clickListener.send.otpType = 0;
                        d_2 successDialog=new d_2(this.clickListener.send);
                        successDialog.m(AppSettings.getAppTitle());
                        successDialog.k(childObject.getString("STMSG"));
                        successDialog.h(R.color.dialogSuccessBackgroundColor);
                        successDialog.j(R.drawable.ic_success, R.color.white);
                        successDialog.g(false);
                        successDialog.s(this.clickListener.send.getString(R.string.dialog_ok_button));
                        successDialog.u(R.color.dialogSuccessBackgroundColor);
                        successDialog.t(R.color.white);
                        // The OK handler gets this callback so it can reach both the screen and
                        // mobileNo when it runs.
                        successDialog.r(new EnrollDialogOkListener(this));
                        successDialog.n();
                    }
                } else {
                    // A nonzero STCODE shows the server's STMSG text as the error.
                    this.clickListener.send.page.showErrorDialog(this.clickListener.send, childObject.getString("STMSG"));
                }
            } catch (Exception e) {
                BasePage.closeProgressDialog();
                this.clickListener.send.page.showErrorDialog(this.clickListener.send, this.clickListener.send.getResources().getString(R.string.common_error));
                e.printStackTrace();
            }
        } else {
            BasePage.closeProgressDialog();
            this.clickListener.send.page.showErrorDialog(this.clickListener.send, this.clickListener.send.getString(R.string.common_error));
        }
    }
}
