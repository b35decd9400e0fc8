/*
 * Finishes a paid enrollment after a store purchase. It loads the course locally, works out
 * country, currency and price, asks the API to enroll, then stores the returned course as owned
 * and consumes the purchase. A CourseEnrollCompleteEvent is posted on the event bus whether or not
 * this succeeds. The constructor pulls its dependencies from the application's object graph, so
 * the graph must exist before an instance is created.
 */
package com.veltaren.android.helper;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.controller.PaymentController;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.event.CourseEnrollCompleteEvent;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class EnrollPaidCourseHelper {

    @Inject
    UdemyAPI.UdemyAPIClient apiClient;
    @Inject
    EventBus eventBus;
    @Inject
    PaymentController paymentController;
    @Inject
    CourseModel courseModel;
    @Inject
    UdemyApplication application;

    public EnrollPaidCourseHelper() {
        UdemyApplication.getObjectGraph()
                        .inject(this);
    }

    /**
     * Does the API and storage work on the calling thread, because enrollPaidCourse returns the
     * course directly.
     */
    public void enrollToCourse(final String orderId, final String sku, final long courseId, final long priceDetailsId, final String context,
                               final String paymentMethod, final String paymentParams) {
        boolean isSuccess = false;
        String errorMessage = "";
        try {
            Course course = courseModel.load(courseId);

            String countryName = "US";
            String storedCountry = application.getStringFromSharedPref("com.veltaren.android.sa.beginnersguitar.country");
            Course enrolledCourse;
            // Falls back to "US" when no country has been stored or the stored value is blank.
            // Currency falls back to "USD" and the amount to 0 in the same way.
            if (StringUtils.isNotBlank(storedCountry)) {
                countryName = storedCountry;
            }
            String currency = "USD";
            if (StringUtils.isNotBlank(course.getLocalPriceCurrencyCode())) {
                currency = course.getLocalPriceCurrencyCode();
            }
            Float amount = 0.0F;
            if (course.getLocalPriceAmountMicros() != null) {
                // Converts micros to whole units; for example 4990000 micros gives 4.99.
                amount = course.getLocalPriceAmountMicros() / 1000000f;
            }

            enrolledCourse = apiClient.enrollPaidCourse(courseId, sku, priceDetailsId, context, paymentMethod, amount, currency,
                    countryName, paymentParams);
            // A null response still counts as success. Only a returned course is saved, and only
            // then is its purchase consumed.
            if (enrolledCourse != null) {
                enrolledCourse.setIsMyCourse(true);
                courseModel.saveMyCourse(enrolledCourse);
                // Runs after the save. If saveMyCourse throws, the purchase is not consumed and
                // the event reports failure.
                paymentController.consume(orderId, sku);
            }
            isSuccess = true;
        } catch (Throwable t) {
            L.e(t);
            // getMessage() can be null, so the event's message can be null.
            errorMessage = t.getMessage();
        } finally {
            // Posting in finally means listeners get exactly one completion event per call.
            eventBus.post(new CourseEnrollCompleteEvent(courseId, isSuccess, errorMessage));
        }
    }
}
