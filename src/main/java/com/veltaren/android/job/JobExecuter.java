/*
 * Wraps one JobManager whose configured injector passes each job to the object graph, which fills
 * the job's Inject fields. addJob returns the id that the manager assigns.
 */
package com.veltaren.android.job;

import android.content.Context;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.veltaren.android.UdemyApplication;

/**
 * Runs the app's jobs, each injected from the object graph when added.
 */
public class JobExecuter {
    private final JobManager jobManager;

    public JobExecuter(Context context) {
        Configuration configuration = new Configuration.Builder(context)
                .injector(job -> UdemyApplication.getObjectGraph().inject(job))
                .build();
        jobManager = new JobManager(context, configuration);
    }

    public long addJob(Job job) {
        return jobManager.addJob(job);
    }
}
