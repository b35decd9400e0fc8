/*
 * Tests the analytics helpers, device registration and paid enrollment against the local API
 * server. Analytics events are read back from the Robolectric log under the tag Apsalar.
 * Enrollment outcomes arrive as CourseEnrollCompleteEvent through the default EventBus: the test
 * registers itself there in setUp and must unregister in tearDown, so no later test's bus still
 * holds this instance. Every test begins with a reloaded server and the bearer token token-ana.
 */
package com.veltaren.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.veltaren.android.TestSupport;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.model.User;
import com.veltaren.android.event.CourseEnrollCompleteEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import billing.BillingService;
import unnamed.DeviceRegistration;

@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {
    private static final String DEVICE_TOKEN = "com.veltaren.android.sa.beginnersguitar.device_token";

    private final List<CourseEnrollCompleteEvent> events = new ArrayList<>();
    /**
     * A user that carries only id 7, built from JSON.
     */
    private final User user = new Gson().fromJson("{\"id\":7}", User.class);
    private UdemyApplication application;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer("stubs/api-data.json");
        application = UdemyApplication.getInstance();
        UdemyAPIConstants.bearerToken = "token-ana";
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The default EventBus delivers events to public methods named onEvent by their parameter
     * type, so the name and visibility must stay.
     */
    public void onEvent(CourseEnrollCompleteEvent event) {
        events.add(event);
    }

    private static String apsalarEvents() {
        // Joins every message logged under the tag into one string; each message is the event
        // name, a space and the JSON data, so an empty result means no event was sent.
        return ShadowLog.getLogsForTag("Apsalar").stream().map(log -> log.msg).reduce("", String::concat);
    }

    @Test
    public void deviceParametersCarryTheUserIdAndTheStoredDeviceToken() throws Exception {
        // Without a user id, user_id is expected to be an empty string, and deviceToken is left
        // out while none is stored.
        JSONObject anonymous = AnalyticsHelper.getDeviceParameters(null);
        assertEquals("", anonymous.getString("user_id"));
        assertFalse(anonymous.has("deviceToken"));

        application.addToSharedPref(DEVICE_TOKEN, "push-1");
        JSONObject parameters = AnalyticsHelper.getDeviceParameters("7");
        assertEquals("7", parameters.getString("user_id"));
        assertEquals("1.0", parameters.getString("app_version"));
        assertEquals("push-1", parameters.getString("deviceToken"));
        // Checks only the shape of a dotted IPv4 address, not which address it is.
        assertTrue(parameters.getString("ip_address").matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
    }

    @Test
    public void identifyUserSendsEmailAndIdOnlyForAUser() {
        // A null user sends nothing, even with an email given.
        AnalyticsHelper.identifyUser("ana@example.com", null);
        assertEquals("", apsalarEvents());
        AnalyticsHelper.identifyUser("ana@example.com", user);
        // The email and the user's id are expected together in one user_identify event.
        assertEquals("user_identify {\"email\":\"ana@example.com\",\"userId\":7}", apsalarEvents());
    }

    @Test
    public void deviceRegistrationStoresTheTokenAndSendsTheDevice() throws Exception {
        // Registration reads the user id from the application's current user, so that user is set
        // first.
        application.mUser = user;
        new DeviceRegistration(application, "push-2", "device_registered").run();
        assertEquals("push-2", application.getStringFromSharedPref(DEVICE_TOKEN));
        // Removes the leading event name so the rest parses as the JSON that was sent.
        JSONObject sent = new JSONObject(apsalarEvents().replaceFirst("^device_registered ", ""));
        assertEquals("push-2", sent.getString("deviceToken"));
        assertEquals("7", sent.getString("user_id"));
    }

    @Test
    public void paidEnrollmentEnrollsStoresAndConsumesTheOrder() {
        EnrollPaidCourseHelper helper = new EnrollPaidCourseHelper();
        // Stores course 104 locally as the server returns it, before enrollment, so the helper has
        // a stored course to mark as the user's.
        helper.courseModel.upsertCourses(List.of(helper.apiClient.getCourse(104)));
        // Only an order recorded here counts as owned by the billing service.
        BillingService.recordPurchase("order-1", "sku-104");

        // No wait follows this call, so the assertions below rely on it finishing its work and
        // posting its event before it returns.
        helper.enrollToCourse("order-1", "sku-104", 104, 1, "course_page", "google", "{}");

        assertTrue(helper.courseModel.load(104).isMyCourse());
        assertTrue(helper.apiClient.getCourse(104).isMyCourse());
        // A second consume fails because the helper already consumed the order.
        assertFalse(BillingService.consume("order-1", "sku-104"));
        assertEquals(1, events.size());
        assertTrue(events.get(0).isSuccess);
    }

    @Test
    public void unpaidOrUnknownEnrollmentReportsFailure() {
        EnrollPaidCourseHelper helper = new EnrollPaidCourseHelper();
        helper.courseModel.upsertCourses(List.of(helper.apiClient.getCourse(104)));

        // order-2 was never recorded, so it is not owned; the expected error names the order and
        // the SKU.
        helper.enrollToCourse("order-2", "sku-104", 104, 1, "course_page", "google", "{}");
        // Course 999 and sku-999 are unknown; only a failure event is expected.
        helper.enrollToCourse("order-3", "sku-999", 999, 1, "course_page", "google", "{}");

        assertEquals(2, events.size());
        assertEquals("Order order-2 for sku-104 is not owned", events.get(0).errorMessage);
        assertFalse(events.get(0).isSuccess || events.get(1).isSuccess);
    }
}
