/*
 * Calls the screen's doTransfer with the stored amount and mode when the transfer confirmation is
 * accepted, passing empty strings and 0 for the remaining arguments.
 */
package com.solritra.dmrcmnmoneytransfer;

import c.c.a.a.j.a_2;

class TransferYesListener implements a_2{
    final TransferCallback transferCallback;
    TransferYesListener(TransferCallback transferCallback){
        this.transferCallback=transferCallback;
    }

    @Override
    public void a() {
        this.transferCallback.send.doTransfer(this.transferCallback.amount,this.transferCallback.mode,"", 0, "");
    }
}
