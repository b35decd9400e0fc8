/*
 * Base for the app's jobs: builds the job Params from the priority, the network need, an optional
 * group and a delay, and recognises the server's 405 reply.
 */
package com.veltaren.android.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import retrofit.RetrofitError;

public abstract class UdemyBaseJob extends Job {

    public UdemyBaseJob(boolean requiresNetwork, Priority priority) {
        this(requiresNetwork, null, priority, 0);
    }

    public UdemyBaseJob(boolean requiresNetwork, Priority priority, int delayInSec) {
        this(requiresNetwork, null, priority, delayInSec);
    }

    protected UdemyBaseJob(boolean requiresNetwork, String groupId, Priority priority, int delayInSec) {
        // The 1000L makes the product a long, so a large seconds value cannot overflow int; a
        // delay of 90 seconds gives 90000 ms.
        super(new Params(priority.value).setRequiresNetwork(requiresNetwork).setGroupId(groupId).setDelayMs(delayInSec * 1000L));
    }

    /**
     * True for the server's 405 answer to a user who is not authorised.
     */
    protected boolean isNotAuth405Exception(Throwable t) {
        // A RetrofitError without a response, such as a network failure, gives false.
        return t instanceof RetrofitError && ((RetrofitError) t).getResponse() != null
                && ((RetrofitError) t).getResponse().getStatus() == 405;
    }
}
