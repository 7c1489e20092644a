/*
 * Holds one recipient entry from the sender-verify reply; the send screen lists these in its
 * spinner and uses the chosen one for the transfer request and the receipt.
 */
package com.solritra.dmrcmnmoneytransfer;

/** A recipient of the verified sender: the bank account that a transfer goes to. */
class Recipient {
    /**
     * Package-visible, so transferFields reads it directly as the RID of a request.
     */
    final String recipientId;
    private final String recipientName, bankName, accountNo, mobileNo;

    Recipient(String recipientId, String recipientName, String bankName, String accountNo, String mobileNo) {
        this.recipientId = recipientId;
        this.recipientName = recipientName;
        this.bankName = bankName;
        this.accountNo = accountNo;
        this.mobileNo = mobileNo;
    }

    String getRecipientName() { return recipientName; }
    String getBankName() { return bankName; }
    String getAccountNo() { return accountNo; }
    String getMobileNo() { return mobileNo; }

    @Override
    public String toString() { return recipientName + " - " + bankName + " - " + accountNo; }
}
