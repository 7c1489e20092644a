package com.solritra.dmrcmnmoneytransfer;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import c.c.a.a.d_2;

import com.allmodulelib.BasePage;
import com.allmodulelib.beans.AppSettings;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

class EnrollCallback implements StringRequestListener {
    final SendClickListener clickListener;
    final String mobileNo;
    EnrollCallback(SendClickListener sendClickListener,String mobileNo) {
        this.clickListener=sendClickListener;
        this.mobileNo=mobileNo;
    }


    @Override
    public void onError(ANError errorMSg) {
        BasePage.closeProgressDialog();
        String logTag = this.clickListener.send.TAG;
        StringBuilder sb=new StringBuilder();
        if (errorMSg.getErrorCode() != 0) {
            Log.d(this.clickListener.send.TAG, "onError errorCode : " + errorMSg.getErrorCode());
            Log.d(this.clickListener.send.TAG, "onError errorBody : " + errorMSg.getErrorBody());
            logTag = this.clickListener.send.TAG;
            sb = new StringBuilder();
        }
        Log.d(logTag, sb.append("onError errorDetail : ").append(errorMSg.getErrorDetail()).toString());
        DMRCMNBasePage dmrcmnBasePage = this.clickListener.send.page;
        AppCompatActivity sendActivity = this.clickListener.send;
        dmrcmnBasePage.showErrorDialog(sendActivity, sendActivity.getResources().getString(R.string.common_error));
    }

    /**
     *   Setting data in the views according to response
     */
    @Override
    public void onResponse(String responseJSON) {
        Log.d(this.clickListener.send.TAG, responseJSON);
        if (!responseJSON.isEmpty()) {
            try {
                String substring = responseJSON.substring(responseJSON.indexOf("{"), responseJSON.lastIndexOf("}") + 1);
                JSONObject parentObject = new JSONObject(substring);
                Log.d(this.clickListener.send.TAG, "" + parentObject);
                JSONObject childObject = parentObject.getJSONObject("MRRESP");
                int result = childObject.getInt("STCODE");
                BasePage.closeProgressDialog();
                if (result == 0) {
                    int SecondFactorAuth = childObject.getInt("OTPREQ");
                    this.clickListener.send.otpType = 1;
                    this.clickListener.send.mobileInput.setText("");
                    this.clickListener.send.enrollForm.setVisibility(android.view.View.GONE);
                    if (SecondFactorAuth == 1) {
                        this.clickListener.send.otpType = 1;
                        DMRCMNBMTSend sendActivity = this.clickListener.send;
                        c.e.a.a.a_2.c_2 builder=new c.e.a.a.a_2.c_2(this.clickListener.send);
                        builder.e("Add Customer OTP");
                        builder.d(AppSettings.getOtpDialogText());
                        builder.b(false);
                        builder.c(this.clickListener.send.otpDialogArg);
                        sendActivity.otpDialog = builder.a();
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
                        successDialog.r(new EnrollDialogOkListener(this));
                        successDialog.n();
                    }
                } else {
                    this.clickListener.send.page.showErrorDialog(this.clickListener.send, childObject.getString("STMSG"));
                }
            } catch (Exception e) {
                BasePage.closeProgressDialog();
                DMRCMNBasePage dmrcmnBasePage = this.clickListener.send.page;
                AppCompatActivity sendActivity2 = this.clickListener.send;
                dmrcmnBasePage.showErrorDialog(sendActivity2, sendActivity2.getResources().getString(R.string.common_error));
                e.printStackTrace();
            }
        } else {
            BasePage.closeProgressDialog();
            this.clickListener.send.page.showErrorDialog(this.clickListener.send, this.clickListener.send.getString(R.string.common_error));
        }
    }
}
