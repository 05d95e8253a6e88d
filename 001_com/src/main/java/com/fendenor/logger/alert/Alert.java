package com.fendenor.logger.alert;

import com.fendenor.logger.AbstractLogger;
import com.fendenor.logger.AbstractLoggerBuilder;
import com.fendenor.logger.Dimension;
import com.fendenor.logger.Level;
import com.fendenor.logger.attributes.CustomerId;
import com.fendenor.logger.attributes.TenantId;
import com.fendenor.logger.attributes.TraceUuId;
import com.fendenor.logger.data.Line;
import com.fendenor.logger.data.LogCode;

import java.util.List;

import org.apache.logging.log4j.ThreadContext;

/**
 * Alerts are problems that represent significant risks or leads to
 * inconsistent/crash. Application errors are not considered as alerts. Alerts
 * should be actionable and should be consumable by automated systems. As such,
 * an appropriate alert code should be provided.
 */

public class Alert extends AbstractLogger {

    /**
     * Creates an alert logger for the given product and module.
     */
    protected Alert(String productName, String moduleName) {
        // The fields are assigned again after the super call; init() and getFullComponentName()
        // rely on them being set here.
        super(Dimension.ALERT, productName, moduleName);

        this.productName = productName;
        this.moduleName = moduleName;
    }

    /**
     * Provides the capability to build an alert.
     */
    public class Builder extends AbstractLoggerBuilder<Builder> {
        /**
         * Creates an empty builder. consuming methods of this builder does nothing.
         */
        private Builder() {
        }

        /**
         * Creates a builder with given level, exception and caller name
         *
         * @param t          exception
         * @param callerName name of the class consumer of the log, or "N/A" to
         *                   probe the call stack for it
         */
        private Builder(String productName, String moduleName, Level level, Throwable t, String callerName) {
            super(productName, moduleName, level, t, callerName);
        }

        /**
         * Creates a builder with given level and exception
         *
         * @param level alert level is used as a criteria to drop irrelevant levels
         * @param t     exception
         */
        private Builder(String productName, String moduleName, Level level, Throwable t) {
            this(productName, moduleName, level, t, null);
        }

        @Override
        public Builder msg(String text, Throwable t) {
            return super.msg(text, t);
        }

        @Override
        public Builder forComp(String componentName) {
            return super.forComp(componentName);
        }

        @Override
        public Builder forComp(Class<?> componentClass) {
            return super.forComp(componentClass);
        }

        @Override
        public Builder code(int code) {
            return super.code(code);
        }

        @Override
        public void log() {
            // Builders made for a disabled level are empty and log nothing.
            if (!this.enabled)
                return;

            // The exception message goes in as a tag alongside the line, not as the msg tag.
            if (null != this.t) {
                this.tag("exception", t.getMessage());
            }
            if (null != this.text && this.text.length() > 0) {
                this.line.tag("msg", this.text);
            }

            if (!this.enableVanillaLogging) {
                if (code != 0) {
                    // The code is zero-padded to eight digits, so 42 becomes "00000042"; a code of
                    // 0 means none and adds no tag.
                    this.line.tagToFront("code", String.format("%08d", code));
                    this.tag("code", String.format("%08d", code));
                }
                // "N/A" asks for the caller to be found on the stack; any other value is used as
                // given.
                String callername = "N/A".equals(this.callerName) ? Alert.this.getCallerName(this.callerDepth) : this.callerName;
                if (!callername.equals("N/A")) {
                    this.line.tagToFront("cn", callername);
                }
                // Each tagToFront goes before the ones added earlier, so the last call, dim, ends
                // up first on the line.
                this.line.tagToFront("comp", this.getFullComponentName());
                this.line.tagToFront("level", this.level);
                this.line.tagToFront("dim", Dimension.ALERT.id());
            }

            // The trace id is copied into the log4j thread context only when absent, so an
            // existing uuId is kept.
            if (TraceUuId.get() != null && !ThreadContext.containsKey("uuId")) {
                ThreadContext.put("uuId", TraceUuId.get());
            }
            
            // Customer and tenant are tagged even in vanilla mode and end up ahead of everything
            // else.
            this.line.tagToFront("customerId", CustomerId.get());
            this.line.tagToFront("tenantId", TenantId.get());

            // Only WARN, ERROR and FATAL are accepted, matching the levels of the ALERT dimension;
            // any other level throws.
            switch (this.level) {
                case FATAL:
                case ERROR:
                case WARN:
                    if (enableVanillaLogging) {
                        Alert.this.logDelegate(this.level, this.line.flattenVanillaLogging(), this.t);
                    } else {
                        Alert.this.logDelegate(this.level, this.line, this.t);
                    }
                    break;
                default:
                    throw new RuntimeException("Unsupported level " + this.level);
            }
        }

