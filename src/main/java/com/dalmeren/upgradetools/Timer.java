/*
 * Tracks elapsed wall-clock milliseconds against a timeout. start stamps the start time and clears
 * the stop time, isExpired compares the current time with start plus timeout, and stop stamps the
 * end time that getTotalTime uses.
 */
package com.dalmeren.upgradetools;

class Timer {

    private long startTime = 0;
    private long stopTime = 0;
    private long timeout = 0;

    public Timer(long timeout) {
        this.timeout = timeout;
    }

    public Timer start() {
        startTime = System.currentTimeMillis();
        stopTime = 0;
        return this;
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
    }

    /**
     * Before start is called, startTime is 0, so any timeout shorter than the current epoch time
     * reads as expired.
     */
    public boolean isExpired() {
        if (System.currentTimeMillis() > (startTime + timeout))
            return true;
        else
            return false;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public long getTotalTime() {
        return stopTime - startTime;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * True only after stop, because start resets stopTime to 0.
     */
    public boolean isWorking() {
        if (stopTime != 0)
            return true;
        else
            return false;
    }
}
