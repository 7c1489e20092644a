package com.allmodulelib.common;

/**
 * The signed-in retailer's session: filled at sign-in, read by every request, and updated with the
 * balance after a payment and with the position from the location updates.
 */
public class UserSession {

    private static String mobileNo = "";
    private static String smsPassword = "";
    private static String firmName = "";
    private static String balance = "";
    private static String latitude = "";
    private static String longitude = "";
    private static String accuracy = "";

    public static String getMobileNo() { return mobileNo; }
    public static void setMobileNo(String value) { mobileNo = value; }
    public static String getSmsPassword() { return smsPassword; }
    public static void setSmsPassword(String value) { smsPassword = value; }
    public static String getFirmName() { return firmName; }
    public static void setFirmName(String value) { firmName = value; }
    public static String getBalance() { return balance; }
    public static void setBalance(String value) { balance = value; }
    public static String getLatitude() { return latitude; }
    public static void setLatitude(String value) { latitude = value; }
    public static String getLongitude() { return longitude; }
    public static void setLongitude(String value) { longitude = value; }
    public static String getAccuracy() { return accuracy; }
    public static void setAccuracy(String value) { accuracy = value; }
}