        /**
         * Plain logging path used by the simple level methods, bypassing tags; nothing is written
         * when both text and exception are null.
         */
        private void write() {
            if (!this.enabled)
                return;

            if (this.text != null || this.t != null) {
                switch (this.level) {
                    case FATAL:
                        Alert.this.logFatal(this.text, this.t);
                        break;
                    case ERROR:
                        Alert.this.logError(this.text, this.t);
                        break;
                    case WARN:
                        Alert.this.logWarn(this.text, this.t);
                        break;
                    default:
                        throw new RuntimeException("Unsupported log level " + this.level);
                }
            }
        }

        @Override
        protected String getFullComponentName(){
                if(this.componentName!=null){
                    StringBuffer buffer = new StringBuffer(super.getFullComponentName());
                    buffer.append("-");
                    buffer.append(this.componentName);
                    return buffer.toString();
                }
            return super.getFullComponentName();
        }
    }

    /**
     * Logs a fatal alert.
     *
     * @param text alert message
     */
    public void fatal(String text) {
        prepareFatal(text).write();
    }

    public void fatal(String text, Object... params) {
        prepareFatal(formatMessage(text, params)).write();
    }

    public void fatal(Throwable t) {
        // The exception's own message becomes the text.
        prepareFatal(t.getMessage(), t).write();
    }

    /**
     * Starts with empty text, which init ignores, so no msg tag is set until one is given.
     */
    public Builder prepareFatal() {

        return init(Level.FATAL, "", null);
    }

    /**
     * Returns a builder for creating a fatal alert
     *
     * @param text alert text
     */
    public Builder prepareFatal(String text) {
        return init(Level.FATAL, text, null);
    }

    /**
     * Returns a builder for creating a fatal alert
     *
     * @param text   alert text
     * @param params of the alert text
     */
    public Builder prepareFatal(String text, Object... params) {
        return init(Level.FATAL, formatMessage(text, params), null);
    }

    /**
     * Returns a builder for creating fatal alert
     *
     * @param text alert text
     * @param t    exception
     */
    public Builder prepareFatal(String text, Throwable t) {
        return init(Level.FATAL, text, t);
    }

    /**
     * Logs an error. Errors are issues that needs to be
     * looked into but do not represent serious failure of the application.
     * Errors are also actionable and are consumable by automated systems
     * just as alerts.
     *
     * @param text error message
     */
    public void error(String text) {
        prepareError(text).write();
    }

    public void error(String text, Object... params) {
        prepareError(formatMessage(text, params)).write();
    }

    public void error(Throwable t) {
        prepareError(t.getMessage(), t).write();
    }

    public Builder prepareError() {

        return init(Level.ERROR, "", null);
    }

    /**
     * Returns an builder to create an error.
     *
     * @param text error message
     */
    public Builder prepareError(String text) {
        return init(Level.ERROR, text, null);
    }

    /**
     * Returns an builder to create an error.
     *
     * @param text   error message
     * @param params of the error message
     */
    public Builder prepareError(String text, Object... params) {
        return init(Level.ERROR, formatMessage(text, params), null);
    }

    /**
     * Returns an builder to create an error.
     *
     * @param text error message
     * @param t    caused exception
     */
    public Builder prepareError(String text, Throwable t) {
        return init(Level.ERROR, text, t);
    }

    /**
     * Logs a warning. Warning alerts are callouts on the
     * system's decision making. These are system altering steps that can be traced
     * to diagnose issues in post-mortem failure analysis.
     *
     * @param text warning text
     */
    public void warn(String text) {
        prepareWarn(text).write();
    }

    public void warn(String text, Object... params) {
        prepareWarn(formatMessage(text, params)).write();
    }

    public void warn(Throwable t) {
        prepareWarn(t.getMessage(), t).write();
    }

    public Builder prepareWarn() {
        return init(Level.WARN, "", null);
    }

    /**
     * Returns an builder to create a warning.
     *
     * @param text warning text
     */
    public Builder prepareWarn(String text) {
        return init(Level.WARN, text, null);
    }

    /**
     * Returns an builder to create a warning.
     *
     * @param text   warning text
     * @param params of the warning
     */
    public Builder prepareWarn(String text, Object... params) {
        return init(Level.WARN, formatMessage(text, params), null);
    }

    /**
     * Returns an builder to create a warning.
     *
     * @param text warning text
     * @param t    caused exception
     */
    public Builder prepareWarn(String text, Throwable t) {
        return init(Level.WARN, text, t);
    }

