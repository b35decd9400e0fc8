/*
 * Shows the stored courses marked as mine, in sort_order, as a plain list of titles. It listens on
 * the event bus only while started. It reloads from CourseModel on start and whenever a my-courses
 * update or zero-state event arrives.
 */
package com.veltaren.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * Lists my courses in their sort order, refreshed when a sync reports.
 */
public class MainActivity extends Activity {

    @Inject
    CourseModel courseModel;
    @Inject
    EventBus eventBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UdemyApplication.getObjectGraph().inject(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        eventBus.register(this);
        // Reloading on every start picks up changes whose events arrived while the activity was
        // stopped and unregistered.
        refresh();
    }

    @Override
    protected void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    public void onEventMainThread(MyCoursesUpdatedEvent event) {
        refresh();
    }

    public void onEventMainThread(MyCoursesZeroStateEvent event) {
        refresh();
    }

    /**
     * Builds a new adapter from a fresh query each time; each row shows Course.toString, which is
     * the title.
     */
    private void refresh() {
        ((ListView) findViewById(R.id.courses)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                courseModel.getMyCourses()));
    }
}
