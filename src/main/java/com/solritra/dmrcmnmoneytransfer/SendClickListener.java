/*
 * Handles a click that submits the customer enrollment form of DMRCMNBMTSend. onClick reads every
 * input and checks them in a fixed order, stopping at the first gap with an error dialog and focus
 * on that field. Only when all checks pass does it build the MRREQ XML, wrap it as a
 * DMRCMN_CustomerEnroll SOAP request, show the progress dialog and post it through enrollCustomer.
 * The reply goes to EnrollCallback, which closes that dialog and drives the next step.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.text.TextUtils;
import android.view.View;

import com.allmodulelib.BasePage;
import com.allmodulelib.ModuleConstants;
import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.beans.StateItem;
import com.allmodulelib.common.UserSession;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;

class SendClickListener implements View.OnClickListener{
    final DMRCMNBMTSend send;

    SendClickListener(DMRCMNBMTSend send) {
        this.send = send;
    }

    @Override
    public void onClick(View view)
    {
        String mobileNo = this.send.mobileInput.getText().toString();
        String firstName = this.send.firstNameInput.getText().toString();
        String lastName = this.send.lastNameInput.getText().toString();
        String addr1 = this.send.address1Input.getText().toString();
        String addr2 = this.send.address2Input.getText().toString();
        String addr3 = this.send.address3Input.getText().toString();
        String pincode = this.send.pincodeInput.getText().toString();
        String city = this.send.cityInput.getText().toString();
        // Checks run top to bottom and only the first failure is reported; for example, an empty
        // first name together with an empty city reports only the name.
        if (mobileNo.isEmpty()) {
            this.send.page.showErrorDialog(this.send, "Kindly Provide Sender Mobile No.");
            this.send.mobileInput.requestFocus();
        } else if (mobileNo.length() != 10) {
            this.send.page.showErrorDialog(this.send, "Kindly Provide 10 Digit Sender Mobile No.");
            this.send.mobileInput.requestFocus();
        } else if (firstName.isEmpty()) {
            this.send.page.showErrorDialog(this.send, "Kindly Provide Sender Name");
            this.send.firstNameInput.requestFocus();
        } else if (lastName.isEmpty()) {
            this.send.page.showErrorDialog(this.send, "Kindly Provide Sender Name");
            this.send.lastNameInput.requestFocus();
        } else if (addr1.isEmpty()) {
            this.send.page.showErrorDialog(this.send, "Kindly Provide Sender Address");
            this.send.address1Input.requestFocus();
        } else if (addr2.isEmpty()) {
            this.send.page.showErrorDialog(this.send, "Kindly Provide Sender Address");
            this.send.address2Input.requestFocus();
        } else if (addr3.isEmpty()) {
            this.send.page.showErrorDialog(this.send, "Kindly Provide Sender Address");
            this.send.address3Input.requestFocus();
        } else if (pincode.isEmpty()) {
            this.send.page.showErrorDialog(this.send, "Kindly Provide Sender Pincode");
            this.send.pincodeInput.requestFocus();
        } else if (city.isEmpty()) {
            this.send.page.showErrorDialog(this.send, "Kindly Provide Sender City");
            this.send.cityInput.requestFocus();
        } else if (this.send.stateSpinner.getSelectedItemPosition() < 0) {
            this.send.page.showErrorDialog(this.send, "Kindly Select Sender State");
            this.send.stateSpinner.requestFocus();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("<MRREQ>");
            sb.append("<REQTYPE>DMRCE</REQTYPE>");
            sb.append("<MOBILENO>");
            // The agent's own mobile number and SMS password from UserSession go in as they are;
            // only the customer-entered fields below pass through htmlEncode.
            sb.append(UserSession.getMobileNo());
            sb.append("</MOBILENO>");
            sb.append("<SMSPWD>");
            sb.append(UserSession.getSmsPassword());
            sb.append("</SMSPWD>");
            sb.append("<CUSTOMERNO>");
            // htmlEncode turns &, <, > and quotes into entities so typed text cannot break the XML
            // structure; for example, A&B becomes A&amp;B.
            sb.append(TextUtils.htmlEncode(mobileNo));
            sb.append("</CUSTOMERNO>");
            sb.append("<FNAME>");
            sb.append(TextUtils.htmlEncode(firstName));
            sb.append("</FNAME>");
            sb.append("<LNAME>");
            sb.append(TextUtils.htmlEncode(lastName));
            sb.append("</LNAME>");
            sb.append("<AD1>");
            sb.append(TextUtils.htmlEncode(addr1));
            sb.append("</AD1>");
            sb.append("<AD2>");
            sb.append(TextUtils.htmlEncode(addr2));
            sb.append("</AD2>");
            sb.append("<AD3>");
            sb.append(TextUtils.htmlEncode(addr3));
            sb.append("</AD3>");
            sb.append("<PC>");
            sb.append(TextUtils.htmlEncode(pincode));
            sb.append("</PC>");
            sb.append("<CITY>");
            sb.append(TextUtils.htmlEncode(city));
            sb.append("</CITY>");
            sb.append("<STATE>");
            // The spinner position is used as an index into stateList, so that list must be in the
            // same order as the spinner's items; the check above keeps the index from being -1.
            StateItem state = send.stateList.get(send.stateSpinner.getSelectedItemPosition());
            sb.append(state.getStateCode());
            sb.append("</STATE>");
            sb.append("<SPTP>");
            // The service provider type, the latitude, longitude and accuracy, and the bank
            // partner code come from shared static values, not from the form.
            sb.append(ModuleConstants.serviceProviderType);
            sb.append("</SPTP>");
            sb.append("<LT>");
            sb.append(UserSession.getLatitude());
            sb.append("</LT>");
            sb.append("<LG>");
            sb.append(UserSession.getLongitude());
            sb.append("</LG>");
            sb.append("<GAC>");
            sb.append(UserSession.getAccuracy());
            sb.append("</GAC>");
            sb.append("<BNKPP>");
            sb.append(DMRCMNBMTSend.bankPartnerCode);
            sb.append("</BNKPP>");

            sb.append("</MRREQ>");
            String request = BasePage.buildSoapRequest(sb.toString(), "DMRCMN_CustomerEnroll");
            // Shown before the request is posted; EnrollCallback closes it on every outcome.
            BasePage.showProgressDialog(this.send);
            enrollCustomer(request, mobileNo);
        }
    }

    /**
     * Posts the SOAP body to AppService.asmx under the configured base URL, and hands mobileNo to
     * EnrollCallback so the reply handler knows which customer was enrolled.
     */
    void enrollCustomer(String request, String mobileNo) {
        ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(AppSettings.getBaseUrl() + "AppService.asmx");
        requestBuilder.setContentType("application/soap+xml");
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        requestBuilder.addByteBody(request.getBytes());
        // The tag names the request so AndroidNetworking can cancel it by that name.
        requestBuilder.setTag("DMRCMN_CustomerEnroll");
        requestBuilder.setPriority(Priority.HIGH);
        requestBuilder.build().getAsString(new EnrollCallback(this, mobileNo));
    }

}
