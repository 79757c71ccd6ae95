package com.dramerio.tmelib.internal.advertising.nativeads;

/**
 * A banner or native provider's failure; providers log their own error and report only this.
 */
public class NativeError {
}
