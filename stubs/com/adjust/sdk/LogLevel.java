// Stand-in for the Adjust SDK's log levels (not available outside Android builds): the one level the
// code sets.
package com.adjust.sdk;

public enum LogLevel {
    /**
     * Only DEBUG; the Adjust SDK has more levels.
     */
    DEBUG
}
