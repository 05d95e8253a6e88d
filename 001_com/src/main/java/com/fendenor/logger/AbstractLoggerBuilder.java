/*
 * Collects the parts of one log entry through chained calls that return the concrete subclass
 * type: tags into a Line, plus message text, throwable, level, code, component and caller name.
 * The subclass's log method then writes the entry out. A builder made with the no-argument
 * constructor is disabled, so the guarded setters leave it unchanged and its Line stays null.
 */
package com.fendenor.logger;

import static com.fendenor.logger.AbstractLogger.DEFAULT_PREFIX;
import static com.fendenor.logger.AbstractLogger.getEnv;
import static com.fendenor.logger.ConstantKeyLogger.DEFAULT_ENABLE_VANILLA_LOGGING;
import static com.fendenor.logger.ConstantKeyLogger.KEY_ENABLE_VANILLA_LOGGING;

import com.fendenor.logger.data.Line;
import com.fendenor.logger.data.LogTags;

import org.apache.logging.log4j.message.ParameterizedMessage;

/**
 * Abstract builder base class for Logger
 */
public abstract class AbstractLoggerBuilder<SELF extends AbstractLoggerBuilder<SELF>> {

    protected String productName = null;
    protected String moduleName = null;
    protected String componentName = null;
    protected Line line;
    protected String text;
    protected String callerName = "N/A";
    /**
     * Starts at 3; incrementCallerDepth adds to it even on a disabled builder, e.g.
     * incrementCallerDepth(2) makes it 5.
     */
    protected int callerDepth = 3;
    protected Level level;
    protected int code;
    protected Throwable t;
    protected LogTags tags = new LogTags();
    protected final boolean enabled;
    /**
     * Parsed from the property or environment value with the string default false, so only true in
     * any letter case enables it.
     */
    protected boolean enableVanillaLogging = Boolean.valueOf(getEnv(KEY_ENABLE_VANILLA_LOGGING, DEFAULT_ENABLE_VANILLA_LOGGING));

    protected AbstractLoggerBuilder() {
        this.enabled = false;
    }

    protected AbstractLoggerBuilder(String productName, String moduleName) {
        this(productName, moduleName, "N/A");
    }

    protected AbstractLoggerBuilder(String productName, String moduleName, String callerName) {
        this.productName = productName;
        this.moduleName = moduleName;
        this.line = new Line();
        // Null and the literal N/A both keep the default caller name N/A, whereas the
        // five-argument constructor below ignores only null.
        if (callerName != null && !callerName.equals("N/A")) {
            this.callerName = callerName;
        }
        this.enabled = true;
    }

    protected AbstractLoggerBuilder(String productName, String moduleName, Level level, Throwable t, String callerName) {
        this.productName = productName;
        this.moduleName = moduleName;
        if (callerName != null) {
            this.callerName = callerName;
        }
        this.line = new Line();
        this.level = level;
        this.t = t;
        this.enabled = true;
    }

    /**
     * Yields the default prefix, product and module joined by dashes, e.g. product pay and module
     * core give the prefix followed by -pay-core; a null part appears as the text null.
     */
    protected String getFullComponentName() {
        StringBuffer buffer = new StringBuffer(DEFAULT_PREFIX);
        buffer.append("-");
        buffer.append(this.productName);
        buffer.append("-");
        buffer.append(this.moduleName);
        return buffer.toString();
    }

    public SELF tag(final String key, final Object value) {
        if (this.enabled) {
            this.line.tag(key, value);
        }
        return (SELF) this;
    }

    public SELF tag(final String label, final String key, final Object value) {
        if (this.enabled) {
            this.line.tag(label, key, value);
        }
        return (SELF) this;
    }

    public SELF msg(final String text) {
        if (this.enabled) {
            this.text = text;
        }
        return (SELF) this;
    }

    public SELF incrementCallerDepth(int value) {
        this.callerDepth = this.callerDepth + value;
        return (SELF) this;
    }

    protected SELF msg(final String text, final Throwable t) {
        if (this.enabled) {
            this.text = text;
            this.t = t;
        }
        return (SELF) this;
    }

    /**
     * Fills {} placeholders from params in order, e.g. msg("id {} failed", 7, ex) gives id 7
     * failed, and because the last argument ex is an Exception it also becomes the throwable.
     */
    public SELF msg(final String text, Object... params) {
        if (this.enabled) {
            this.text = ParameterizedMessage.format(text, params);
            // Only the last parameter is checked for an exception; an empty params array has none.
            Object throwableObj = params.length > 0 ? params[params.length - 1] : null;
            if (throwableObj instanceof Exception) {
                this.t = ((Throwable) throwableObj);
            }
        }
        return (SELF) this;
    }

    protected SELF forComp(final String componentName) {
        if (this.enabled) {
            this.componentName = componentName;
        }
        return (SELF) this;
    }

    protected SELF forComp(final Class<?> c) {
        if (this.enabled) {
            // Uses the class's binary name, so a nested class shows as Outer$Inner.
            this.componentName = c.getName();
        }
        return (SELF) this;
    }

    protected SELF code(final int code) {
        if (this.enabled) {
            this.code = code;
        }
        return (SELF) this;
    }

    public abstract void log();

}
