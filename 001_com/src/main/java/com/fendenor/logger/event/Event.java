/*
 * Logs events under the EVENT dimension, always at INFO. The info calls build a Builder and call
 * write, which sends only a msg tag through logDelegate, and nothing when the text is empty.
 * prepareInfo returns the Builder for a caller to add tags before calling log, which prepends
 * caller, component, level and dimension tags unless vanilla logging is on. infoLog copies a list
 * of Line.Entry tags onto a builder with the caller name resolved at depth 3, then calls log.
 */
package com.fendenor.logger.event;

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

public class Event extends AbstractLogger {
	/*
	 * Do not allow direct instantiation out of the package.
	 */
	protected Event(String productName, String moduleName) {
		super(Dimension.EVENT, productName, moduleName);
		this.productName = productName;
		this.moduleName = moduleName;
	}

	public class Builder extends AbstractLoggerBuilder<Builder> {
		public Builder() {}

		public Builder(String productName, String moduleName) {
			super(productName, moduleName);
		}
		
		public Builder(String productName, String moduleName, String callerName) {
			super(productName, moduleName, callerName);
		}

		/**
		 * Unlike the diagnostic builder, no code or exception tag is added; a throwable, if set,
		 * goes only to logDelegate.
		 */
		public void log() {
			if (enabled == false) {
				return;
			}

			if (text != null && text.length() > 0) {
				this.line.tag("msg", this.text);
			}
			
			if ( !this.enableVanillaLogging ) {
				String callername = "N/A".equals(this.callerName) ? Event.this
						.getCallerName(this.callerDepth) : this.callerName;
				if(callername.equals("N/A")==false)
					this.line.tagToFront("cn", callername);
				this.line.tagToFront("comp", this.getFullComponentName());
				// Events are always tagged and sent at INFO.
				this.line.tagToFront("level",Level.INFO);
				this.line.tagToFront("dim", Dimension.EVENT.id());
			}

			if (TraceUuId.get() != null
					&& ThreadContext.containsKey("uuId") == false) {
				ThreadContext.put("uuId", TraceUuId.get());
			}

			
			this.line.tagToFront("customerId", CustomerId.get());
			this.line.tagToFront("tenantId", TenantId.get());
			
			if(this.enableVanillaLogging){
				Event.this.logDelegate(Level.INFO, this.line.flattenVanillaLogging(), this.t);
			} else {
				Event.this.logDelegate(Level.INFO, this.line,this.t);
			}
		}

		/**
		 * Logs only when text is non-empty, sending the builder's line with no throwable.
		 */
		private void write() {
			if (enabled == false) {
				return;
			}

			if (text != null && text.length() > 0) {
				this.line.tag("msg", this.text);
				Event.this.logDelegate(Level.INFO, this.line, null);
			}
		}
	}

	public void info(String text, Object... args) {
		prepareInfo(formatMessage(text, args)).write();
	}
	
	/**
	 * A call with no arguments resolves to this overload rather than the varargs one, so the text
	 * is not run through formatMessage.
	 */
	public void info(String text) {
		prepareInfo(text).write();
	}

	/**
	 * No level check is made here, so whether anything is logged rests only on the builder's
	 * enabled flag.
	 */
	public Builder prepareInfo() {
		return new Builder(productName, moduleName);
	}

	/**
	 * A null text sets no message; an empty one is set, and write then skips it.
	 */
	public Builder prepareInfo(String text) {
		Builder builder = new Builder(productName, moduleName);
		if (text != null) {
			builder.msg(text);
		}
		return builder;
	}

	public Builder prepareInfo(String text, Object... args) {
		Builder builder = new Builder(productName, moduleName);
		if(text!=null)
			builder.msg(formatMessage(text, args));
		return builder;
	}
	
	public void infoLog(final List<Line.Entry> tags,final String text) {
		infoLogInternal(tags, text);
	}

	public void infoLog(final List<Line.Entry> tags,final String text,Object... args) {
		infoLogInternal(tags, text,args);
	}
	
	/**
	 * Formats the text with args only when text is non-null; the caller name is taken here at
	 * depth 3 so log does not look it up again.
	 */
	private void infoLogInternal(final List<Line.Entry> tags,final String text,Object... args) {
		
		Builder builder = new Builder(productName, moduleName, getCallerName(3));
		
		if (tags != null ) {
			tags.stream().forEach(tag->builder.tag(tag.getLabel(),tag.getKey(),tag.getValue()));
		}
		
		if(text != null){
			builder.msg(formatMessage(text, args));
		}
		
		builder.log();
	}
	
	private void infoLogInternal(final List<Line.Entry> tags,final String text) {
		Builder builder = new Builder(productName, moduleName, getCallerName(3));
		
		if (tags != null ) {
			tags.stream().forEach(tag->builder.tag(tag.getLabel(),tag.getKey(),tag.getValue()));
		}
		
		if(text != null){
			builder.msg(text);
		}

		builder.log();
	}
}
