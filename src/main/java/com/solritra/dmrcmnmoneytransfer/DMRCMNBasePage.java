/*
 * Turns a money transfer's details into a printable HTML receipt, and shows the error and success
 * dialogs used by this package's screens. showReceipt fills an HTML template with the transaction
 * fields and a footer from completeDateTime, then loads it into an off-screen WebView. When that
 * page finishes loading, the WebView goes to printWebView, BasePage's progress dialog is closed
 * and the stored reference is dropped. The webView field is the only state: it is set at the start
 * of showReceipt and cleared in onPageFinished, so a second call before the first page finishes
 * replaces it.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import c.c.a.a.b_2;
import c.c.a.a.d_2;
import c.c.a.a.j.a_2;

import com.allmodulelib.BasePage;
import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.common.UserSession;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Every method takes the Context it builds views, services and strings from as a parameter rather
 * than using this activity itself; only the receipt path keeps instance state.
 */
public class DMRCMNBasePage extends AppCompatActivity{

    /**
     * Holds the off-screen receipt WebView from the start of showReceipt until onPageFinished sets
     * it back to null, so this object keeps a reference to the view while its page loads.
     */
    private WebView webView;




    /**
     *   This method is used to PRINT Webview
     */
    private void printWebView(Context tempContext, WebView webView) {
        // PrintManager exists from KitKat (API 19); below that printManager stays null, and the
        // same version check skips the print call at the end.
        PrintManager printManager = null;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager = (PrintManager) tempContext.getSystemService(Context.PRINT_SERVICE);
        }

