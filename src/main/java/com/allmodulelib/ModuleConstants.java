package com.allmodulelib;

public class ModuleConstants {
    /** The money-transfer provider: "2" confirms a transfer with an OTP instead of a yes/no dialog. */
    public static String serviceProviderType = "1";
}
