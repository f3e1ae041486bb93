/* Stand-in for the Box v1 SDK's answer to a token request (not served): the status and the user info. */
package com.box.androidlib;

public class UserResponse {
    private final String status;
    private final User result;

    UserResponse(String status, User result) {
        this.status = status;
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public User getUser() {
        return result;
    }
}
