/*
 * Logs diagnostic messages at TRACE, DEBUG or INFO under the DIAGNOSTIC dimension. The short
 * trace, debug and info calls get a Builder from init and call write, which passes only the
 * message text and throwable to the level's logTrace, logDebug or logInfo. The prepare methods
 * return that Builder so a caller can add tags, a code or a component before calling log, which
 * assembles a tagged Line and sends it through logDelegate. The infoLog, debugLog and traceLog
 * methods do the same for a list of Line.Entry tags, with the caller name resolved before the
 * builder is made.
 */
package com.fendenor.logger.diagnostics;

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

/**
 * Facilitates diagnostics logging.
 */
public class Diagnostic extends AbstractLogger {
	/*
	 * Do not allow direct instantiation out of the package.
	 */
	protected Diagnostic(String productName, String moduleName) {
		super(Dimension.DIAGNOSTIC, productName, moduleName);
		this.productName = productName;
		this.moduleName = moduleName;
	}

	/**
	 * Inner, non-static class, so each Builder is bound to the Diagnostic that made it, and log
	 * and write reach that logger through Diagnostic.this.
	 */
	public class Builder extends AbstractLoggerBuilder<Builder> {
		public Builder() {
		}

		public Builder(String productName, String moduleName, Level level,
				Throwable t, String callerName) {
			super(productName, moduleName, level, t, callerName);
		}

		@Override
		public Builder msg(String text, Throwable t) {
			return super.msg(text, t);
		}

		@Override
		public Builder forComp(String comp) {
			return super.forComp(comp);
		}

		@Override
		public Builder forComp(Class<?> comp) {
			return super.forComp(comp);
		}

		@Override
		public Builder code(int code) {
			return super.code(code);
		}

		/**
		 * @param tag tag text
		 * @deprecated Use tag(key, value) instead
		 * @return - builder instance
		 */
		@Deprecated
		public Builder tag(String tag) {
			if (enabled == true) {
				line.tag(tag);
			}
			return this;
		}
		
		/**
		 * Completes a builder from a prepare method and returns at once while the builder's
		 * enabled flag is false, so tags added to such a builder are never sent.
		 */
		public void log() {
			if (enabled == false) {
				return;
			}

			// The throwable's message becomes an "exception" tag, and the throwable itself is
			// still passed to logDelegate below.
			if (t != null) {
				tag("exception", t.getMessage());
			}

			// Null or empty text adds no msg tag, which is the case for the no-argument prepare
			// methods because they pass "".
			if (text != null && text.length() > 0) {
				this.line.tag("msg", this.text);
			}
			// Header tags are added only outside vanilla mode, each through tagToFront so they go
			// ahead of the msg and caller tags already on the line.
			if (!this.enableVanillaLogging) {
				// A code of 0 adds no tag; any other code is zero-padded to eight characters, so
				// 42 becomes "00000042" and -5 becomes "-0000005".
				if (this.code != 0) {
					this.line.tagToFront("code",
							String.format("%08d", this.code));
				}

				// "N/A" is what init passes when no caller name is known, so the name is looked up
				// from the stack at callerDepth; if that lookup also gives "N/A", the cn tag is
				// left out.
				String callername = "N/A".equals(this.callerName) ? Diagnostic.this
						.getCallerName(this.callerDepth) : this.callerName;
				if (callername.equals("N/A") == false)
					this.line.tagToFront("cn", callername);
				this.line.tagToFront("comp", this.getFullComponentName());
				this.line.tagToFront("level", this.level);
				this.line.tagToFront("dim", Dimension.DIAGNOSTIC.id());
			}

			// The trace id goes into log4j's ThreadContext only when no uuId is there yet, so an
			// id already set on the thread wins; nothing here removes it, so it stays for later
			// log calls on the same thread.
			if (TraceUuId.get() != null
					&& ThreadContext.containsKey("uuId") == false) {
				ThreadContext.put("uuId", TraceUuId.get());
			}

			// Tenant and customer ids are prepended in vanilla mode as well, and tenantId is the
			// last tag put at the front.
			this.line.tagToFront("customerId", CustomerId.get());
			this.line.tagToFront("tenantId", TenantId.get());

			// Only INFO, DEBUG and TRACE are accepted; any other level throws after the line has
			// already been tagged and the uuId stored.
			switch (level) {
			case INFO:
			case DEBUG:
			case TRACE:
				if (this.enableVanillaLogging) {
					Diagnostic.this.logDelegate(this.level,
							this.line.flattenVanillaLogging(), this.t);
				} else {
					Diagnostic.this.logDelegate(this.level, this.line, this.t);
				}
				break;
			default:
				throw new RuntimeException("Unsupported log level " + level);
			}
		}