        PrintDocumentAdapter printDocumentAdapter = null;
        // From Lollipop (API 21) the adapter takes a document name, here the same "Document" used
        // as the print job name; older versions use the no-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printDocumentAdapter = webView.createPrintDocumentAdapter("Document");
        } else {
            printDocumentAdapter = webView.createPrintDocumentAdapter();
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Starts a print job named "Document" with a PrintAttributes built without any values
            // set; the print framework then drives the adapter to lay out and write the WebView
            // content.
            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());
        }
    }

    /**
     * Returns as soon as loading starts; printing and closing the progress dialog happen later in
     * onPageFinished. Each argument is concatenated as is into its table cell, and the footer adds
     * the firm name and the current India time.
     */
    public void showReceipt(final Context tempContext,
                            final String BankRefNo,
                            final String TrnID,
                            final String SenderName,
                            final String SenderMobile,
                            final String BeneficiaryName,
                            final String BankName,
                            final String AccountNo,
                            final String Amount,
                            final String TransactionDate,
                            final String Status,
                            final String TransactionMode) {
        // The new WebView goes to both a local and the field; the load call below uses the local,
        // while onPageFinished clears the field through DMRCMNBasePage.this.
        final WebView webView = this.webView = new WebView(tempContext);
        final String HTML = "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                "<head>" +
                "<title></title><style type=\"text/css\" media=\"print\">\n" +
                "        @page {\n" +
                "            size: auto; /* auto is the initial value */\n" +
                "            margin: 0mm; /* this affects the margin in the printer settings */\n" +
                "        }\n" +
                "\n" +
                "        html {\n" +
                "            background-color: #FFFFFF;\n" +
                "            margin: 0px; /* this affects the margin on the html before sending to printer */\n" +
                "        }\n" +
                "    </style>\n" +
                "    <style type=\"text/css\">\n" +
                "        .auto-style2 {\n" +
                "            text-align: justify;\n" +
                "        }\n" +
                "\n" +
                "        .auto-style4 {\n" +
                "            text-align: right;\n" +
                "            height: 2px;\n" +
                "            margin-top: 0px;\n" +
                "        }\n" +
                "\n" +
                "        tr {\n" +
                "            border-bottom: 1px solid black;\n" +
                "            border-collapse: collapse;\n" +
                "        }\n" +
                "\n" +
                "        \u200b.newStyle1 {\n" +
                "            font-family: Georgia, \"Times New Roman\", Times, serif;\n" +
                "        }\n" +
                "\n" +
                "        .newStyle2 {\n" +
                "            border-collapse: collapse;\n" +
                "        }\n" +
                "    </style>\n" +
                "</head>\n" +

                "<body onload=\"gotoHtml()\">\n" +
                "    <table style=\"width: auto; margin: 0px auto auto auto; border: none; height: 100%;\">\n" +
                "        <tr style=\"border: none;\">\n" +
                "            <td class=\"auto-style2\" style=\"text-align:center;\">\n" +
                "                <img alt=\"logo\" longdesc=\"logo comp\" " +
                "src=\"file:///android_asset/images/icon.png\" " +
                "style=\"width:100px; height:34px;\" />\n" +
                "            </td>\n" +
                "        </tr>\n" +

                "        <tr style=\"border: none;\">\n" +
                "            <td class=\"auto-style2\" style=\"text-align:center;\">\n" +
                "                <h5 class=\"auto-style4\" style=\"text-align:center;\"></h5>\n" +
                "                <div style=\"height: 15px; width:100%;\">\n" +
                "                    <h4 class=\"auto-style4\" style=\"text-align:center;\">\n" +
                "                        <b><font color=\"blue\"><i>PAYMENT RECEIPT</i> </font></b>\n" +
                "                    </h4>\n" +
                "                </div>\n" +
                "            </td>\n" +
                "        </tr>\n" +

                "        <tr>\n" +
                "            <td>\n" +
                "                <table style=\"width: 250px; padding: 3px 3px 3px 3px; border-top: none;" +
                " border: 1px solid black; margin-bottom: auto; border-radius: 10px 10px; align:center;\">\n" +
                "                   <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Trn ID</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtTxDate\" style=\"font-size: 14px;\">"+TrnID+"</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: none;padding:0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Sender Name</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtSN\" style=\"font-size: 14px;\">"+SenderName+"</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Sender Mobile</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtCustMob\" style=\"font-size: 14px;\">"+SenderMobile+"</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Beneficiary Name</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtStatus\" style=\"font-size: 14px;\">"+BeneficiaryName+"</td>\n" +
                "                    </tr>\n" +
                "                    </tr>\n" +
                "                       <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Account</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtAmt\" style=\"font-size: 14px;\">"+AccountNo+"</td>\n" +
                "                    </tr>\n" +
                "                    </tr>\n" +
                "                       <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Amount</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtAmt\" style=\"font-size: 14px;\">"+Amount+"</td>\n" +
                "                    </tr>\n" +
                "                    </tr>\n" +
                "                       <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Transaction Date</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtAmt\" style=\"font-size: 14px;\">"+TransactionDate+"</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: none;padding:0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Bank Ref No</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtTID\" colspan=\"2\" style=\"font-size: 14px;\">"+BankRefNo+"</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: none;padding:0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Status</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtTID\" colspan=\"2\" style=\"font-size: 14px;\">"+Status+"</td>\n" +
                "                    </tr>\n" +
                "                   <tr style=\"border: none;padding:0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Transaction Mode</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtTID\" colspan=\"2\" style=\"font-size: 14px;\">"+TransactionMode+"</td>\n" +
                "                    </tr>\n" +
                "                </table>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"text-align: center\" id=\"txtFooter\">\n" +
                "                <font name=\"Times new Roman\"> <span class=\"newStyle1\">"+completeDateTime()+"</span> </font>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "    </table>\n" +
                "</body>\n" +
                "</html>";

        // The client is set before loadDataWithBaseURL so that its onPageFinished fires for this
        // load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Printing waits for the finished load so the adapter works on the filled-in
                // receipt rather than an empty page.
                printWebView(tempContext, view);
                BasePage.closeProgressDialog();
                // Releases the field's hold on the WebView once the print job has been handed off.
                DMRCMNBasePage.this.webView = null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load any navigation itself instead of passing
                // the URL on to another app.
                return false;
            }
        });

        // A null base URL makes the document load as about:blank; the markup is passed as a string
        // with UTF-8 encoding, so non-ASCII names in the fields keep their characters.
        webView.loadDataWithBaseURL(null, HTML, "text/HTML", "UTF-8", null);
    }


    /**
     * Produces the footer text: the firm name, an HTML line break, then day, month, year, hour,
     * minute and second joined by colons.
     */
    private String completeDateTime(){
        Calendar cal = Calendar.getInstance();
        // Setting the zone after getInstance makes the fields read below come out in India
        // Standard Time, whatever the device's own zone is.
        cal.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the third month reads as 2 and is printed as 3.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY runs 0 to 23, and no number is zero-padded, so nine minutes past 14 o'clock
        // prints as 14:9.
        int hour=cal.get(Calendar.HOUR_OF_DAY);
        int minute=cal.get(Calendar.MINUTE);
        int second=cal.get(Calendar.SECOND);
        // The <br/> works because the result is placed inside the receipt's HTML footer, putting
        // the firm name and the time on separate lines.
        return  UserSession.getFirmName()+"<br/> at "+day+":"+month+":"+year+":"+hour+":"+minute+":"+second;
    }

    /**
     * Builds a b_2 from the app title, the given message, the error background colour, the error
     * icon and white colour resources, false for g, the OK label and the error colour. It then
     * attaches an a_2 whose a() does nothing and calls n(). Every string and resource is resolved
     * through tempContext.
     */
    public void showErrorDialog(final Context tempContext, String message) {
        b_2 dialog=new b_2(tempContext);
        dialog.m(AppSettings.getAppTitle());
        dialog.k(message);
        dialog.h(R.color.dialogErrorBackgroundColor);
        dialog.j(R.drawable.ic_dialog_error,R.color.white);
        dialog.g(false);
        dialog.q(tempContext.getString(R.string.dialog_ok_button));
        dialog.p(R.color.dialogErrorBackgroundColor);
        dialog.q(tempContext.getString(R.string.dialog_ok_button));
        dialog.r(new a_2() {
            @Override
            public void a() {

            }
        });
        dialog.n();
    }

    /**
     * Same pattern as showErrorDialog, but with a d_2 and the success resources: the OK label goes
     * to s, the success and white colours to u and t, and the a_2 given to r has an empty a().
     */
    public void showSuccessDialog(final Context tempContext, String message) {
        d_2 dialog=new d_2(tempContext);
        dialog.m(AppSettings.getAppTitle());
        dialog.k(message);
        dialog.h(R.color.dialogSuccessBackgroundColor);
        dialog.j(R.drawable.ic_success,R.color.white);
        dialog.g(false);
        dialog.s(tempContext.getString(R.string.dialog_ok_button));
        dialog.u(R.color.dialogSuccessBackgroundColor);
        dialog.t(R.color.white);
        dialog.r(new a_2() {
            @Override
            public void a() {

            }
        });
        dialog.n();
    }

}
