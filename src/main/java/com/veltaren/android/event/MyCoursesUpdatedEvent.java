/*
 * Outcome of a my-courses sync; MainActivity reloads its list on this event without reading any
 * field.
 */
package com.veltaren.android.event;

public class MyCoursesUpdatedEvent {
    public final boolean isSuccess;
    // More pages are still loading.
    public final boolean backgroundRefresh;
    public final int count;

    public MyCoursesUpdatedEvent(boolean isSuccess, boolean backgroundRefresh, int count) {
        this.isSuccess = isSuccess;
        this.backgroundRefresh = backgroundRefresh;
        this.count = count;
    }
}
