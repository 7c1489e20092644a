/*
 * Runs when the enrollment success dialog is confirmed: it shows the progress dialog, puts the
 * enrolled number into mobileView and starts verifyCustomer for that number on the sending screen.
 */
package com.solritra.dmrcmnmoneytransfer;

import c.c.a.a.j.a_2;

class EnrollDialogOkListener implements a_2 {
    final EnrollCallback enrollCallback;

    EnrollDialogOkListener(EnrollCallback enrollCallback) {
        this.enrollCallback = enrollCallback;
    }

    @Override
    public void a() {
        com.allmodulelib.BasePage.showProgressDialog(this.enrollCallback.clickListener.send);
        this.enrollCallback.clickListener.send.mobileView.setText(this.enrollCallback.mobileNo);
        this.enrollCallback.clickListener.send.verifyCustomer(this.enrollCallback.mobileNo);
    }
}
