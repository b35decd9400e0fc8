/*
 * API user: its id queues the fraud check, and its access token becomes the saved session.
 */
package com.veltaren.android.dao.model;

public class User {
    Long id;
    String accessToken;

    public Long getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