    /**
     * Creates an builder using the given alert code.
     *
     * @param alertCode
     * @return a builder for building the alert
     */
    public Builder prepareFatal(LogCode alertCode) {
        return prepareFatal(alertCode, null);
    }

    public Builder prepareFatal(LogCode alertCode, Throwable t) {
        return init(Level.FATAL, alertCode, t);
    }

    public Builder prepareError(LogCode alertCode) {
        return prepareError(alertCode, null);
    }

    public Builder prepareError(LogCode alertCode, Throwable t) {
        return init(Level.ERROR, alertCode, t);
    }

    public Builder prepareWarn(LogCode alertCode) {
        return prepareWarn(alertCode, null);
    }

    public Builder prepareWarn(LogCode alertCode, Throwable t) {
        return init(Level.WARN, alertCode, t);
    }

    public boolean isWarnEnabled() {
        return super.isEnabled(Level.WARN);
    }

    public boolean isErrorEnabled() {
        return super.isEnabled(Level.ERROR);
    }

    public boolean isFatalEnabled() {
        return super.isEnabled(Level.FATAL);
    }

    private Builder init(Level level, String text, Throwable t) {
        return init(level, text, t, "N/A");
    }

    /**
     * Fills a missing product or module on the code object itself, so the shared LogCode keeps
     * these values for later calls.
     */
    private Builder init(Level level, LogCode alertCode, Throwable t) {
        // Disabled levels return an empty builder before the code is touched.
        if (!isEnabled(level)) {
            return new Builder();
        }
        if (alertCode.productName == null) {
            alertCode.productName = this.productName;
        }
        if (alertCode.moduleName == null) {
            alertCode.moduleName = this.moduleName;
        }
        Builder builder = new Builder(alertCode.productName, alertCode.moduleName, level, t);
        builder.msg(alertCode.text);
        builder.code(alertCode.code);
        // No caller name is passed, so log() finds the caller on the stack.
        builder.forComp(alertCode.componentName);

        return builder;
    }

    private Builder init(Level level, String text, Throwable t, String callerName) {
        if (!isEnabled(level)) {
            return new Builder();
        }
        Builder builder = new Builder(this.productName, this.moduleName, level, t, callerName);
        // Empty or null text leaves the message unset.
        if (text != null && text.length() > 0)
            builder.msg(text);

        return builder;
    }

    /**
     * Stack depth 3 here skips this method and the public overload to reach the real caller.
     */
    private void fatalLogInternal(List<Line.Entry> tags, String text, Throwable t) {
        Builder builder = init(Level.FATAL, text, t, this.getCallerName(3));
        if (tags != null) {
            // Each entry keeps its label, key and value as given.
            tags.stream().forEach((tag) -> builder.tag(tag.getLabel(), tag.getKey(), tag.getValue()));
        }
        builder.log();
    }

    private void errorLogInternal(List<Line.Entry> tags, String text, Throwable t) {
        Builder builder = init(Level.ERROR, text, t, this.getCallerName(3));
        if (tags != null) {
            tags.stream().forEach((tag) -> builder.tag(tag.getLabel(), tag.getKey(), tag.getValue()));
        }
        builder.log();
    }

    private void warnLogInternal(List<Line.Entry> tags, String text, Throwable t) {
        Builder builder = init(Level.WARN, text, t, this.getCallerName(3));
        if (tags != null) {
            tags.stream().forEach((tag) -> builder.tag(tag.getLabel(), tag.getKey(), tag.getValue()));
        }
        builder.log();
    }

    public void fatalLog(List<Line.Entry> tags, String text) {
        fatalLogInternal(tags, text, null);
    }

    public void fatalLog(List<Line.Entry> tags, String text, Object... params) {
        fatalLogInternal(tags, formatMessage(text, params), null);
    }

    public void fatalLog(List<Line.Entry> tags, String text, Throwable t) {
        fatalLogInternal(tags, text, t);
    }

    public void errorLog(List<Line.Entry> tags, String text) {
        errorLogInternal(tags, text, null);
    }

    public void errorLog(List<Line.Entry> tags, String text, Object... params) {
        errorLogInternal(tags, formatMessage(text, params), null);
    }

    public void errorLog(List<Line.Entry> tags, String text, Throwable t) {
        errorLogInternal(tags, text, t);
    }

    public void warnLog(List<Line.Entry> tags, String text) {
        warnLogInternal(tags, text, null);
    }

    public void warnLog(List<Line.Entry> tags, String text, Object... params) {
        warnLogInternal(tags, formatMessage(text, params), null);
    }

    public void warnLog(List<Line.Entry> tags, String text, Throwable t) {
        warnLogInternal(tags, text, t);
    }
}
