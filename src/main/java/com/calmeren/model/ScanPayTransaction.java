/*
 * Holds one report row as twelve strings, each filled from the reply key of the same letters in
 * upper case, such as tid from TID. Only tid, td, bn, upi, amt and st have getters, and those are
 * what the report rows read.
 */
package com.calmeren.model;

/** One UPI transaction of the JJTRP report. */
public class ScanPayTransaction {

    /**
     * There are no defaults, so a getter returns null until its setter runs.
     */
    private String tid, td, bn, upi, utr, amt, fee, st, stc, rem, rtdp, rtdr;

    public String getTid() { return tid; }
    public void setTid(String tid) { this.tid = tid; }
    public String getTd() { return td; }
    public void setTd(String td) { this.td = td; }
    public String getBn() { return bn; }
    public void setBn(String bn) { this.bn = bn; }
    public String getUpi() { return upi; }
    public void setUpi(String upi) { this.upi = upi; }
    public void setUtr(String utr) { this.utr = utr; }
    public String getAmt() { return amt; }
    public void setAmt(String amt) { this.amt = amt; }
    public void setFee(String fee) { this.fee = fee; }
    public String getSt() { return st; }
    public void setSt(String st) { this.st = st; }
    public void setStc(String stc) { this.stc = stc; }
    public void setRem(String rem) { this.rem = rem; }
    public void setRtdp(String rtdp) { this.rtdp = rtdp; }
    public void setRtdr(String rtdr) { this.rtdr = rtdr; }
}
