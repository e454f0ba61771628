/*
 * Serves both directions: privacyStatus and selfDeclaredMadeForKids have only setters and are
 * written for requests, while lifeCycleStatus has only a getter and is read from responses.
 */
package com.altavan.thirdplatform.google.bean;

/**
 * Privacy and life-cycle status of a broadcast.
 */
public class StatusBean {
    private String privacyStatus;
    private Boolean selfDeclaredMadeForKids;
    private String lifeCycleStatus;

    public void setPrivacyStatus(String privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public void setSelfDeclaredMadeForKids(Boolean selfDeclaredMadeForKids) {
        this.selfDeclaredMadeForKids = selfDeclaredMadeForKids;
    }

    public String getLifeCycleStatus() {
        return lifeCycleStatus;
    }
}
