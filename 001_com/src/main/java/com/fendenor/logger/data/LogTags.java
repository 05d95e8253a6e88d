/*
 * Constants naming the tag keys used in log lines. Audit writes some of the same keys, such as
 * "level" and "invocId", as literal strings instead of using these constants.
 */
package com.fendenor.logger.data;

public class LogTags {
    
    public static final String THREAD_ID = "t";
    public static final String SERVER = "s";
    public static final String PROCESS = "p";

    public static final String LOG_LEVEL = "level";

    public static final String CODE = "code";
    public static final String INVOCATION_ID = "invocId";
    public static final String DESCRIPTION = "desc";
    public static final String EXCEPTION_REASON = "exception";

    public static final String TIME_START = "timeStart";
    public static final String TIME_END = "timeEnd";
    public static final String TIME_ELAPSED = "timeElapsed";
}
