// Stand-in for com.thortech.xl.schedule.jms.taskoffline.XLAsyncTask, from the legacy operations API (no registry serves it).
package com.thortech.xl.schedule.jms.taskoffline;

import oracle.iam.platform.async.AsyncTask;

/** A legacy task run offline through the platform's asynchronous service. */
public abstract class XLAsyncTask extends AsyncTask {

    private static final long serialVersionUID = 1L;

    private final String name;

    protected XLAsyncTask(String name) {
        this.name = name;
    }

    /** The kind of task, which groups the tasks that run one after another. */
    public abstract String getCategory();

    /** The id of this task instance. */
    public abstract String getInstanceID();
}
