/*
 * Shows the transactions stored in the static ScanPayReport.transactionList in a RecyclerView.
 * Back first closes an open drawer; otherwise it returns to ScanPayReport, clearing activities
 * above it.
 */
package com.calmeren;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeren.handler.CrashHandler;

public class ScanpayReportStatus extends BaseActivity {

    RecyclerView reportList;

    @Override
    public void onBackPressed() {
        // drawerLayout comes from BaseActivity and may be null, hence the check before asking
        // whether the drawer is open.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }else {
            Intent mainIntent = new Intent(ScanpayReportStatus.this, ScanPayReport.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanpay_reportstatus);

        // Installs CrashHandler only if it is not already the default handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.scanpayreport) + "</font>"));

        reportList = findViewById(R.id.recyclerview);


        // The adapter gets the static list itself, so it shows whatever ScanPayReport last stored
        // there.
        ReportAdapter adapter = new ReportAdapter(ScanPayReport.transactionList, ScanpayReportStatus.this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ScanpayReportStatus.this);

        reportList.setLayoutManager(mLayoutManager);
        reportList.setItemAnimator(new DefaultItemAnimator());
        reportList.setAdapter(adapter);
    }


}
