package com.altavan.sportdv.bean.device;

/**
 * Bundles a WorkMode with a working flag and a time int. Until the setters run, getWorkMode
 * returns null, isWorking false and getTime 0.
 */
public class WorkModeStatus {
    private WorkMode workMode;
    private boolean isWorking;
    private int time;


    public int getTime() {
        return this.time;
    }

    public WorkMode getWorkMode() {
        return this.workMode;
    }

    public boolean isWorking() {
        return this.isWorking;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setWorkMode(WorkMode workMode) {
        this.workMode = workMode;
    }

    public void setWorking(boolean isWorking) {
        this.isWorking = isWorking;
    }
}
