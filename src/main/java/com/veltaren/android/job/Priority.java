/*
 * Maps each priority to the int that the job Params take.
 */
package com.veltaren.android.job;

public enum Priority {
    USER_FACING(10), SYNC(1);

    // The job queue runs higher values first.
    final int value;

    Priority(int value) {
        this.value = value;
    }
}