		/**
		 * Bypasses the Line and its tags, handing only text and throwable to the level's plain log
		 * method, and does nothing when both are null.
		 */
		private void write() {
			if (enabled == false) {
				return;
			}

			if (text != null || t != null) {
				switch (level) {
				case INFO:
					Diagnostic.this.logInfo(text, t);
					break;
				case DEBUG:
					Diagnostic.this.logDebug(text, t);
					break;
				case TRACE:
					Diagnostic.this.logTrace(text, t);
					break;
				default:
					throw new RuntimeException("Unsupported log level "
							+ level);
				}
			}
		}

		/**
		 * Joins the component set through forComp to the base name with a hyphen, so a base of "X"
		 * and component "parser" give "X-parser"; with no component the base name is returned
		 * unchanged.
		 */
		@Override
		protected String getFullComponentName() {
			if (this.componentName != null) {
				StringBuffer componentBldr = new StringBuffer(
						super.getFullComponentName());
				componentBldr.append("-");
				componentBldr.append(this.componentName);
				return componentBldr.toString();
			}

			return super.getFullComponentName();
		}
	}

	public void trace(String text) {
		prepareTrace(text).write();
	}
	
	/**
	 * The message is formatted before init checks the level, so formatting happens even when TRACE
	 * is off.
	 */
	public void trace(String format, Object... args) {
		prepareTrace(formatMessage(format, args)).write();
	}
	
	public void trace(Throwable t) {
	    prepareTrace(t.getMessage(), t).write();
	}

	public Builder prepareTrace() {
		return init(Level.TRACE, "", null);
	}

	public Builder prepareTrace(String text) {
		return init(Level.TRACE, text, null);
	}
	
	public Builder prepareTrace(String format, Object... params) {
	    return init(Level.TRACE, formatMessage(format, params), null);
	}

	public Builder prepareTrace(String text, Throwable t) {
		return init(Level.TRACE, text, t);
	}

	public void debug(String text) {
		prepareDebug(text).write();
	}
	
	public void debug(String format, Object... args) {
	    prepareDebug(formatMessage(format, args)).write();
	}
	
	public void debug(Throwable t) {
		prepareDebug(t.getMessage(), t).write();
    }

	public Builder prepareDebug() {
		return init(Level.DEBUG, "", null);
	}

	public Builder prepareDebug(String text) {
		return init(Level.DEBUG, text, null);
	}

	public Builder prepareDebug(String format, Object... args) {
	    return init(Level.DEBUG, formatMessage(format, args), null);
	}

	public Builder prepareDebug(String text, Throwable t) {
		return init(Level.DEBUG, text, t);
	}

	public void info(String text) {
		if (isInfoEnabled()) {
			prepareInfo(text).write();
		}
	}
	
	public void info(String format, Object... args) {
	    // Checking the level first means formatMessage is skipped when INFO is off.
	    if (isInfoEnabled()) {
	        prepareInfo(formatMessage(format, args)).write();
	    }
	}
	
	/**
	 * Uses the throwable's message as the text; there is no level check here, so init alone
	 * decides whether anything is logged.
	 */
	public void info(Throwable t) {
		prepareInfo(t.getMessage(), t).write();
    }

	public Builder prepareInfo() {
		return init(Level.INFO, "", null);
	}

