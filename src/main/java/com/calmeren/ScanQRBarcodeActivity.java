/*
 * Offers two ways to open Upidetails with a UPI ID, either typed into a form or read from a code
 * in the camera preview, and lists today's transactions from a SOAP report service. onCreate wires
 * the views and sends the report request once. Each onResume calls startBarcodeScanner, which
 * builds a fresh barcodeDetector and cameraSource, resets upiScanned and registers both a surface
 * callback and a detection listener. onPause removes that surface callback again. Scanned text is
 * parsed on the main thread, and the upiScanned flag lets only one scan open Upidetails between
 * two resumes.
 */
package com.calmeren;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.allmodulelib.BasePage;
import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.common.UserSession;
import com.calmeren.handler.CrashHandler;
import com.calmeren.model.ScanPayTransaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanQRBarcodeActivity extends BaseActivity {

    SurfaceView surfaceView;
    TextView barcodeValueText;
    /**
     * scannedValue and upiId hold the raw text and the parsed payee address from the last parse
     * that ran; they are overwritten by each new detection.
     */
    String scannedValue = "";
    String upiId = "";
    boolean verify = false;

    EditText edtupi;
    Button btnsubmit;
    RecyclerView recyclerView;
    LinearLayout scandatalayout, scantextlayout;
    ImageView imgclose;

    /**
     * cameraSource and barcodeDetector are replaced on every onResume, so callbacks read whichever
     * instances the latest startBarcodeScanner built.
     */
    private c.f.a.b.j.a_2 cameraSource;
    private c.f.a.b.j.e.b_2 barcodeDetector;
    /**
     * Kept so onPause can remove the exact callback instance that startBarcodeScanner added.
     */
    private SurfaceHolder.Callback surfaceCallback;
    /** Set once a scanned UPI code has opened Upidetails, so later frames open no more; cleared on resume. */
    private boolean upiScanned;


    /**
     * Built as day/month/year with no zero padding; for example, day 5 in Calendar month index 2
     * gives "5/3/" followed by the year.
     */
    String date;
    Calendar calendar;
    /**
     * Static, so every instance shares these fields and each onCreate overwrites them.
     */
    private static int year, month, day;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing HomePage in the task before
     * it comes forward, and finish drops this screen.
     */
    @Override
    public void onBackPressed() {
        Intent mainIntent = new Intent(this, HomePage.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_qrbarcocde);


        // The instanceof check installs CrashHandler only once per process instead of wrapping a
        // new handler on every onCreate.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The title is wrapped in a font tag so Html.fromHtml renders it in white.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.sacnpay) + "</font>"));

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        date = (day + "/" + month + "/" + year);


        surfaceView = findViewById(R.id.surfaceView);

        edtupi = findViewById(R.id.et_upi);
        EditText edtname = findViewById(R.id.et_name);
        recyclerView = findViewById(R.id.recyclerview);

        barcodeValueText = findViewById(R.id.txtBarcodeValue);
        btnsubmit = findViewById(R.id.btnSubmit);
        scandatalayout = findViewById(R.id.layout_scandata);
        scantextlayout = findViewById(R.id.layout_scantext);
        imgclose = findViewById(R.id.imgclose);
        // These two listeners swap the manual-entry panel and its collapsed prompt, so exactly one
        // of them is visible after each tap.
        scantextlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scandatalayout.setVisibility(View.VISIBLE);
                scantextlayout.setVisibility(View.GONE);
            }
        });
        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scandatalayout.setVisibility(View.GONE);
                scantextlayout.setVisibility(View.VISIBLE);
            }
        });

        // Runs once per onCreate, so returning from Upidetails via onResume does not refresh the
        // list.
        loadTransactionReport();

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty field is rejected; text made only of spaces is passed on as the
                // UPI ID.
                if (edtupi.getText().toString().equals("")) {
                    BasePage.showMessage(ScanQRBarcodeActivity.this, "Please Enter UPI ID", R.drawable.error);
                    edtupi.requestFocus();

                } else {
                    Intent detailsIntent = new Intent(ScanQRBarcodeActivity.this, Upidetails.class);
                    // The manual path sends an empty name and a "vrify" value of false, unlike the
                    // scan path, which sends the parsed name and the verify field.
                    detailsIntent.putExtra("uname", "");
                    detailsIntent.putExtra("upidata", edtupi.getText().toString());
                    detailsIntent.putExtra("vrify", false);
                    startActivity(detailsIntent);
                }

            }
        });

    }

    /**
     * Builds an MRREQ XML request with today's date as both the from date and the to date, wraps
     * it with BasePage.buildSoapRequest, posts it to OtherService.asmx and fills recyclerView from
     * the JSON inside the reply. Without internet it shows a message and sends nothing.
     */
    private void loadTransactionReport() {

        String newFDate = date;
        String newTDate = date;

        try {
            if (!BasePage.isInternetAvailable(ScanQRBarcodeActivity.this)) {
                BasePage.showMessage(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }

            // Created before the request and filled only inside the callback; it is final so the
            // anonymous listener can capture it.
            final ArrayList<ScanPayTransaction> transactionList = new ArrayList<ScanPayTransaction>();

            StringBuilder sb = new StringBuilder();
            sb.append("<MRREQ>");
            sb.append("<REQTYPE>JJTRP</REQTYPE>");
            sb.append("<MOBILENO>" + UserSession.getMobileNo() + "</MOBILENO>");
            sb.append("<SMSPWD>" + UserSession.getSmsPassword() + "</SMSPWD>");
            sb.append("<FDT>" + newFDate + "</FDT>");
            sb.append("<TDT>" + newTDate + "</TDT>");
            sb.append("<ST>-1</ST>");
            sb.append("<LT>5</LT>");
            sb.append("<TRNID></TRNID>");
            sb.append("<UPI></UPI>");
            sb.append("</MRREQ>");

            String Data = BasePage.buildSoapRequest(sb.toString(), "JJ_TransactionReport");
            // The dialog opened here is closed in both onResponse and onError.
            BasePage.showProgressDialog(this);

            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(AppSettings.getBaseUrl() + "OtherService.asmx");

            requestBuilder.setContentType("application/soap+xml");
            requestBuilder.addByteBody(Data.getBytes());
            // The tag lets AndroidNetworking identify this request, for example to cancel it by
            // tag.
            requestBuilder.setTag("JJ_TransactionReport");
            requestBuilder.setPriority(Priority.HIGH);

            requestBuilder.build().getAsString(new StringRequestListener() {

                @Override
                public void onResponse(String response) {
                    BasePage.closeProgressDialog();

                    ScanPayTransaction objApi = null;

                    // An empty body is ignored: no message is shown and the list keeps its current
                    // visibility.
                    if (!response.isEmpty()) {
                        try {
                            // The reply is taken as the text from the first "{" to the last "}".
                            // If there is no brace, indexOf returns -1, substring throws, and the
                            // catch below shows the common error.
                            String js = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            JSONObject objJsonResponse = new JSONObject(js);
                            JSONObject mRESP = objJsonResponse.getJSONObject("MRRESP");

                            int stcode = mRESP.getInt("STCODE");
                            BasePage.closeProgressDialog();
                            Log.d("Tarvin", mRESP.toString());
                            // Only STCODE 0 fills the list; any other code leaves the screen
                            // unchanged and shows no message.
                            if (stcode == 0) {

                                // STMSG comes either as an array (several rows) or as a single
                                // object (one row); both branches map the same twelve fields. A
                                // missing key throws JSONException before the adapter is set, so a
                                // partly filled list is never shown.
                                if (mRESP.get("STMSG") instanceof JSONArray) {

                                    JSONArray arrJsonResponse = mRESP.getJSONArray("STMSG");
                                    for (int i = 0; i < arrJsonResponse.length(); i++) {
                                        objJsonResponse = arrJsonResponse.getJSONObject(i);
                                        objApi = new ScanPayTransaction();

                                        objApi.setTid(objJsonResponse.getString("TID"));
                                        objApi.setTd(objJsonResponse.getString("TD"));
                                        objApi.setBn(objJsonResponse.getString("BN"));
                                        objApi.setUpi(objJsonResponse.getString("UPI"));
                                        objApi.setUtr(objJsonResponse.getString("UTR"));
                                        objApi.setAmt(objJsonResponse.getString("AMT"));
                                        objApi.setFee(objJsonResponse.getString("FEE"));
                                        objApi.setSt(objJsonResponse.getString("ST"));
                                        objApi.setStc(objJsonResponse.getString("STC"));
                                        objApi.setRem(objJsonResponse.getString("REM"));
                                        objApi.setRtdp(objJsonResponse.getString("RTDP"));
                                        objApi.setRtdr(objJsonResponse.getString("RTDR"));

                                        transactionList.add(objApi);
                                    }

                                } else if (mRESP.get("STMSG") instanceof JSONObject) {

                                    objJsonResponse = mRESP.getJSONObject("STMSG");
                                    objApi = new ScanPayTransaction();

                                    objApi.setTid(objJsonResponse.getString("TID"));
                                    objApi.setTd(objJsonResponse.getString("TD"));
                                    objApi.setBn(objJsonResponse.getString("BN"));
                                    objApi.setUpi(objJsonResponse.getString("UPI"));
                                    objApi.setUtr(objJsonResponse.getString("UTR"));
                                    objApi.setAmt(objJsonResponse.getString("AMT"));
                                    objApi.setFee(objJsonResponse.getString("FEE"));
                                    objApi.setSt(objJsonResponse.getString("ST"));
                                    objApi.setStc(objJsonResponse.getString("STC"));
                                    objApi.setRem(objJsonResponse.getString("REM"));
                                    objApi.setRtdp(objJsonResponse.getString("RTDP"));
                                    objApi.setRtdr(objJsonResponse.getString("RTDR"));


                                    transactionList.add(objApi);

                                }

                                // If STMSG is neither an array nor an object, the list stays empty
                                // and the recycler is hidden.
                                if (transactionList.size() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Each response gets a new adapter and layout manager rather
                                    // than an update to the old ones.
                                    ReportAdapter adapter = new ReportAdapter(transactionList, ScanQRBarcodeActivity.this);

                                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ScanQRBarcodeActivity.this);

                                    recyclerView.setLayoutManager(mLayoutManager);
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            BasePage.showMessage(ScanQRBarcodeActivity.this, getResources().getString(R.string.common_error), R.drawable.error);
                        }
                    }
                }

                @Override
                public void onError(ANError anError) {
                    BasePage.closeProgressDialog();

                    // AndroidNetworking reports the HTTP status in errorCode and uses 0 when no
                    // response arrived, so only the non-zero case has a body to log. Either way
                    // the user sees no message.
                    if (anError.getErrorCode() != 0) {
                        Log.d("Tarvin", "onError errorCode : " + anError.getErrorCode());
                        Log.d("Tarvin", "onError errorBody : " + anError.getErrorBody());
                        Log.d("Tarvin", "onError errorDetail : " + anError.getErrorDetail());
                    } else {
                        Log.d("Tarvin", "onError errorDetail : " + anError.getErrorDetail());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from every onResume, so each return to this screen builds a new detector, camera
     * source, surface callback and detection listener. The Toast confirms each start.
     */
    private void startBarcodeScanner() {
        Toast.makeText(getApplicationContext(), "Barcode scanner started", Toast.LENGTH_SHORT).show();

        c.f.a.b.j.e.b_2.a_2 detectorBuilder = new c.f.a.b.j.e.b_2.a_2(this);
        detectorBuilder.b(0);
        barcodeDetector = detectorBuilder.a();


        c.f.a.b.j.a_2.a_3 cameraBuilder = new c.f.a.b.j.a_2.a_3(this, barcodeDetector);
        cameraBuilder.c(1920, 1080);
        cameraBuilder.b(true);
        cameraSource = cameraBuilder.a();
        // Reset so that a code scanned after coming back from Upidetails opens it again.
        upiScanned = false;

        surfaceView.getHolder().addCallback(surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The preview is attached only when CAMERA is already granted. Otherwise the
                    // request uses code 201, which onRequestPermissionsResult matches.
                    if (ContextCompat.checkSelfPermission(ScanQRBarcodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.b(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(ScanQRBarcodeActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                201);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.c();
            }
        });

        barcodeDetector.e(new c.f.a.b.j.b_2.b_3<c.f.a.b.j.e.a_2>() {

            @Override
            public void a() {
                Toast.makeText(getApplicationContext(), "To prevent memory leaks barcode scanner has been stopped", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void b(c.f.a.b.j.b_2.a_2<c.f.a.b.j.e.a_2> detections) {
                final SparseArray<c.f.a.b.j.e.a_2> barcodes = detections.a();
                if (barcodes.size() != 0) {

                    // Posting runs the parsing and startActivity on the main thread, where every
                    // read and write of upiScanned takes place, so the check and the set cannot
                    // interleave.
                    barcodeValueText.post(new Runnable() {
                        @Override
                        public void run() {
                            // Frames keep arriving after a match; runnables already queued before
                            // the flag was set stop here.
                            if (upiScanned) {
                                return;
                            }

                            scannedValue = barcodes.valueAt(0).d;

                            // UPI payload: the text after "pa=" starts with the payee address, then "&pn=" and the payee name
                            String[] splited = scannedValue.split("pa=");

                            // Text without "pa=" is skipped and upiScanned stays false, so
                            // scanning goes on.
                            if (splited.length < 2) {
                                return;
                            } else {
                                upiId = splited[1].trim();

                                String[] upiName = upiId.split("&");

                                upiId = upiName[0];

                                // A code may carry the payee address alone, with no name after it.
                                String userName = upiName.length > 1 ? upiName[1].replace("pn=", "") : "";


                                // Only %20 is decoded; other percent escapes are kept as they are.
                                if (userName.contains("%20")) {
                                    userName = userName.replace("%20", " ");
                                }


                                Intent mainIntent = new Intent(ScanQRBarcodeActivity.this, Upidetails.class);
                                mainIntent.putExtra("upidata", upiId);
                                mainIntent.putExtra("vrify", verify);
                                mainIntent.putExtra("uname", userName);
                                // Set before startActivity so that runnables queued behind this
                                // one return early.
                                upiScanned = true;
                                startActivity(mainIntent);
                            }
                        }
                    });

                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        cameraSource.a();
        // Removing the callback keeps a later surfaceCreated from reaching this cameraSource,
        // since onResume builds a new one and adds its own callback.
        surfaceView.getHolder().removeCallback(surfaceCallback);
    }

    /**
     * The surface outlives the permission dialog, so surfaceCreated does not run again: once CAMERA
     * is granted, the camera source that onResume builds starts on it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked because one permission was requested; a denial leaves
        // the preview idle without a message.
        if (requestCode == 201 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            surfaceView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        cameraSource.b(surfaceView.getHolder());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume after onCreate and on every later return, which is what resets
        // upiScanned.
        startBarcodeScanner();
    }

}
