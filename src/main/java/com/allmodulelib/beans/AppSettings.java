package com.allmodulelib.beans;

/**
 * Settings shared by the modules: the back end's base URL (each request appends the service,
 * e.g. "OtherService.asmx"), the title of the modules' dialogs and the text of the OTP dialog.
 */
public class AppSettings {

    private static String baseUrl = "https://service.example/mRechargeWSA/";

    public static String getBaseUrl() { return baseUrl; }
    public static void setBaseUrl(String value) { baseUrl = value; }
    public static String getAppTitle() { return "Money Transfer"; }
    public static String getOtpDialogText() { return "Enter the OTP sent to the customer's mobile number"; }
}
