/*
 * Plain bean pairing a satisfaction id with its title through getters and setters; both fields
 * start null, and nothing here parses or checks them.
 */
package com.ralsarex.mobile72.gx.data;

public class SatisfactionInfo {
    private String satisfactionId;
    
    private String satisfactionTitle;

    public String getSatisfactionId() {
        return satisfactionId;
    }

    public void setSatisfactionId(String satisfactionId) {
        this.satisfactionId = satisfactionId;
    }

    public String getSatisfactionTitle() {
        return satisfactionTitle;
    }

    public void setSatisfactionTitle(String satisfactionTitle) {
        this.satisfactionTitle = satisfactionTitle;
    }
}
