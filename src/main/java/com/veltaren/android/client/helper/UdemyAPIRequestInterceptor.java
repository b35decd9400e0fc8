/*
 * Runs before each request on the shared adapter and adds one header for each of the three static
 * tokens that is set.
 */
package com.veltaren.android.client.helper;

import org.apache.commons.lang3.StringUtils;

import retrofit.RequestInterceptor;

/**
 * Adds the bearer token and the visit and visitor tokens to every API request.
 */
public class UdemyAPIRequestInterceptor implements RequestInterceptor {

    public static String visitToken;
    public static String visitorToken;
    public static long visitLastRefreshTime;

    @Override
    public void intercept(RequestFacade request) {
        // isNotBlank skips null, empty and whitespace-only values, so an unset token sends no
        // header rather than an empty one.
        if (StringUtils.isNotBlank(UdemyAPIConstants.bearerToken)) {
            request.addHeader("Authorization", "Bearer " + UdemyAPIConstants.bearerToken);
        }
        if (StringUtils.isNotBlank(visitToken)) {
            request.addHeader("X-Visit", visitToken);
        }
        if (StringUtils.isNotBlank(visitorToken)) {
            request.addHeader("X-Visitor", visitorToken);
        }
    }
}
