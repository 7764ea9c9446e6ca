/*
 * Describes when a job fires. The five-argument constructor sets start, interval, count and end,
 * while the next fire time, last change, frequency type and job name are set later through their
 * setters. NowTrigger builds on the same constructor with the current time as its start.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * When a job runs: from a start time, repeated at an interval a number of times, until an end time.
 */
public class Trigger implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Date startTime;
    /**
     * No unit or range is checked here; NowTrigger passes 0.
     */
    private long repeatInterval;
    /**
     * Stored as given; for example NowTrigger("run", 3, end) yields a start at the moment of
     * construction, interval 0 and count 3.
     */
    private int repeatCount;
    private Date endTime;

    /**
     * Neither constructor sets these four, so they stay null until their setters run.
     */
    private Date lastModifyDate;
    private Date nextFireTime;
    private String frequencyType;
    private String jobName;

    /**
     * Leaves every field null or zero, to be filled through the setters.
     */
    public Trigger() {
    }

    public Trigger(String name, Date startTime, long repeatInterval, int repeatCount, Date endTime) {
        this.name = name;
        this.startTime = startTime;
        this.repeatInterval = repeatInterval;
        this.repeatCount = repeatCount;
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the Date object itself, and Date is mutable, so changing it changes this trigger.
     */
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }


    public Date getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(Date lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }

    public Date getNextFireTime() {
        return nextFireTime;
    }

    public void setNextFireTime(Date nextFireTime) {
        this.nextFireTime = nextFireTime;
    }

    public String getFrequencyType() {
        return frequencyType;
    }

    public void setFrequencyType(String frequencyType) {
        this.frequencyType = frequencyType;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }
}
