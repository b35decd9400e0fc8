/*
 * Keeps the token in one static field that the interceptor reads on every request.
 */
package com.veltaren.android.client.helper;

public class UdemyAPIConstants {
    // The logged in user's token, restored from preferences at launch.
    public static String bearerToken;
}
