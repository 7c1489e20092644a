/*
 * Opens three screens from its buttons, installs the crash handler once for the process, and
 * refreshes the balance under the title each time this screen returns to the front.
 */
package com.calmeren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allmodulelib.BasePage;
import com.calmeren.handler.CrashHandler;
import com.solritra.dmrcmnmoneytransfer.DMRCMNBMTSend;

/** The retailer's home screen: the way into Scan & Pay, its report and Money Transfer. */
public class HomePage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        // Installed only when the default is not already a CrashHandler, because each new one
        // wraps the previous default and a chain of them would restart the home screen once per
        // link.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        open(R.id.btn_scanpay, ScanQRBarcodeActivity.class);
        open(R.id.btn_scanpay_report, ScanPayReport.class);
        open(R.id.btn_money_transfer, DMRCMNBMTSend.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume, not onCreate, so a balance changed by a transfer shows on return.
        BasePage.updateBalanceDisplay(this);
    }

    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomePage.this, screen));
            }
        });
    }
}
