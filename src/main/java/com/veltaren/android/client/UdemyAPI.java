/*
 * Declares the REST calls that the shared adapter turns into a client: login, the current user, a
 * user's fraud status, creating a visit from UTM values, fetching one course and enrolling in a
 * paid course. Methods that take a Callback run asynchronously and report back on the main thread.
 * Methods that return a value block, so callers such as UserInfoFetchTask and the jobs run them in
 * the background.
 */
package com.veltaren.android.client;

import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.User;
import com.veltaren.android.dao.model.Visit;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface UdemyAPI {

    interface UdemyAPIClient {
        /**
         * Form-encoded calls send their Field values in the request body rather than in the URL.
         */
        @FormUrlEncoded
        @POST("/auth/login")
        void login(@Field("email") String email, @Field("password") String password, Callback<User> callback);

        @GET("/users/me")
        User getMe();

        @GET("/users/{id}/fraud")
        User checkFraudUser(@Path("id") Long userId);

        @FormUrlEncoded
        @POST("/visits")
        void getVisitHash(@Field("utm_id") String utmId, @Field("utm_source") String utmSource, @Field("utm_term") String utmTerm,
                          @Field("utm_medium") String utmMedium, @Field("utm_matchtype") String utmMatchType,
                          @Field("utm_content") String utmContent, @Field("utm_name") String utmName, Callback<Visit> callback);

        @GET("/courses/{id}")
        Course getCourse(@Path("id") long courseId);

        @FormUrlEncoded
        @POST("/courses/{id}/enroll")
        Course enrollPaidCourse(@Path("id") long courseId, @Field("sku") String sku, @Field("price_details_id") long priceDetailsId,
                                @Field("context") String context, @Field("payment_method") String paymentMethod,
                                @Field("amount") Float amount, @Field("currency") String currency, @Field("country") String countryName,
                                @Field("payment_params") String paymentParams);
    }
}
