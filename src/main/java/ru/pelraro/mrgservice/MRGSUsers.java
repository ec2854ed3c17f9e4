/*
 * Holds one process-wide user id, null until setUserId runs; volatile because the transfer thread
 * reads it.
 */
package ru.pelraro.mrgservice;

/**
 * The current user; every request to the MRGS server carries the id.
 */
public class MRGSUsers {
    private static final MRGSUsers instance = new MRGSUsers();

    private volatile String userId;

    public static MRGSUsers instance() {
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
