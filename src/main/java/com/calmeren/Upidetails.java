/*
 * Screen that pays a UPI id handed over in its launching intent, after server checks and an SMS
 * pin. Pay runs validation, then fetchTransferCharge, a confirmation showing the charge,
 * showSmsPinDialog and transferToUpi, which on success stores the new balance and returns to
 * ScanQRBarcodeActivity. Verify sends verifyUpi and writes the server's message into the name
 * field. Each request wraps an MRREQ XML body with buildSoapRequest, posts it to OtherService.asmx
 * and reads STCODE and STMSG from the JSON inside the reply. Location kept in UserSession is sent
 * with every request, and pay will not proceed until some is stored.
 */
package com.calmeren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.allmodulelib.BasePage;
import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.common.UserSession;
import com.calmeren.handler.CrashHandler;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Upidetails extends BaseActivity  implements LocationListener {

    Button payButton,verifyButton;
    EditText amountEdit,nameEdit;
    TextView balanceText,upiIdText;
    /**
     * userName starts as "" but onCreate overwrites it with the "uname" extra, which may be null.
     * upiId comes from the "upidata" extra and is what the confirmation text shows and the pin
     * dialog passes on.
     */
    String userName="",upiId;
    /**
     * Last fix read by requestLocation; because it is a field, a fix from an earlier call stays
     * set and makes later calls skip the GPS branch.
     */
    Location lastLocation;
    double latitude;
    /**
     * Both provider flags are refreshed on every requestLocation call, not only once.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * amount is parsed by the click handlers only to validate; the requests send the field text
     * itself.
     */
    double longitude,accuracy,amount;
    protected LocationManager locationManager;
    /**
     * Built once in onCreate and reconfigured on each successful transfer, so every setter call
     * there replaces the previous title, message and button.
     */
    AlertDialog.Builder alertBuilder;
    /**
     * Holds STMSG from the last charge request, whether it was a charge or an error text.
     */
    String chargeMessage;

    /**
     * Escapes the five XML special characters so that typed text cannot break the MRREQ element
     * structure, e.g. "A&B" becomes "A&amp;B". String.valueOf turns a null argument into the text
     * "null" rather than throwing.
     */
    private static String escapeXml(String value) {
        String s = String.valueOf(value);
        // The capacity is only a starting size; escaped entities make the result longer, e.g.
        // "<a>" grows from 3 to 9 characters.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Posts the transfer for the typed name and amount and the given id, tagged with the location
     * stored in UserSession under LG, LT and GAC. Mobile number and SMS password are trimmed
     * before they go into the XML.
     */
    private void transferToUpi(String upiId) {

        String sArrayReq =BasePage.buildSoapRequest(
                "<MRREQ>"
                        +"<REQTYPE>JJUTR</REQTYPE>"
                        +"<MOBILENO>"+ UserSession.getMobileNo().trim() +"</MOBILENO>"
                        +"<SMSPWD>"+ UserSession.getSmsPassword().trim() +"</SMSPWD>"
                        +"<BNM>"+ escapeXml(nameEdit.getText().toString()) +"</BNM>"
                        +"<AMT>"+ escapeXml(amountEdit.getText().toString()) +"</AMT>"
                        +"<UPIID>"+ escapeXml(upiId) +"</UPIID>"
                        +"<LG>"+ UserSession.getLongitude() +"</LG>"
                        +"<LT>"+ UserSession.getLatitude() +"</LT>"
                        +"<GAC>"+ UserSession.getAccuracy()+"</GAC>"
                        +"</MRREQ>"
                ,"JJUPI_TranRequest");
        BasePage.showProgressDialog(Upidetails.this);

        // The body is the SOAP envelope encoded with getBytes(), i.e. the platform default
        // charset.
        ANRequest.PostRequestBuilder RequestBuilder = AndroidNetworking.post(AppSettings.getBaseUrl() + "OtherService.asmx");
        RequestBuilder.setContentType("application/soap+xml");
        RequestBuilder.addByteBody(sArrayReq.getBytes());
        RequestBuilder.setTag("JJUPI_TranRequest");
        RequestBuilder.setPriority(Priority.HIGH);
        RequestBuilder.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                // With an error code of 0 only the detail text is logged; otherwise code, body and
                // detail are joined with "-".
                Log.d("PayUMoneySDK Sample", error.getErrorCode() != 0 ? error.getErrorCode() + "-" + error.getErrorBody() + "-" + error.getErrorDetail() : error.getErrorDetail());
                BasePage.closeProgressDialog();
                BasePage.showMessage(Upidetails.this, getResources().getString(R.string.error_occured),R.drawable.error);
            }

            @Override
            public void onResponse(String response) {
                // The progress dialog is closed before any parsing, so an empty reply simply ends
                // with nothing shown.
                BasePage.closeProgressDialog();
                if (!response.isEmpty()) {
                    try {

                        // The JSON sits inside the SOAP text, so everything from the first "{" to
                        // the last "}" is cut out, e.g. "<r>{"MRRESP":{...}}</r>" gives
                        // "{"MRRESP":{...}}". With no "{" the substring throws and the catch shows
                        // the generic error.
                        String data = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject mrresp = jsonObject.getJSONObject("MRRESP");

                        // A missing or non-numeric STCODE throws JSONException, which lands in the
                        // catch below.
                        int respCode = mrresp.getInt("STCODE");
                        String respMessage = mrresp.getString("STMSG");
                        // STCODE 0 and 1 both take the success dialog showing STMSG; any other
                        // code shows STMSG as an error.
                        if (respCode == 0 || respCode==1) {
                            alertBuilder.setTitle(R.string.app_name);
                            alertBuilder.setIcon(R.drawable.confirmation);
                            alertBuilder.setMessage(respMessage);
                            alertBuilder.setPositiveButton("ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            AlertDialog d = (AlertDialog) dialog;
                                            Button b = d
                                                    .getButton(AlertDialog.BUTTON_POSITIVE);
                                            // The positive button is made unclickable before
                                            // dismissing, so it cannot fire the clean-up and
                                            // navigation again while the dialog closes.
                                            b.setClickable(false);
                                            dialog.dismiss();

                                            nameEdit.setText("");
                                            upiIdText.setText("");
                                            amountEdit.setText("");
                                            nameEdit.setText("");
                                            try {
                                                // BALANCE is read from the response captured by this
                                                // listener; if it is missing the stack trace is
                                                // printed and the old balance stays, but the display
                                                // refresh below still runs.
                                                UserSession.setBalance(mrresp.getString("BALANCE"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            BasePage.updateBalanceDisplay(Upidetails.this);

                                            // CLEAR_TOP removes activities above an existing
                                            // ScanQRBarcodeActivity in the task, and finish closes
                                            // this screen so back does not return to it.
                                            Intent i = new Intent(Upidetails.this, ScanQRBarcodeActivity.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                            finish();


                                        }
                                    });
                            // Not cancelable, so the ok button is the only way out and the
                            // clean-up always runs.
                            alertBuilder.setCancelable(false);
                            alertBuilder.show();

                        } else {
                            BasePage.showMessage(Upidetails.this, respMessage, R.drawable.error);
                            BasePage.closeProgressDialog();
                        }
                        BasePage.closeProgressDialog();
                    } catch (Exception e) {
                        BasePage.closeProgressDialog();
                        e.printStackTrace();
                        BasePage.showMessage(Upidetails.this, getResources().getString(R.string.error_occured),R.drawable.error);
                    }
                }
            }
        });
    }

    /**
     * Asks the server what the transfer would cost before any pin is asked. It sends the name, the
     * UPI id as shown in upiIdText and the amount, with location under LAT and LONG and no
     * accuracy.
     */
    private void fetchTransferCharge() {


        String sArrayReq =BasePage.buildSoapRequest(
                "<MRREQ>"
                        +"<REQTYPE>JJUGTC</REQTYPE>"
                        +"<MOBILENO>"+ UserSession.getMobileNo().trim() +"</MOBILENO>"
                        +"<SMSPWD>"+ UserSession.getSmsPassword().trim() +"</SMSPWD>"
                        +"<BNM>"+ escapeXml(nameEdit.getText().toString()) +"</BNM>"
                        +"<UPIID>"+ escapeXml(upiIdText.getText().toString()) +"</UPIID>"
                        +"<AMT>"+ escapeXml(amountEdit.getText().toString()) +"</AMT>"
                        +"<LAT>"+ UserSession.getLatitude() +"</LAT>"
                        +"<LONG>"+ UserSession.getLongitude()+"</LONG>"
                        +"</MRREQ>"
                ,"JJUPI_GetTranCharge");
        BasePage.showProgressDialog(Upidetails.this);

        ANRequest.PostRequestBuilder RequestBuilder = AndroidNetworking.post(AppSettings.getBaseUrl() + "OtherService.asmx");
        RequestBuilder.setContentType("application/soap+xml");
        RequestBuilder.addByteBody(sArrayReq.getBytes());
        RequestBuilder.setTag("JJUPI_GetTranCharge");
        RequestBuilder.setPriority(Priority.HIGH);
        RequestBuilder.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                Log.d("PayUMoneySDK Sample", error.getErrorCode() != 0 ? error.getErrorCode() + "-" + error.getErrorBody() + "-" + error.getErrorDetail() : error.getErrorDetail());
                BasePage.closeProgressDialog();
                BasePage.showMessage(Upidetails.this, getResources().getString(R.string.error_occured),R.drawable.error);
            }

            @Override
            public void onResponse(String response) {
                BasePage.closeProgressDialog();
                if (!response.isEmpty()) {
                    try {

                        String data = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject mrresp = jsonObject.getJSONObject("MRRESP");

                        int respCode = mrresp.getInt("STCODE");
                        // Saved before the code check, so on failure the field holds the server's
                        // error text.
                        chargeMessage = mrresp.getString("STMSG");
                        // Only STCODE 0 counts as a charge here, unlike the transfer reply, which
                        // also accepts 1.
                        if (respCode == 0 ) {

                            // The text uses the upiId field while the request sent upiIdText;
                            // onCreate fills both from the same extra. For example "UPi ID :
                            // x@bank", "Name : Ravi", "Amount :100" and "Charge :" plus STMSG, one
                            // per line.
                            String message = "UPi ID : "+ upiId +"\n" + "Name : "+
                                    nameEdit.getText().toString()+ "\n" + "Amount :"+
                                    amountEdit.getText().toString() + "\n" + "Charge :"+ chargeMessage;

                            // Confirmation dialog; "yes" asks for the SMS pin before transferring
                            new c.c.a.a.c_2(Upidetails.this)
                                    .m(getResources().getString(R.string.app_name))
                                    .k(message)
                                    .h(R.color.dialogInfoBackgroundColor)
                                    .j(R.drawable.ic_dialog_info, R.color.white)
                                    .g(true)
                                    .u(getString(R.string.dialog_yes_button))
                                    .w(R.color.dialogInfoBackgroundColor)
                                    .v(R.color.white)
                                    .q(getString(R.string.dialog_no_button))
                                    .s(R.color.dialogInfoBackgroundColor)
                                    .r(R.color.white)
                                    .t(new c.c.a.a.j.a_2() {
                                        @Override
                                        public void a() {

                                            // The id passed on becomes the UPIID of the transfer
                                            // request once the pin is accepted.
                                            showSmsPinDialog(upiId,Upidetails.this);
                                        }
                                    })
                                    .p(new c.c.a.a.j.a_2() {
                                        @Override
                                        public void a() {
                                        }
                                    })
                                    .n();

                        } else {
                            BasePage.showMessage(Upidetails.this, chargeMessage, R.drawable.error);
                            BasePage.closeProgressDialog();
                        }
                        BasePage.closeProgressDialog();
                    } catch (Exception e) {
                        BasePage.closeProgressDialog();
                        e.printStackTrace();
                        BasePage.showMessage(Upidetails.this, getResources().getString(R.string.error_occured),R.drawable.error);
                    }
                }
            }
        });
    }

    /**
     * A non-cancelable pin dialog: it closes only through cancel or an accepted pin. The catch
     * handles only ClassCastException from the view lookups.
     */
    private void showSmsPinDialog(String upiId, Context con) {
        try {
            final Dialog dialog = new Dialog(con);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sms_pinlayout);
            // Clears the window background so only the layout's own drawing shows; requireNonNull
            // throws NullPointerException when there is no window.
            Objects.requireNonNull(dialog.getWindow())
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final EditText pinEdit = dialog
                    .findViewById(R.id.pPin);
            Button btnsubmit = dialog
                    .findViewById(R.id.btnsubmit);
            Button btnCancel = dialog
                    .findViewById(R.id.btn_cancel);
            btnsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String pin = pinEdit.getText().toString();
                    // An empty pin only shows a toast; the dialog stays open for another try.
                    if (pinEdit.getText().toString().length() == 0) {

                        Toast.makeText(Upidetails.this,
                                "Please Enter SMS Pin", Toast.LENGTH_SHORT).show();
                    } else {
                        // checkSmsPin decides whether the pin is right; on failure the toast shows
                        // pinErrorMessage and focus returns to the pin field, still in the open
                        // dialog.
                        if (!checkSmsPin(Upidetails.this, pin)) {
                            Toast.makeText(Upidetails.this, pinErrorMessage,
                                    Toast.LENGTH_SHORT).show();
                            pinEdit.requestFocus();

                        } else {
                            // Dismissed first so the pin dialog is gone before transferToUpi shows
                            // its progress dialog.
                            dialog.dismiss();

                            transferToUpi(upiId);

                        }
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(false);
            dialog.show();
        } catch (ClassCastException e) {
            e.printStackTrace();
            BasePage.showMessage(con, con.getResources().getString(R.string.error_occured),R.drawable.error);
        }
    }

    /**
     * Checks the UPI id against the server. With no connection it returns before any progress
     * dialog is shown. The XML is built first and then wrapped by buildSoapRequest, and the URL
     * comes from AppSettings' base.
     */
    private void verifyUpi(String _bnm, String _amt, String _upiid) {

        try {
            if (!BasePage.isInternetAvailable(Upidetails.this)) {
                BasePage.showMessage(Upidetails.this, getResources().getString(R.string.checkinternet),R.drawable.error);
                return;
            }


            // Unlike the other two requests, mobile number and SMS password go in untrimmed;
            // location uses the same LG, LT and GAC tags as the transfer.
            String sArrayReq = "<MRREQ>"
                    + "<REQTYPE>JJUVR</REQTYPE>" + "<MOBILENO>" + UserSession.getMobileNo()
                    + "</MOBILENO>" + "<SMSPWD>" + UserSession.getSmsPassword() + "</SMSPWD>"
                    + "<BNM>" + escapeXml(_bnm) + "</BNM>" + "<AMT>"
                    + escapeXml(_amt) + "</AMT>" + "<UPIID>" + escapeXml(_upiid) + "</UPIID>" + "<LG>"
                    + UserSession.getLongitude() + "</LG>" + "<LT>" + UserSession.getLatitude() + "</LT>"
                    + "<GAC>" + UserSession.getAccuracy() + "</GAC></MRREQ>";

            sArrayReq = BasePage.buildSoapRequest(sArrayReq, "JJUPI_Verify");

            BasePage.showProgressDialog(Upidetails.this);

            ANRequest.PostRequestBuilder RequestBuilder = AndroidNetworking
                    .post(AppSettings.getBaseUrl() + "OtherService.asmx");
            RequestBuilder.setContentType("application/soap+xml");
            RequestBuilder.addByteBody(sArrayReq.getBytes());
            RequestBuilder.setTag("JJUPI_Verify");
            RequestBuilder.setPriority(Priority.HIGH);

            RequestBuilder.build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError anError) {
                    BasePage.closeProgressDialog();
                    BasePage.showMessage(Upidetails.this, getResources().getString(R.string.error_occured),R.drawable.error);
                }

                @Override
                public void onResponse(String response) {
                    BasePage.closeProgressDialog();
                    if (!response.isEmpty()) {
                        try {
                            // Same cut-out of the JSON between the first "{" and last "}" as in
                            // the other replies.
                            String data = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);

                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject jsonMainNode = jsonObject.getJSONObject("MRRESP");
                            int respCode = jsonMainNode.getInt("STCODE");
                            BasePage.closeProgressDialog();
                            Log.d("UpiVerify",jsonMainNode.toString());

                            // On success STMSG replaces the name field, so the name later sent
                            // with the charge and transfer requests is whatever the server
                            // returned here.
                            if (respCode == 0) {
                                String Message = jsonMainNode.getString("STMSG");
                                nameEdit.setText(Message);
                                BasePage.showMessage(Upidetails.this, "Verify Scusseful \n" + jsonMainNode.getString("STMSG"),R.drawable.success);
                            } else {
                                BasePage.showMessage(Upidetails.this, jsonMainNode.getString("STMSG"),R.drawable.error);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse failures here show common_error, where the other requests show
                            // error_occured.
                            BasePage.showMessage(Upidetails.this, getResources().getString(R.string.common_error),R.drawable.error);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Exceptions while building or sending are only printed; nothing is shown on screen.
            ex.printStackTrace();
        }

    }
    /**
     * With GPS off it only offers the settings dialog and returns the current lastLocation, so the
     * network provider is never tried then. With GPS on it registers for network updates if that
     * provider is enabled and reads its last fix, then falls back to GPS only while lastLocation
     * is still null. Any fix found is written to UserSession as strings for the requests.
     */
    public Location requestLocation() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gpsEnabled) {
                showGpsSettingsDialog();
            } else {

                if (networkEnabled == true) {
                    // Updates arrive at most every 60,000 ms (1000 * 60) and only after 10 m of
                    // movement, delivered to this activity's onLocationChanged.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 1000 * 60, 10, this);
                    Log.d("Network", "Network");

                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        // getLastKnownLocation may return null on a fresh device; then nothing is
                        // stored and the pay tap stays in the location branch.
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                            accuracy = lastLocation.getAccuracy();
                            UserSession.setLongitude(String.valueOf(longitude));
                            UserSession.setLatitude(String.valueOf(latitude));
                            UserSession.setAccuracy(String.valueOf(accuracy));
                        }
                    }
                }

                // Fall back to GPS when the network provider gave no location
                if (gpsEnabled == true) {
                    if (lastLocation == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, 1000 * 60, 10, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                                accuracy = lastLocation.getAccuracy();
                                UserSession.setLongitude(String.valueOf(longitude));
                                UserSession.setLatitude(String.valueOf(latitude));
                                UserSession.setAccuracy(String.valueOf(accuracy));
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // A SecurityException from registering without location permission ends up here and is
            // only printed.
            ex.printStackTrace();
        }
        // The pay handler ignores this return value and relies on what was stored in UserSession.
        return lastLocation;
    }
    public void showGpsSettingsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings; nothing here re-reads the providers on
                // return, but the next pay tap calls requestLocation again while no location is
                // stored.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back goes to ScanQRBarcodeActivity with CLEAR_TOP and closes this screen, the same exit
        // as after a successful transfer.
        Intent i = new Intent(Upidetails.this, ScanQRBarcodeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upidetails);
        // Installs CrashHandler only when the current default handler is not already one, so
        // recreating the screen does not replace it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The title is wrapped in a font tag so it renders white on the status-bar-coloured action
        // bar.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.sacnpay) + "</font>"));
        // Must be created before any transfer reply arrives, since transferToUpi reuses this
        // builder.
        alertBuilder = new AlertDialog.Builder(this);
        payButton = findViewById(R.id.btn_pay);
        verifyButton = findViewById(R.id.btn_verify);
        amountEdit = findViewById(R.id.amount_edt);
        balanceText = findViewById(R.id.txt_currentbal);
        upiIdText = findViewById(R.id.txt_upiid);
        nameEdit = findViewById(R.id.txt_upiname);


        ImageView verifyImg = findViewById(R.id.img_verify);
        TextView txtChareInfo = findViewById(R.id.txt_charge);

        Intent intent = getIntent();
        upiId = intent.getStringExtra("upidata");
        userName = intent.getStringExtra("uname");
        Boolean verified = intent.getBooleanExtra("vrify",false);

        // Shows the balance stored in the session when the screen opens.
        balanceText.setText(UserSession.getBalance());
        upiIdText.setText(upiId);
        nameEdit.setText(userName);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No location stored yet: ask for permission or read the current location
                if(UserSession.getLongitude().isEmpty() && UserSession.getLatitude().isEmpty() && UserSession.getAccuracy().isEmpty())
                {
                    // Request code 1 is the one used for this permission request.
                    String[] permission = {"android.permission.ACCESS_FINE_LOCATION","android.permission.ACCESS_COARSE_LOCATION"};

                    if (BasePage.hasPermissions(Upidetails.this, permission)) {

                        // This tap ends after reading the location; the user has to tap pay again
                        // once UserSession holds a value.
                        requestLocation();

                    } else {
                        ActivityCompat.requestPermissions(Upidetails.this, permission, 1);
                    }
                }
                else
                {
                    // With an empty field amount keeps its previous value, but the empty-text
                    // check below rejects that case before amount is used.
                    if (amountEdit.getText().toString().length() != 0) {
                        try {
                            amount = Double.parseDouble(amountEdit.getText().toString());
                        } catch (NumberFormatException e) {
                            // Text that is no number, such as a lone ".", is no correct amount.
                            amount = 0;
                        }
                    }
                    if (nameEdit.getText().toString().length() == 0) {
                        BasePage.showMessage(Upidetails.this, "Please Enter Name", R.drawable.error);
                        nameEdit.requestFocus(0);
                        return;
                    }
                    else if(nameEdit.getText().toString().length() < 3) {
                        BasePage.showMessage(Upidetails.this, "Please Enter Name", R.drawable.error);
                        nameEdit.requestFocus(0);
                        return;
                    }

                    if (amountEdit.getText().toString().length() == 0) {
                        BasePage.showMessage(Upidetails.this, getResources().getString(R.string.plsenteramnt),R.drawable.error);
                    } else if (amount <= 0) {
                        BasePage.showMessage(Upidetails.this, getResources().getString(R.string.plsentercrectamnt),R.drawable.error);
                    }  else {

                        // Reached only with a name of at least three characters and an amount
                        // above zero, e.g. "Ravi" and "150.5".
                        fetchTransferCharge();
                    }
                }


            }
        });

        // The pay button's checks, except that a typed amount lets the name stay empty, since the
        // verification fills it in. It sends the current field texts and needs no stored location.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When an amount is typed the name checks are skipped entirely, so amount "50"
                // with an empty name still reaches verifyUpi.
                if (amountEdit.getText().toString().length() != 0) {
                    try {
                        amount = Double.parseDouble(amountEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                } else if (nameEdit.getText().toString().length() == 0) {
                    BasePage.showMessage(Upidetails.this, "Please Enter Name", R.drawable.error);
                    nameEdit.requestFocus(0);
                    return;
                }
                else if(nameEdit.getText().toString().length() < 3) {
                    BasePage.showMessage(Upidetails.this, "Please Enter Name", R.drawable.error);
                    nameEdit.requestFocus(0);
                    return;
                }

                if (amountEdit.getText().toString().length() == 0) {
                    BasePage.showMessage(Upidetails.this, getResources().getString(R.string.plsenteramnt),R.drawable.error);
                } else if (amount <= 0) {
                    BasePage.showMessage(Upidetails.this, getResources().getString(R.string.plsentercrectamnt),R.drawable.error);
                }  else {

                    String _bnm = nameEdit.getText().toString();
                    String _amt = amountEdit.getText().toString();
                    // The id is read from the displayed text view, which onCreate set from the
                    // same extra as upiId.
                    String _upiid = upiIdText.getText().toString();
                    verifyUpi(_bnm, _amt, _upiid);
                }

            }
        });
    }
    @Override
    public void onFlushComplete(int i) {
        // Passes to the interface's default handling.
        LocationListener.super.onFlushComplete(i);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the fields and the session values, so later requests send the
        // newest fix.
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        UserSession.setLongitude(String.valueOf(longitude));
        UserSession.setLatitude(String.valueOf(latitude));
        accuracy = location.getAccuracy();
        UserSession.setAccuracy(String.valueOf(accuracy));
    }

    /** The updates that requestLocation asked for end with the screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(List<Location> locations) {
        // The interface's default hands each location in the list to the single-location overload
        // above.
        LocationListener.super.onLocationChanged(locations);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // Only defers to the activity's own handling.
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Provider on/off changes are not acted on here; requestLocation re-checks the providers
        // each time it runs.
        LocationListener.super.onProviderDisabled(provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        LocationListener.super.onProviderEnabled(provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Status changes are passed to the interface default and not otherwise used.
        LocationListener.super.onStatusChanged(provider, status, extras);
    }
}
