/*
 * Network-requiring sync job that fetches one course by id with the blocking client and upserts it
 * over any stored row.
 */
package com.veltaren.android.job;

import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.CourseModel;

import java.util.List;

import javax.inject.Inject;

/**
 * Fetches one course and stores it.
 */
public class GetCourse extends UdemyBaseJob {

    @Inject
    transient UdemyAPI.UdemyAPIClient apiClient;
    @Inject
    transient CourseModel courseModel;

    private final long courseId;

    public GetCourse(long courseId) {
        super(true, Priority.SYNC);
        this.courseId = courseId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        courseModel.upsertCourses(List.of(apiClient.getCourse(courseId)));
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable t) {
        return !isNotAuth405Exception(t);
    }
}