	public Builder prepareInfo(String text) {
		return init(Level.INFO, text, null);
	}

	public Builder prepareInfo(String format, Object... args) {
	    return init(Level.INFO, formatMessage(format, args), null);
	}
	
	public Builder prepareInfo(String text, Throwable t) {
		return init(Level.INFO, text, t);
	}

	public boolean isInfoEnabled() {
		return super.isEnabled(Level.INFO);
	}

	public boolean isDebugEnabled() {
		return super.isEnabled(Level.DEBUG);
	}

	public boolean isTraceEnabled() {
		return super.isEnabled(Level.TRACE);
	}

	/**
	 * Passes "N/A" as the caller name, which makes log resolve the caller from the stack.
	 */
	private Builder init(Level level, String text, final Throwable t) {
		return init(level, text, t, "N/A");
	}

	private Builder init(Level level, String text, final Throwable t,
			String callerName) {
		// A disabled level yields a Builder from the no-argument constructor, carrying no product,
		// module, level or throwable.
		if (this.isEnabled(level) == false) {
			return new Builder();
		}

		Builder builder = new Builder(productName, moduleName, level, t,
				callerName);
		// A null or empty text sets no message on the builder.
		if (text != null && text.length() > 0) {
			builder.msg(text);
		}
		return builder;
	}

	/**
	 * Builds an INFO builder, copies each entry's label, key and value as a tag, then logs; a null
	 * list adds no tags.
	 */
	private void infoLogInternal(final List<Line.Entry> tags, final String text,
			final Throwable t) {
		// The caller name is taken here at stack depth 3 and passed in, so log does not look it up
		// again.
		Builder builder = init(Level.INFO, text, t, getCallerName(3));
		if (tags != null) {
			tags.stream().forEach(
					tag -> builder.tag(tag.getLabel(), tag.getKey(),
							tag.getValue()));
		}
		builder.log();
	}

	private void debugLogInternal(final List<Line.Entry> tags, final String text,
			final Throwable t) {

		Builder builder = init(Level.DEBUG, text, t, getCallerName(3));
		if (tags != null) {
			tags.stream().forEach(
					tag -> builder.tag(tag.getLabel(), tag.getKey(),
							tag.getValue()));
		}
		builder.log();
	}

	private void traceLogInternal(final List<Line.Entry> tags, final String text,
			final Throwable t) {
		Builder builder = init(Level.TRACE, text, t, getCallerName(3));
		if (tags != null) {
			tags.stream().forEach(
					tag -> builder.tag(tag.getLabel(), tag.getKey(),
							tag.getValue()));
		}
		builder.log();
	}

	public void infoLog(final List<Line.Entry> tags, final String text) {
		infoLogInternal(tags, text, null);
	}

	public void infoLog(final List<Line.Entry> tags, final String text,
			final Throwable t) {
		infoLogInternal(tags, text, t);
	}

	/**
	 * A Throwable as third argument selects the Throwable overload instead of this one, so it is
	 * never treated as a format parameter.
	 */
	public void infoLog(final List<Line.Entry> tags, final String text,
			Object... params) {
		infoLogInternal(tags, formatMessage(text, params), null);
	}

	public void traceLog(final List<Line.Entry> tags, final String text) {
		traceLogInternal(tags, text, null);
	}

	public void traceLog(final List<Line.Entry> tags, final String text,
			Throwable t) {
		traceLogInternal(tags, text, t);
	}

	public void traceLog(final List<Line.Entry> tags, final String text,
			Object... params) {
		traceLogInternal(tags, formatMessage(text, params), null);
	}

	public void debugLog(final List<Line.Entry> tags, final String text) {
		debugLogInternal(tags, text, null);
	}

	public void debugLog(final List<Line.Entry> tags, final String text,
			final Throwable t) {
		debugLogInternal(tags, text, t);
	}

	public void debugLog(final List<Line.Entry> tags, final String text,
			Object... params) {
		debugLogInternal(tags, formatMessage(text, params), null);
	}
}
