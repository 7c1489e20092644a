package com.allmodulelib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.common.UserSession;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;

import org.json.JSONException;
import org.json.JSONObject;

/** Helpers that every screen of the modules shares: messages, progress, SOAP requests. */
public class BasePage {

    private static ProgressDialog progressDialog;

    public static void showMessage(Context context, String message, int icon) {
        new AlertDialog.Builder(context)
                .setIcon(icon)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Wraps an MRREQ request as the one parameter of a SOAP 1.2 call of the given method. */
    public static String buildSoapRequest(String request, String method) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap12:Body><" + method + " xmlns=\"http://tempuri.org/\">"
                + "<sRequest>" + TextUtils.htmlEncode(request) + "</sRequest>"
                + "</" + method + "></soap12:Body></soap12:Envelope>";
    }

    /** A POST of the MRREQ request, as a SOAP call of the method, to a service below the base URL. */
    public static ANRequest.PostRequestBuilder soapPost(String service, String method, String request) {
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(AppSettings.getBaseUrl() + service);
        builder.setContentType("application/soap+xml");
        builder.addByteBody(buildSoapRequest(request, method).getBytes());
        builder.setTag(method);
        builder.setPriority(Priority.HIGH);
        return builder;
    }

    /** The MRRESP object of a reply: its JSON is cut out from the first "{" to the last "}". */
    public static JSONObject replyOf(String response) throws JSONException {
        return new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
    }

    public static void showProgressDialog(Context context) {
        closeProgressDialog();
        progressDialog = ProgressDialog.show(context, null, "Please wait...", true, false);
    }

    public static void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /** Shows the session's balance under the screen's title. */
    public static void updateBalanceDisplay(Context context) {
        ((AppCompatActivity) context).getSupportActionBar().setSubtitle("Balance : " + UserSession.getBalance());
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
