/*
 * Audit-dimension logger whose lines are always written at INFO. info, prepareInfo and infoLog all
 * create an inner Builder carrying this logger's product and module names. The caller adds tags
 * and text to it, then calls log(). log() puts the standard tags in front of the collected Line
 * and passes it to logDelegate. It also stores a trace id in the thread context, so later lines on
 * the thread reuse it.
 */
package com.fendenor.logger.audit;

import com.fendenor.logger.AbstractLogger;
import com.fendenor.logger.AbstractLoggerBuilder;
import com.fendenor.logger.Dimension;
import com.fendenor.logger.Level;
import com.fendenor.logger.attributes.CustomerId;
import com.fendenor.logger.attributes.TenantId;
import com.fendenor.logger.attributes.TraceUuId;
import com.fendenor.logger.data.Line;

import java.util.List;

import org.apache.logging.log4j.ThreadContext;

public class Audit extends AbstractLogger {

    protected Audit(String productName, String moduleName) {
        super(Dimension.AUDIT, productName, moduleName);
        this.productName = productName;
        this.moduleName = moduleName;
    }
    
    /**
     * Non-static inner class, so each Builder belongs to one Audit instance and writes through
     * that instance's logDelegate.
     */
    public class Builder extends AbstractLoggerBuilder<Builder> {

        public Builder() {
            super();
        }

        public Builder(String productName, String moduleName, String callerName) {
            super(productName, moduleName, callerName);
        }

        public Builder(String productName, String moduleName) {
            super(productName, moduleName);
        }
        
        /**
         * Each tagToFront inserts at index 0, so the last call ends up first. The finished line
         * reads tenantId, customerId, dim, level, comp, cn, then the caller's tags, then msg. Tags
         * with null values are skipped.
         */
        @Override
        public void log() {

            if (!enabled)
                return;

            // msg is appended after any tags already added. Null or empty text adds no msg tag.
            if (text != null && text.length() > 0) {
                this.line.tag("msg", text);
            }

            if (!enableVanillaLogging) {

                // Log level is not set by the caller. Default for all audit
                // logs is "INFO"
                String callername = "N/A".equals(callerName) ? Audit.this.getCallerName(callerDepth) : callerName;
                // A caller name still "N/A" after resolving from the stack at callerDepth is left
                // out instead of tagged.
                if (!callername.equals("N/A")) {
                    this.line.tagToFront("cn", callername);
                }
                this.line.tagToFront("comp", getFullComponentName());
                this.line.tagToFront("level", Level.INFO);
                this.line.tagToFront("dim", Dimension.AUDIT.id());
            }
            
            // Store it in the thread context so later calls reuse the same trace id.
            if(TraceUuId.get() != null && !ThreadContext.containsKey("uuId")) {
                ThreadContext.put("uuId", TraceUuId.get() );
             }
            
            // TenantId.get() may also copy the configured default tenant into the thread context.
            this.line.tagToFront("customerId", CustomerId.get());
            this.line.tagToFront("tenantId", TenantId.get());
            // The vanilla form keeps only values, each wrapped in braces, and drops keys and
            // labels. The other path passes the Line object itself.
            if (enableVanillaLogging) {
                Audit.this.logDelegate(Level.INFO, this.line.flattenVanillaLogging(), t);
            } else {
                // Audit lines are always written at INFO.
                Audit.this.logDelegate(Level.INFO, this.line, t);
            }
        }

        @SuppressWarnings("unused")
        private void _write() {

            if (!enabled)
                return;

            if (text != null && text.length() > 0) {
                line.tag("msg", text);
                Audit.this.logDelegate(Level.INFO, line, null);
            }

        }

        /**
         * Unlike log(), adds no dim, level, comp, customer or tenant tags. Only invocId goes in
         * front before the line is flattened to text and logged at info.
         */
        @Deprecated
        public void log(String messageId) {

            tagToFront("invocId", messageId);
            Audit.this.logInfo(line.flatten());
        }

        private Builder tagToFront(String tagName, Object tagValue) {
            this.line.tagToFront(tagName, tagValue);
            return this;
        }
    }

    /**
     * Shortcut for prepareInfo(text).log(). A null text gives a line with only the standard tags.
     */
    public void info(String text) {
        prepareInfo(text).log();
    }

    public void info(String text, Object... args) {
        prepareInfo(formatMessage(text, args)).log();
    }

    public Builder prepareInfo() {
        return new Builder(productName, moduleName);
    }
    
    /**
     * Null text leaves msg unset. The builder can still take tags before log() is called.
     */
    public Builder prepareInfo(String text) {
        Builder builder = new Builder(productName, moduleName);
        if(text != null) {
            builder.msg(text);
        }
        return builder;
    }

    /**
     * When text is null, args are ignored and no message is formatted.
     */
    public Builder prepareInfo(String text, Object... args) {
        Builder builder = new Builder(productName, moduleName);
        if(text != null) {
            builder.msg(formatMessage(text, args));
        }
        return builder;
    }
    
    public void infoLog(List<Line.Entry> tags, String text){
        infoLogInternal(tags, text);
    }
    public void infoLog(List<Line.Entry> tags, String text, Object... args){
        infoLogInternal(tags, text, args);
    }
    private void infoLogInternal(List<Line.Entry> tags, String text) {
        // The caller is looked up at a fixed depth of 3, which depends on this method being
        // reached through one public infoLog overload. Another call layer would change which frame
        // gets named.
        Builder builder = new Builder(productName, moduleName, getCallerName(3));
        if(tags != null) {
            // Tags are copied in list order with their labels, before msg, so msg stays after
            // them.
            tags.stream().forEach(tag -> builder.tag(tag.getLabel(), tag.getKey(), tag.getValue()));
        }
        if(text != null) {
            builder.msg(text);
        }
        builder.log();
    }
    private void infoLogInternal(List<Line.Entry> tags, String text, Object... args) {
        Builder builder = new Builder(productName, moduleName, getCallerName(3));
        if(tags != null) {
            tags.stream().forEach(tag -> builder.tag(tag.getLabel(), tag.getKey(), tag.getValue()));
        }
        if(text != null) {
            builder.msg(formatMessage(text, args));
        }
        builder.log();
    }
}
