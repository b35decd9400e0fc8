/*
 * Tests the background jobs run by the application's JobExecuter: the fraud check, visit setup and
 * the my-courses sync. Jobs run off the test thread, so each test waits for their effects. These
 * show up in preferences, in the local course store, in the server's request log, or as
 * MyCoursesUpdatedEvent and MyCoursesZeroStateEvent received through the default EventBus. The
 * event list is synchronized and zeroState is volatile because posting threads write them while
 * the test thread reads them. The server is reloaded before every test, which resets the state
 * earlier tests changed.
 */
package com.veltaren.android.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.TestSupport;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Prefix shared by the app's preference keys checked here.
     */
    private static final String PREFIX = "com.veltaren.android.sa.beginnersguitar.";
    private static final String DATA = "stubs/api-data.json";

    private final List<MyCoursesUpdatedEvent> updatedEvents = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean zeroState;
    private UdemyApplication application;
    private SharedPreferences preferences;
    private JobExecuter jobExecuter;

    @BeforeClass
    public static void startServer() throws Exception {
        // Up before the application starts, so the visit it asks for at start succeeds.
        TestSupport.startServer(DATA);
    }

    @Before
    public void setUp() throws Exception {
        // Reloading before each test undoes enrollments and other server state changed by earlier
        // tests, and clears the request log that requestCount counts.
        TestSupport.startServer(DATA);
        application = UdemyApplication.getInstance();
        preferences = application.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Jobs go through the executer kept in the application's object graph, not through one
        // built by the test.
        jobExecuter = UdemyApplication.getObjectGraph().get(JobExecuter.class);
        UdemyAPIConstants.bearerToken = "token-ana";
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(MyCoursesUpdatedEvent event) {
        updatedEvents.add(event);
    }

    public void onEvent(MyCoursesZeroStateEvent event) {
        zeroState = true;
    }

    private static long requestCount(String text) {
        // Copies the log before streaming, because server threads may add to it while it is read.
        return new ArrayList<>(ApiServer.requests).stream().filter(r -> r.contains(text)).count();
    }

    @Test
    public void fraudCheckStoresWhetherTheUserMayBuy() throws Exception {
        String canBuy = PREFIX + "can_buy_courses";
        // The server's fraud route returns the user only when that user is flagged and answers 404
        // otherwise; user 2 is expected to be flagged, so false is stored, while for user 1 the
        // 404 leads to true.
        jobExecuter.addJob(new GetFraudUserJob(2L));
        TestSupport.await(() -> preferences.contains(canBuy));
        assertFalse(preferences.getBoolean(canBuy, true));

        jobExecuter.addJob(new GetFraudUserJob(1L));
        // The key already exists from the first job, so this waits for its value to turn true.
        TestSupport.await(() -> preferences.getBoolean(canBuy, false));
    }

    @Test
    public void visitIsStoredWithItsUtmValuesAndSentWithTheNextRequest() throws Exception {
        String visit = PREFIX + "visit";
        // The application asks for a visit when it starts; waiting for that one keeps it from
        // overlapping the job below.
        TestSupport.await(() -> preferences.contains(visit));
        // A UTM value stored before the job is expected to be sent exactly once with the visit
        // request and then removed.
        application.addToSharedPref("utm_source", "newsletter");

        SetupVisitJob job = new SetupVisitJob();
        jobExecuter.addJob(job);
        // The stored visit is expected to be gone as soon as addJob returns, so the next wait can
        // only be satisfied by the new visit.
        assertNull(application.getStringFromSharedPref(visit));
        TestSupport.await(() -> preferences.contains(visit));

        assertNotNull(application.getStringFromSharedPref(PREFIX + "visitor"));
        // The server sends the data file's top-level country as the visit's country id, and the
        // job stores it.
        assertEquals("DE", application.getStringFromSharedPref(PREFIX + "country"));
        assertNull(application.getStringFromSharedPref("utm_source"));
        assertEquals(1, requestCount("utm_source=newsletter"));

        // Any later API call is expected to carry the stored visit hash in its X-Visit header,
        // which the server writes at the end of each log line.
        job.apiClient.getMe();
        List<String> requests = new ArrayList<>(ApiServer.requests);
        assertTrue(requests.get(requests.size() - 1).endsWith("visit=" + application.getStringFromSharedPref(visit)));
    }

    @Test
    public void syncWithoutTokenFetchesNothing() throws Exception {
        // Without a token, even a forced sync is expected to request nothing and store nothing.
        UdemyAPIConstants.bearerToken = null;
        jobExecuter.addJob(new UpdateMyCourses(true, false));
        // A fixed sleep, not await, because the test checks that nothing happens.
        Thread.sleep(1000);
        assertEquals(0, requestCount("/subscribed-courses"));
        assertFalse(preferences.contains(UpdateMyCourses.KEY_PREFIX));
    }

    @Test
    public void syncWithNoCoursesPostsZeroStateOnly() throws Exception {
        // token-ben is expected to have no courses, so only the zero-state event is posted.
        UdemyAPIConstants.bearerToken = "token-ben";
        jobExecuter.addJob(new UpdateMyCourses());
        TestSupport.await(() -> zeroState);
        assertTrue(updatedEvents.isEmpty());
    }

    @Test
    public void syncReplacesMyCoursesRefetchesOfflineOnesAndWaitsForTimeout() throws Exception {
        String offlineReady = PREFIX + "offline_ready";
        UpdateMyCourses job = new UpdateMyCourses();
        UdemyApplication.getObjectGraph().inject(job);
        CourseModel courseModel = job.courseModel;
        // Course 104 starts as a stored my-course with an old title and is marked offline-ready.
        // The sync is expected to fetch its current title from the server and clear that mark.
        courseModel.saveMyCourse(new Course(104L, "Old title", null, null, true, 0));
        preferences.edit().putStringSet(offlineReady, new HashSet<>(Set.of("104"))).commit();

        jobExecuter.addJob(job);
        TestSupport.await(() -> !preferences.contains(offlineReady) && "Fingerstyle".equals(courseModel.load(104).getTitle()));
        // My courses are replaced by the user's active courses in server order, so 104 drops out
        // of the list; the third course gets sort order 2 from its position.
        assertEquals("[Guitar basics, Chords and strumming, Reading tabs]", courseModel.getMyCourses().toString());
        assertEquals(2, courseModel.getMyCourses().get(2).getSortOrder());
        assertEquals(3, updatedEvents.get(0).count);

        // Inside the timeout only a forced sync fetches again.
        jobExecuter.addJob(new UpdateMyCourses());
        // Of these two, only the forced sync is expected to fetch and post. The events therefore
        // reach two, and the request count stays at one per fetching sync.
        jobExecuter.addJob(new UpdateMyCourses(true, false));
        TestSupport.await(() -> updatedEvents.size() == 2);
        assertEquals(2, requestCount("/subscribed-courses"));
    }

    @Test
    public void syncLoadsFurtherPagesInTheBackground() throws Exception {
        // 180 courses that carry only an id.
        String courses = IntStream.rangeClosed(1, 180).mapToObj(id -> "{\"id\":" + id + "}").collect(Collectors.joining(","));
        File data = File.createTempFile("api-data", ".json");
        // token-ana gets 120 active and 60 archived courses, enough that the sync has to load
        // further pages.
        Files.writeString(data.toPath(), "{\"users\":[{\"id\":1,\"token\":\"token-ana\",\"courses\":[" + ids(1, 120) + "],\"archived\":["
                + ids(121, 180) + "]}],\"courses\":[" + courses + "]}");
        TestSupport.startServer(data.getPath());
        UpdateMyCourses job = new UpdateMyCourses();

        jobExecuter.addJob(job);
        // Four update events are expected in all for this data.
        TestSupport.await(() -> updatedEvents.size() == 4);

        // The pages arrive in either order; the last count is the whole list, archived courses after the active ones.
        assertTrue(updatedEvents.stream().anyMatch(e -> e.count == 100 && e.backgroundRefresh));
        assertTrue(updatedEvents.stream().anyMatch(e -> e.count == 180 && !e.backgroundRefresh));
        // Active ids 1 to 120 first, then archived 121 to 180.
        assertEquals(ids(1, 180), job.courseModel.getMyCourses().stream().map(c -> c.getId().toString()).collect(Collectors.joining(",")));
        // The page loaders' threads end.
        TestSupport.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("pool-")));
    }

    private static String ids(int from, int to) {
        // Ids from and to, both included, joined with commas, the form used in the data file and
        // in the stored-order check.
        return IntStream.rangeClosed(from, to).mapToObj(String::valueOf).collect(Collectors.joining(","));
    }
}
