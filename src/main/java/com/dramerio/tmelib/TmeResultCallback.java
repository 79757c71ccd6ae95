package com.dramerio.tmelib;

/**
 * Receives one result on the main thread.
 */
public interface TmeResultCallback<T> {
    /**
     * The result may be null, for instance custom settings that are missing or do not fit.
     */
    void onResult(T result);
}
