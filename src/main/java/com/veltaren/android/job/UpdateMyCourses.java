/*
 * Syncs the signed-in user's active and archived courses from the API into the local course store
 * and reports progress on the event bus. onSafeRun fetches the first page of each list and sets
 * sort orders so that archived courses follow active ones. If those first pages hold everything,
 * it replaces the stored list in one call. Otherwise it clears the store, inserts the first pages
 * and hands later pages to CoursePageLoader tasks on a 4-thread pool; these append to the shared
 * courses list under its lock. After a successful write, OfflineCourseSyncer queues a GetCourse
 * job for each stored offline-ready course id.
 */
package com.veltaren.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.client.UdemyAPI20;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.MyCoursesRequest20;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;
import com.veltaren.android.helper.L;
import com.veltaren.android.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class UpdateMyCourses extends LifecycleBoundJob {

    /**
     * Key prefix passed to Utils.isJobTimeoutReached, which gates how often a sync actually runs.
     */
    public static final transient String KEY_PREFIX = "timeout_mycourses";

    private transient boolean forceRefresh = false;
    @Inject
    public transient CourseModel courseModel;
    /**
     * Shared with CoursePageLoader tasks on pool threads, which synchronize on this list.
     * onSafeRun seeds it before any task is submitted.
     */
    private transient List<Course> courses = new ArrayList<>();
    /**
     * Active total capped at 300. It is set before the pool starts and read by loaders to offset
     * archived sort orders.
     */
    private transient int activeListSize;
    @Inject
    transient UdemyApplication application;

    @Inject
    transient EventBus eventBus;

    @Inject
    transient UdemyAPI20.UdemyAPI20Client apiClient20;

    @Inject
    transient UdemyAPI.UdemyAPIClient apiClient;

    @Inject
    transient JobExecuter jobExecuter;

    private final Priority priority;

    public UpdateMyCourses(final boolean syncRequest) {
        // A sync request gets SYNC priority; otherwise the job runs as USER_FACING.
        super(syncRequest, "c", syncRequest ? Priority.SYNC : Priority.USER_FACING);
        this.priority = syncRequest ? Priority.SYNC : Priority.USER_FACING;
    }

    public UpdateMyCourses(final boolean syncRequest, final int delayInSec) {
        super(syncRequest, "c", syncRequest ? Priority.SYNC : Priority.USER_FACING, delayInSec);
        this.priority = syncRequest ? Priority.SYNC : Priority.USER_FACING;
    }

    public UpdateMyCourses() {
        this(false);
    }

    /**
     * forceRefresh skips the timeout check, but not the bearer token check.
     */
    public UpdateMyCourses(boolean forceRefresh, boolean syncRequest) {
        this(syncRequest);
        this.forceRefresh = forceRefresh;
    }

    public UpdateMyCourses(int delayInSec) {
        this(false, delayInSec);
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onSafeRun() {
        boolean backgroundRefresh = false;
        int result = -1;
        try {

            long startNs = System.nanoTime();

            //no token, or timeout not reached and no forced refresh: nothing to do
            if (StringUtils.isBlank(UdemyAPIConstants.bearerToken) || !Utils.isJobTimeoutReached(KEY_PREFIX, 1) && !forceRefresh) {
                return;
            }

            // Both first pages are fetched before anything is stored. An error in either one ends
            // the run in the catch below.
            final MyCoursesRequest20 firstResultsPage = apiClient20.getMyCourses(1, 50);
            final MyCoursesRequest20 archivedResultsPage = apiClient20.getMyArchivedCourses(1, 50);

            // The caps match loopMyCourses: 300 active is six pages of 50, and 100 archived is two
            // pages.
            if (firstResultsPage.getCount() > 300) {
                activeListSize = 300;
            } else {
                activeListSize = firstResultsPage.getCount();
            }
            int pastListSize;
            if (archivedResultsPage.getCount() > 100) {
                pastListSize = 100;
            } else {
                pastListSize = archivedResultsPage.getCount();
            }
            int totalSize = activeListSize + pastListSize;

            L.d("totalSize: " + totalSize);

            final List<Course> mycourses = firstResultsPage.getResults();
            // Appends to the list object returned with the active page, so mycourses holds active
            // results first, then archived.
            mycourses.addAll(archivedResultsPage.getResults());

            int counter = 0;
            // Counts only the active results on the first page (at most 50). Indexes from
            // activeCount onward are archived entries.
            int activeCount = mycourses.size() - archivedResultsPage.getResults().size();

            // Archived courses follow every active course. With 120 active and 10 archived,
            // the first active page gets 0–49 and archived get 120–129.
            for (Course course : mycourses) {
                course.setSortOrder(counter < activeCount ? counter : activeListSize + counter - activeCount);
                counter += 1;
            }

            // Reports only the first-page count; with 120 active and 10 archived this is 50 + 10 =
            // 60.
            result = mycourses.size();

            // Posts the zero-state event only when both totals are zero. The stored courses are
            // left untouched and no updated event is posted.
            if (activeListSize == 0 && pastListSize == 0) {
                eventBus.post(new MyCoursesZeroStateEvent());

            }
            else {

                long endNs = System.nanoTime();
                double ms = (endNs - startNs) / 1000000d;
                L.d("PERF api call took %.4f ms", ms);
                startNs = endNs;

                // A total above the first-page count means more pages exist. With 120 active and
                // 10 archived, 130 > 60, so the paged path runs.
                if (totalSize > mycourses.size()) {
                    // The store is cleared and the first pages are upserted, so pages loaded later
                    // can be added with upsertCourses.
                    runSyncDbBlock(() -> {
                        courseModel.clearMyCourses();
                        courseModel.upsertCourses(mycourses);
                    });

                    courses.addAll(mycourses);
                    backgroundRefresh = true;
                    // Returns without waiting, so the updated event below is posted before later
                    // pages arrive. Each loader then posts its own event.
                    loopMyCourses(activeListSize, pastListSize, totalSize);
                } else {
                    runSyncDbBlock(() -> {
                        courseModel.replaceMyCourses(mycourses);
                    });
                }

                endNs = System.nanoTime();
                ms = (endNs - startNs) / 1000000d;
                L.d("PERF writing to disk took %.4f ms", ms);

                // backgroundRefresh is true only on the paged path.
                eventBus.post(new MyCoursesUpdatedEvent(true, backgroundRefresh, result));

                //Re-fetch the courses that were marked as offline ready.
                Thread offlineCourseSynchroniserThread = new Thread(new OfflineCourseSyncer());
                // Runs on its own thread, not joined, and may overlap with the page loaders.
                offlineCourseSynchroniserThread.start();
            }
        } catch (Throwable t) {
            L.e(t);
            // The failure event is skipped for throwables that isNotAuth405Exception matches, the
            // same test that blocks a retry.
            if (!isNotAuth405Exception(t)) {
                eventBus.post(new MyCoursesUpdatedEvent(false, backgroundRefresh, result));
            }
        }
    }

    /**
     * Submits active pages 2–6 and archived page 2 only, each while its 50-step index is below the
     * list size. For example, 120 active queues pages 2 and 3. Uses a pool of 4 threads, shut down
     * once its pages load, and returns without waiting.
     */
    public void loopMyCourses(long activeListSize, long pastListSize, int totalSize) {

        ExecutorService threadPoolExecutor = Executors.newFixedThreadPool(4);

        int counter_active = 2;

        for (int i = 50; i < activeListSize && counter_active <= 6; i += 50) {
            threadPoolExecutor.submit(new CoursePageLoader(counter_active, false, totalSize));
            counter_active += 1;
        }

        int counter_past = 2;

        for (int i = 50; i < pastListSize && counter_past <= 2; i += 50) {
            threadPoolExecutor.submit(new CoursePageLoader(counter_past, true, totalSize));
            counter_past += 1;
        }
        // shutdown() returns immediately. Tasks already submitted still run, and no new ones are
        // accepted.
        threadPoolExecutor.shutdown();
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable t) {
        return !isNotAuth405Exception(t);
    }

    /**
     * Loads one page of 50, numbers its courses and adds them to the shared list and the store.
     */
    public class CoursePageLoader implements Runnable {
        int pageNumber;
        boolean archived = false;
        int totalSize = 0;

        private CoursePageLoader(int pageNumber, boolean archived, int totalSize) {
            this.pageNumber = pageNumber;
            this.archived = archived;
            this.totalSize = totalSize;
        }

        @Override
        public void run() {
            try {
                List<Course> loadedCourses;
                if (archived) {
                    loadedCourses = apiClient20.getMyArchivedCourses(pageNumber, 50).getResults();
                } else {
                    loadedCourses = apiClient20.getMyCourses(pageNumber, 50).getResults();
                }
                // Sort order follows page position, so page 3 starts at 100; archived pages follow the active courses.
                int offset = (archived ? activeListSize : 0) + (pageNumber - 1) * 50;
                for (Course course : loadedCourses) {
                    course.setSortOrder(offset);
                    offset++;
                }
                if (loadedCourses != null) {
                    // The lock on courses serializes the append, the upsert and the event across
                    // loaders, so posted counts only rise. With 120 active and 10 archived they go
                    // 110, then 130, whichever page finishes first.
                    synchronized (courses) {
                        courses.addAll(loadedCourses);
                        runSyncDbBlock(() -> {
                            courseModel.upsertCourses(loadedCourses);
                        });

                        eventBus.post(new MyCoursesUpdatedEvent(true, false, courses.size()));
                    }
                }
            } catch (Throwable t) {
                L.e(t);
            }
        }
    }

    /**
     * Takes the stored set of offline-ready course ids and turns each id into a queued GetCourse
     * job.
     */
    class OfflineCourseSyncer implements Runnable {
        private OfflineCourseSyncer() {
        }

        @Override
        public void run() {
            SharedPreferences sharedPreferences = application.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            try {
                if (sharedPreferences.contains("com.veltaren.android.sa.beginnersguitar.offline_ready")) {
                    Set<String> offlineReadyCourses = sharedPreferences.getStringSet("com.veltaren.android.sa.beginnersguitar.offline_ready", null);
                    if (offlineReadyCourses != null && offlineReadyCourses.size() > 0) {
                        Iterator<String> courseUiIds = offlineReadyCourses.iterator();
                        while (courseUiIds.hasNext()) {
                            String courseUiId = courseUiIds.next();
                            // Long.valueOf throws on a non-numeric id, which lands in the catch
                            // below.
                            GetCourse courseJob = new GetCourse(Long.valueOf(courseUiId));
                            jobExecuter.addJob(courseJob);
                            // Each id is removed from the set once its job is queued.
                            courseUiIds.remove();
                        }
                        if (offlineReadyCourses.size() > 0) {
                            sharedPreferences.edit()
                                             .putStringSet("com.veltaren.android.sa.beginnersguitar.offline_ready", offlineReadyCourses)
                                             .commit();
                        } else {
                            sharedPreferences.edit()
                                             .remove("com.veltaren.android.sa.beginnersguitar.offline_ready")
                                             .commit();
                        }
                    } else {
                        sharedPreferences.edit()
                                         .remove("com.veltaren.android.sa.beginnersguitar.offline_ready")
                                         .commit();
                    }
                }
            } catch (Throwable t) {
                L.e(t);
                // Any error removes the whole key, including ids that were not yet queued.
                sharedPreferences.edit()
                                 .remove("com.veltaren.android.sa.beginnersguitar.offline_ready")
                                 .commit();
            }
        }
    }
}
