package com.calmeren;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.allmodulelib.common.UserSession;

/** The base of the Scan & Pay screens: the navigation drawer, if a screen has one, and the SMS pin check. */
public class BaseActivity extends AppCompatActivity {

    protected DrawerLayout drawerLayout;
    protected String pinErrorMessage = "";

    /** True when the pin is the session's SMS password; otherwise pinErrorMessage says why. */
    public boolean checkSmsPin(Context context, String pin) {
        if (pin.equals(UserSession.getSmsPassword())) {
            return true;
        }
        pinErrorMessage = context.getString(R.string.invalid_pin);
        return false;
    }
}
