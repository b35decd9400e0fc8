/*
 * onRun simply delegates to onSafeRun, and runSyncDbBlock runs a block while holding DB_LOCK. The
 * lock is static, so blocks from all instances and all subclasses wait for each other, not only
 * blocks within one job.
 */
package com.veltaren.android.job;

/**
 * A job whose work runs in onSafeRun and whose database writes run one at a time.
 */
public abstract class LifecycleBoundJob extends UdemyBaseJob {

    private static final Object DB_LOCK = new Object();

    public LifecycleBoundJob(boolean requiresNetwork, String groupId, Priority priority) {
        super(requiresNetwork, groupId, priority, 0);
    }

    public LifecycleBoundJob(boolean requiresNetwork, String groupId, Priority priority, int delayInSec) {
        super(requiresNetwork, groupId, priority, delayInSec);
    }

    @Override
    public void onRun() {
        onSafeRun();
    }

    protected abstract void onSafeRun();

    protected void runSyncDbBlock(Runnable block) {
        synchronized (DB_LOCK) {
            block.run();
        }
    }
}
