/*
 * Immutable code and message, set once in the constructor, with a short printable form for logs.
 */
package com.dramerio.tmelib.internal.advertising;

/**
 * A provider's load error: its code and message.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example, code 3 with message "no fill" gives 3 (no fill).
        return code + " (" + message + ")";
    }
}
