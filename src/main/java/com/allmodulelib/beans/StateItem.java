package com.allmodulelib.beans;

/** A state of the sender's address: the code sent to the back end and the name shown. */
public class StateItem {

    private final String stateCode;
    private final String stateName;

    public StateItem(String stateCode, String stateName) {
        this.stateCode = stateCode;
        this.stateName = stateName;
    }

    public String getStateCode() { return stateCode; }

    @Override
    public String toString() { return stateName; }
}
