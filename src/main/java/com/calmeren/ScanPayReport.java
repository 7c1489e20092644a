/*
 * Asks the back end for the UPI transactions between two dates typed as d/M/yyyy, both of which
 * default to today. It turns the reply's rows into ScanPayTransaction objects in the shared static
 * list and then opens ScanpayReportStatus. A refused reply shows its STMSG and a failed request
 * shows the network error; in both cases the list keeps its old rows and no screen opens.
 */
package com.calmeren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.allmodulelib.BasePage;
import com.allmodulelib.common.UserSession;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.calmeren.handler.CrashHandler;
import com.calmeren.model.ScanPayTransaction;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/** Loads the UPI transactions of a date range (d/M/yyyy) and opens ScanpayReportStatus to list them. */
public class ScanPayReport extends BaseActivity {

    /**
     * Public and static, so the rows stay reachable after this callback ends. A reply that passes
     * the STCODE check assigns a fresh list rather than clearing this one, so anything still
     * holding the earlier list keeps its rows.
     */
    public static ArrayList<ScanPayTransaction> transactionList = new ArrayList<ScanPayTransaction>();

    EditText fromDate, toDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanpay_report);
        // The same check as on the home screen keeps CrashHandlers from chaining when several
        // screens are created.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        getSupportActionBar().setTitle(R.string.scanpayreport);

        Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based, hence the +1, and nothing is zero-padded, so the 5th of March reads
        // 5/3/ followed by the year.
        String today = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
        fromDate = findViewById(R.id.et_fromdate);
        toDate = findViewById(R.id.et_todate);
        fromDate.setText(today);
        toDate.setText(today);

        findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are sent as typed, with no check of their format or order.
                loadReport(fromDate.getText().toString(), toDate.getText().toString());
            }
        });
    }

    private void loadReport(String from, String to) {
        // Checked before the progress dialog is shown, so no dialog is left open when there is no
        // network.
        if (!BasePage.isInternetAvailable(this)) {
            BasePage.showMessage(this, getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        // REQTYPE JJTRP carries the session's credentials and the two dates, while ST, LT, TRNID
        // and UPI go with fixed values.
        String request = "<MRREQ><REQTYPE>JJTRP</REQTYPE>"
                + "<MOBILENO>" + UserSession.getMobileNo() + "</MOBILENO>"
                + "<SMSPWD>" + UserSession.getSmsPassword() + "</SMSPWD>"
                + "<FDT>" + from + "</FDT><TDT>" + to + "</TDT>"
                + "<ST>-1</ST><LT>5</LT><TRNID></TRNID><UPI></UPI></MRREQ>";
        // Both onResponse and onError close it.
        BasePage.showProgressDialog(this);
        BasePage.soapPost("OtherService.asmx", "JJ_TransactionReport", request).build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                BasePage.closeProgressDialog();
                try {
                    // replyOf cuts the JSON out of the SOAP text; a reply with no braces makes
                    // substring throw, and the catch below turns that into the common error.
                    JSONObject resp = BasePage.replyOf(response);
                    // Any non-zero STCODE is a refusal whose STMSG is the text to show, and it
                    // returns before the list is touched.
                    if (resp.getInt("STCODE") != 0) {
                        BasePage.showMessage(ScanPayReport.this, resp.getString("STMSG"), R.drawable.error);
                        return;
                    }
                    // One row comes as an object, several as an array.
                    Object rows = resp.get("STMSG");
                    // If STMSG is neither an object nor an array, for example a plain string,
                    // getJSONObject(0) below throws and the common error shows.
                    JSONArray array = rows instanceof JSONArray ? (JSONArray) rows : new JSONArray().put(rows);
                    // Replaced before the loop, so a bad row stops the loop and leaves only the
                    // earlier rows in the new list.
                    transactionList = new ArrayList<ScanPayTransaction>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject row = array.getJSONObject(i);
                        ScanPayTransaction transaction = new ScanPayTransaction();
                        // getString throws on a missing key, so every row needs all twelve keys.
                        transaction.setTid(row.getString("TID"));
                        transaction.setTd(row.getString("TD"));
                        transaction.setBn(row.getString("BN"));
                        transaction.setUpi(row.getString("UPI"));
                        transaction.setUtr(row.getString("UTR"));
                        transaction.setAmt(row.getString("AMT"));
                        transaction.setFee(row.getString("FEE"));
                        transaction.setSt(row.getString("ST"));
                        transaction.setStc(row.getString("STC"));
                        transaction.setRem(row.getString("REM"));
                        transaction.setRtdp(row.getString("RTDP"));
                        transaction.setRtdr(row.getString("RTDR"));
                        transactionList.add(transaction);
                    }
                    // Reached only after every row is parsed; an empty array still opens the next
                    // screen, with an empty list.
                    startActivity(new Intent(ScanPayReport.this, ScanpayReportStatus.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    BasePage.showMessage(ScanPayReport.this, getString(R.string.common_error), R.drawable.error);
                }
            }

            @Override
            public void onError(ANError error) {
                BasePage.closeProgressDialog();
                // A network failure gets error_occured, not the common_error used for an
                // unreadable reply.
                BasePage.showMessage(ScanPayReport.this, getString(R.string.error_occured), R.drawable.error);
            }
        });
    }
}
