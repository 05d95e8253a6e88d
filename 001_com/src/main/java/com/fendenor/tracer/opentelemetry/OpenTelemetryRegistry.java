/*
 * Hands out OpenTelemetry-backed tracers and spans behind the TemnTracer and TemnSpan interfaces,
 * caching one tracer per "TEMN-product-tracer" name. A tracer, when built, obtains a per-service
 * SDK provider that batches spans to an OTLP gRPC exporter, and per-product W3C trace-context
 * propagators. Each span extracts its parent context from a JMS message, an HTTP exchange, the
 * shared thread map, a traceparent string or a custom carrier, starts the span, makes it current,
 * and pushes span and scope onto per-thread stacks keyed by tracer name. stopSpan or
 * stopCurrentSpan pop those stacks, and the setPropagation methods inject the span into outgoing
 * carriers. The disable flag and the thread-propagation map are shared by every tracer and thread.
 */
package com.fendenor.tracer.opentelemetry;

import com.fendenor.logger.AbstractLogger;
import com.fendenor.logger.diagnostics.Diagnostic;
import com.fendenor.tracer.AbstractTracer;
import com.fendenor.tracer.MapGetter;
import com.fendenor.tracer.TemnSpan;
import com.fendenor.tracer.TemnTracer;
import com.fendenor.tracer.TracerRegistry;
import com.fendenor.tracer.helpers.Constants;
import com.fendenor.tracer.opentelemetry.helpers.HttpMessageMap;
import com.fendenor.tracer.opentelemetry.helpers.JmsBytesMessageMap;
import com.fendenor.tracer.opentelemetry.helpers.JmsMapMessageMap;
import com.fendenor.tracer.opentelemetry.helpers.JmsObjectMessageMap;
import com.fendenor.tracer.opentelemetry.helpers.JmsStreamMessageMap;
import com.fendenor.tracer.opentelemetry.helpers.JmsTextMessageMap;
import com.fendenor.tracer.opentelemetry.helpers.StringMap;
import com.fendenor.tracer.opentelemetry.helpers.TextMapGetterAdapter;
import com.fendenor.tracer.opentelemetry.helpers.ThreadMap;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.api.baggage.BaggageEntryMetadata;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanBuilder;
import io.opentelemetry.api.trace.SpanKind;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.api.trace.TracerProvider;
import io.opentelemetry.api.trace.propagation.W3CTraceContextPropagator;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.Scope;
import io.opentelemetry.context.propagation.ContextPropagators;
import io.opentelemetry.context.propagation.TextMapSetter;
import io.opentelemetry.exporter.otlp.trace.OtlpGrpcSpanExporter;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.trace.SdkTracerProvider;
import io.opentelemetry.sdk.trace.SdkTracerProviderBuilder;
import io.opentelemetry.sdk.trace.SpanProcessor;
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor;

import java.net.HttpURLConnection;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.xml.ws.spi.http.HttpExchange;

import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.message.ParameterizedMessage;

public class OpenTelemetryRegistry extends AbstractTracer implements TracerRegistry {
	/**
	 * Plain HashMap, touched only inside the synchronized getTracer, keyed by "TEMN-" + product +
	 * "-" + tracer name.
	 */
	private final Map<String, TemnTracer> mapTracer = new HashMap<>();
	/**
	 * Keyed by the same combined service name as mapTracer, so each cached tracer gets its own SDK
	 * provider and exporter.
	 */
	private final Map<String, TracerProvider> tracerProviderPerService = new ConcurrentHashMap<>();
	/**
	 * Keyed by product name alone, so all tracers of one product share one propagator set.
	 */
	private final Map<String, ContextPropagators> propagatorsPerProduct = new ConcurrentHashMap<>();
	/**
	 * One carrier for the whole registry: setPropagationThread writes into it and
	 * getPropagationThread reads from it, so the last injection from any thread is what the next
	 * thread-propagated span sees.
	 */
	private final Map<String, String> mapThread = new ConcurrentHashMap<>();
	/**
	 * Filled in by buildSpanProcessor from the environment; here they only tag log entries.
	 */
	protected String hostName;
	protected int portNum;

	private static final String HOSTNAME = "hostName";
	private static final String PORTNUM = "portNum";
	private static final String SERVICE = "service";
	private static final String TRACERNAME = "tracerName";
	private static final String SPANNAME = "spanName";
	private static final String CONTEXT = "context";

	private static final BaggageEntryMetadata METADATA_UNLIMITED_PROPAGATION = BaggageEntryMetadata.create("unlimited");

	/**
	 * Read by the tracer and span constructors, so a change only affects objects created
	 * afterwards.
	 */
	private boolean disableTracer = false;


	/**
	 * Set Tracer mode
	 *
	 */
	@Override
	public void setTracerDisable(boolean bTracerDisable) {
		// buildSpanProcessor also overwrites this flag from the temn.tracer.disabled variable
		// whenever a provider is built.
		disableTracer = bTracerDisable;
	}

	/**
	 * Return tracer factor provider
	 *
	 * @return provider name
	 */
	@Override
	public String getProviderName() {
		return "opentelemetry";
	}

	/**
	 * Called through computeIfAbsent with the combined service name, so productName here is, for
	 * example, "TEMN-PAY-api" rather than "PAY".
	 */
	protected TracerProvider buildTracerProvider(String productName) {
		// create tracer provider
		try {
			SdkTracerProviderBuilder sdkTracerProviderBuilder = SdkTracerProvider.builder()
					.addSpanProcessor(buildSpanProcessor(productName));

			loggerDiag.prepareInfo("OpenTelemetry initialized.").tag(HOSTNAME, hostName).tag(PORTNUM, portNum).log();

			// set resources
			SdkTracerProvider sdkTracerProvider = sdkTracerProviderBuilder
					.setResource(buildResource(productName))
					.build();

			// Shuts down the provider, and with it the batch span processor, when the JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(sdkTracerProvider::close));
			return sdkTracerProvider;

		} catch (Exception e) {
			// log exception
			loggerAlert.prepareError("OpenTelemetry failed to be initialize.", e).tag(HOSTNAME, hostName)
					.tag(PORTNUM, portNum).log();
			// A null result makes computeIfAbsent store no entry, so the next tracer for this
			// service retries the build.
			return null;
		}

	}

	/**
	 * Reads host, port and the disable flag from the environment on every provider build,
	 * replacing the registry-wide values each time.
	 */
	protected SpanProcessor buildSpanProcessor(String productName) {
		hostName = AbstractLogger.getEnv("temn.tracer.host", "localhost");
		// A non-numeric port throws NumberFormatException, which buildTracerProvider catches and
		// turns into a null provider.
		portNum = Integer.parseInt(AbstractLogger.getEnv("temn.tracer.port", Constants.DEFAULT_PROP_TRACER_EXPORTER_PORT));
		disableTracer = Boolean.valueOf(AbstractLogger.getEnv("temn.tracer.disabled", Boolean.toString(false)));

		String endPoint = "http://" + hostName + ":" + portNum;

		return BatchSpanProcessor.builder(OtlpGrpcSpanExporter.builder()
				.setEndpoint(endPoint)
				.build())
				.build();
	}

	protected Resource buildResource(String productName) {
		// Sets service.name to the argument and merges it over the SDK default resource, so this
		// attribute wins over the default service name.
		Resource serviceNameResource = Resource
				.create(Attributes.of(AttributeKey.stringKey("service.name"), productName));
		return Resource.getDefault().merge(serviceNameResource);
	}

	protected ContextPropagators buildPropagators(String productName) {
		// Only W3C traceparent/tracestate propagation is configured; productName does not change
		// the result.
		return ContextPropagators.create(W3CTraceContextPropagator.getInstance());
	}

	private class TemnTracerImpl implements TemnTracer {

		protected ContextPropagators propagators;
		protected String tracerName;

		protected Tracer tracer = null;

		/**
		 * Per-thread map from tracer name to a stack of open spans, with a matching scope stack
		 * below; stacks made on one thread are invisible to stopCurrentSpan on another.
		 */
		protected ThreadLocal<Map<String, Deque<Span>>> mapStackSpan = ThreadLocal.withInitial(HashMap::new);
		protected ThreadLocal<Map<String, Deque<Scope>>> mapStackScope = ThreadLocal.withInitial(HashMap::new);

		/**
		 * When tracing is disabled, or the provider could not be built, tracer stays null and
		 * tracerName stays unset; TemnSpanImpl checks for that null tracer before using it.
		 */
		protected TemnTracerImpl(String productName, String tracerName) {
			// When the flag is set, propagators, provider and tracer all stay null; spans from
			// this tracer then return early.
			if ( !disableTracer ) {

				String serviceName = "TEMN-" + productName + "-" + tracerName;

				// Built once per product, even when several tracer names share it.
				propagators = propagatorsPerProduct.computeIfAbsent(productName,
						name -> buildPropagators(name));

				// A failed build yields null and leaves tracerName unset, which makes later spans
				// from this tracer no-ops.
				TracerProvider tracerProvider = tracerProviderPerService.computeIfAbsent(serviceName,
						name -> buildTracerProvider(name));

				if ( tracerProvider != null ) {
					this.tracerName = tracerName;

					try {
						tracer = tracerProvider.tracerBuilder("TemnTracer with OpenTelemetry").build();

						loggerDiag.prepareInfo("Tracer created.").tag(SERVICE, productName).tag(TRACERNAME, tracerName).log();
					}
					catch (Exception e) {
						// log exception
						loggerAlert.prepareError("Failed to create tracer.", e).tag(SERVICE, productName).tag(TRACERNAME, tracerName).log();
					}
				}
			}
			else {
				loggerDiag.prepareInfo("Tracer disable.").tag(SERVICE, productName).tag(TRACERNAME, tracerName).log();
			}
		}

		protected ContextPropagators getPropagators() {
			return propagators;
		}

		@Override
		public String getTracerName() {
			return tracerName;
		}

		@Override
		public TemnSpan startSpan(String spanName) {
			return new TemnSpanImpl(this, spanName, null, null, null);
		}

		@Override
		public TemnSpan getPropagationJMS(String spanName, BytesMessage msg) {
			return new TemnSpanImpl(this, spanName, msg, null, null);
		}

		@Override
		public TemnSpan getPropagationJMS(String spanName, MapMessage msg) {
			return new TemnSpanImpl(this, spanName, msg, null, null);
		}

		@Override
		public TemnSpan getPropagationJMS(String spanName, ObjectMessage msg) {
			return new TemnSpanImpl(this, spanName, msg, null, null);
		}

		@Override
		public TemnSpan getPropagationJMS(String spanName, StreamMessage msg) {
			return new TemnSpanImpl(this, spanName, msg, null, null);
		}

		@Override
		public TemnSpan getPropagationJMS(String spanName, TextMessage msg) {
			return new TemnSpanImpl(this, spanName, msg, null, null);
		}

		@Override
		public TemnSpan getPropagationHTTP(String spanName, HttpExchange exc) {
			return new TemnSpanImpl(this, spanName, exc, null, null);
		}

		@Override
		public TemnSpan getPropagationThread(String spanName) {
			return new TemnSpanImpl(this, spanName, mapThread, null, null);
		}

		@Override
		public <C> TemnSpan getPropagationCustom(String spanName, C carrier, MapGetter<C> getter) {
			return new TemnSpanImpl(this, spanName, null, carrier, getter);
		}

		@Override
		public void stopCurrentSpan() {
			// Ends the newest span and closes the newest scope on this thread's stacks; empty or
			// missing stacks do nothing. Errors are only logged, so a failed close never reaches
			// the caller.
			try {
				// tracerName keys the stacks; if it is null, the map lookup returns null and
				// nothing is stopped.
				Deque<Span> stackSpanObj = mapStackSpan.get().get(tracerName);
				if (stackSpanObj != null && !stackSpanObj.isEmpty()) {
					Span span = null;
					// ArrayDeque holds no nulls, so on a non-empty stack the first poll already
					// returns the newest element.
					while ( span == null ) {
						span = stackSpanObj.poll();
					}
					span.end();
				}

				// The span's own contextScope is not touched here; only stopSpan closes it.
				Deque<Scope> stackScopeObj = mapStackScope.get().get(tracerName);
				if (stackScopeObj != null && !stackScopeObj.isEmpty()) {
					Scope scope = null;
					while ( scope == null ) {
						scope = stackScopeObj.poll();
					}
					scope.close();
				}
			}
			catch (Exception e) {
				loggerAlert.error(e);
			}
		}

		@Override
		public TemnSpan getPropagationContext(String spanName, String contextId) {
			return new TemnSpanImpl(this, spanName, contextId, null, null);
		}
	}

	private class TemnSpanImpl implements TemnSpan {
		Span span = null;
		Scope scope = null;
		Scope contextScope = null;
		TemnTracerImpl temnTracer = null;

		/**
		 * Where the parent context comes from depends on the arguments: a custom carrier takes
		 * precedence, then the message type, and with neither the current context is used. On a
		 * disabled tracer, or one without a provider, span stays null and every tag and propagation
		 * call becomes a no-op.
		 */
		public <C> TemnSpanImpl(TemnTracerImpl temnTracer, String spanName, Object msg, C carrier,
				MapGetter<C> getter) {
			Diagnostic.Builder loginfo = loggerDiag.prepareInfo();

			// Disabled, unbuilt or failed tracers leave temnTracer, span and both scopes null,
			// which the null checks in later methods rely on.
			if ( disableTracer || (temnTracer == null) || (temnTracer.tracer == null) ) {
				loggerDiag.prepareInfo("Tracer disable.").tag(SPANNAME, spanName).log();
				return;
			}
			this.temnTracer = temnTracer;

			// Default parent source: whatever context is current on this thread when the span is
			// created.
			Context context = Context.current();

			boolean fromPropagation = false;
			boolean fromThread = false;
			SpanKind kind = SpanKind.INTERNAL;

			// Branch order decides the parent: a custom carrier beats msg, and msg is matched by
			// type in this order, so a message implementing two JMS interfaces uses the first one
			// listed. Any other msg type keeps the current context and is treated as
			// non-propagated.
			if (msg == null && carrier == null) {
				loginfo.tag(CONTEXT, "current");
			}
			else if (carrier != null) {
				context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(), carrier, new TextMapGetterAdapter<>(getter));
				loginfo.tag(CONTEXT, "Custom getter");
				fromPropagation = true;
				kind = SpanKind.SERVER;
			}
			else if (msg instanceof Map) {
				// A Map msg only comes from getPropagationThread, which passes the shared
				// mapThread.
				context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(), (Map<String, String>) msg, ThreadMap.getter);
				loginfo.tag(CONTEXT, "ThreadContext");
				fromPropagation = true;
				fromThread = true;
				kind = SpanKind.CONSUMER;
			}
			else
			if (msg instanceof BytesMessage) {
				// Each JMS branch reads trace headers through its type-specific getter and marks
				// the span CONSUMER.
				context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(), (BytesMessage) msg, JmsBytesMessageMap.getter);
				loginfo.tag(CONTEXT, "BytesMessage(JMS)");
				fromPropagation = true;
				kind = SpanKind.CONSUMER;
			}
			else
			if (msg instanceof MapMessage) {
				context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(), (MapMessage) msg, JmsMapMessageMap.getter);
				loginfo.tag(CONTEXT, "MapMessage(JMS)");
				fromPropagation = true;
				kind = SpanKind.CONSUMER;
			}
			else
			if (msg instanceof ObjectMessage) {
				context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(), (ObjectMessage) msg, JmsObjectMessageMap.getter);
				loginfo.tag(CONTEXT, "ObjectMessage(JMS)");
				fromPropagation = true;
				kind = SpanKind.CONSUMER;
			}
			else
			if (msg instanceof StreamMessage) {
				context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(), (StreamMessage) msg, JmsStreamMessageMap.getter);
				loginfo.tag(CONTEXT, "StreamMessage(JMS)");
				fromPropagation = true;
				kind = SpanKind.CONSUMER;
			}
			else
			if (msg instanceof TextMessage) {
				context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(), (TextMessage) msg, JmsTextMessageMap.getter);
				loginfo.tag(CONTEXT, "TextMessage(JMS)");
				fromPropagation = true;
				kind = SpanKind.CONSUMER;
			}
			else
			if (msg instanceof HttpExchange) {
				// Incoming HTTP exchanges are marked CLIENT, unlike custom carriers, which are
				// marked SERVER.
				context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(), (HttpExchange) msg, HttpMessageMap.getter);
				loginfo.tag(CONTEXT, "HttpMessage");
				fromPropagation = true;
				kind = SpanKind.CLIENT;
			}
			else
			if (msg instanceof String) {
				// The string is treated as a complete traceparent value, the same form
				// setPropagationString and getContextID produce, and wrapped as a one-entry
				// carrier.
				Map<String, String> carrierStr = new HashMap<>();
				carrierStr.put("traceparent", (String) msg);
				context = this.temnTracer.getPropagators().getTextMapPropagator().extract(Context.current(), carrierStr, StringMap.getter);
				loginfo.tag(CONTEXT, "HttpMessage");
				fromPropagation = true;
				kind = SpanKind.CONSUMER;
			}

			// Making the extracted context current lets startSpan take it as the default parent,
			// since setParent is not called for most kinds; stopSpan closes this scope last.
			contextScope = context.makeCurrent();

			Deque<Span> stackSpanObj = null;
			Deque<Scope> stackScopeObj = null;

			// Stacks are kept per thread and tracer name; the span and scope stacks are created
			// together, so when one key exists the other is assumed to exist as well.
			if (temnTracer.mapStackSpan.get().containsKey(temnTracer.getTracerName())) {
				stackSpanObj = temnTracer.mapStackSpan.get().get(temnTracer.getTracerName());
				stackScopeObj = temnTracer.mapStackScope.get().get(temnTracer.getTracerName());
			}
			else {
				stackSpanObj = new ArrayDeque<>();
				temnTracer.mapStackSpan.get().put(temnTracer.getTracerName(), stackSpanObj);
				stackScopeObj = new ArrayDeque<>();
				temnTracer.mapStackScope.get().put(temnTracer.getTracerName(), stackScopeObj);
			}

			// Spans are created with the shared SDK tracer of this TemnTracerImpl.
			SpanBuilder spanBuilder = temnTracer.tracer.spanBuilder(spanName);
			spanBuilder.setSpanKind(kind);

			// Only thread propagation reparents onto the top of this thread's stack; every other
			// propagated kind keeps the extracted context, which is not passed to setParent here.
			// When the stack is empty, a thread span gets no explicit parent.
			if ( fromPropagation ) {
				if ( fromThread ) {
					Span parentSpan = null;
					if ( !stackSpanObj.isEmpty() ) {
						parentSpan = stackSpanObj.peek();
						spanBuilder.setParent(context.with(parentSpan));
					}
				}
			}
			else {
				// Covers both the "current" case and an unrecognised msg type; this overrides the
				// INTERNAL kind set above.
				spanBuilder.setSpanKind(SpanKind.PRODUCER);
			}
			// The new span becomes current, so spans started later on this thread default to it as
			// parent.
			span = spanBuilder.startSpan();
			scope = span.makeCurrent();

			span.makeCurrent();

			// Passes the new trace id to the inherited replaceUUID under the key "uuId".
			replaceUUID("uuId", span.getSpanContext().getTraceId());
			loginfo.msg("Temn created as root");

			// Copies log4j ThreadContext customerId and tenantId onto the span when present;
			// absent keys add no attribute.
			String customerId = ThreadContext.get("customerId");
			if (customerId != null) {
				span.setAttribute("customerId", customerId);
			}

			String tenantId = ThreadContext.get("tenantId");
			if (tenantId != null) {
				span.setAttribute("tenantId", tenantId);
			}

			// Pushing last means a span is on the stack only after it has fully started;
			// stopCurrentSpan then finds it as the newest entry.
			stackSpanObj.push(span);
			stackScopeObj.push(scope);

			loginfo.log();
		}

		@Override
		public TemnSpanImpl addEvent(String event) {
			if (span != null) {
				span.addEvent(event);
			}
			return this;
		}

		@Override
		public TemnSpanImpl tag(String key, String value) {
			if (span != null) {
				span.setAttribute(key, value);
			}
			return this;
		}

		@Override
		public TemnSpanImpl tag(String key, String text, Object... params) {
			if (span != null) {
				// Log4j "{}" placeholders are filled in order, so tag("q", "id={} n={}", 7, 2)
				// stores "id=7 n=2".
				span.setAttribute(key, ParameterizedMessage.format(text, params));
			}
			return this;
		}

		@Override
		public TemnSpanImpl tag(String key, boolean value) {
			if (span != null) {
				span.setAttribute(key, value);
			}
			return this;
		}

		@Override
		public TemnSpanImpl tag(String key, double value) {
			if (span != null) {
				span.setAttribute(key, value);
			}
			return this;
		}

		@Override
		public TemnSpanImpl tag(String key, long value) {
			if (span != null) {
				span.setAttribute(key, value);
			}
			return this;
		}

		@Override
		public void stopSpan() {
			if (span != null) {
				try {
					// Removes the newest stack entries, which are this span's only when spans on
					// this thread and tracer stop in reverse order of creation.
					Deque<Span> stackSpanObj = temnTracer.mapStackSpan.get().get(temnTracer.getTracerName());
					if (stackSpanObj != null && !stackSpanObj.isEmpty()) stackSpanObj.poll();
					Deque<Scope> stackScopeObj = temnTracer.mapStackScope.get().get(temnTracer.getTracerName());
					if (stackScopeObj != null && !stackScopeObj.isEmpty()) stackScopeObj.poll();

					// The span scope was opened after contextScope, so it is closed first to
					// unwind the thread's context in reverse order.
					span.end();
					scope.close();
					contextScope.close();
				}
				catch (Exception e) {
					loggerAlert.error(e);
				}
			}
		}

		@Override
		public String getTracerID() {
			// Needs a started span; on a disabled span, span is null and this call throws
			// NullPointerException, as do getSpanID and getContextID.
			return span.getSpanContext().getTraceId();
		}

		@Override
		public String getSpanID() {
			return span.getSpanContext().getSpanId();
		}

		@Override
		public String getContextID() {
			// Builds a traceparent-style string: version "00", trace id, span id and trace flags
			// joined by dashes, usable as input to getPropagationContext.
			return "00-" + span.getSpanContext().getTraceId() + "-" + span.getSpanContext().getSpanId() + "-"
					+ span.getSpanContext().getTraceFlags().toString();
		}

		@Override
		public void setPropagationJMS(BytesMessage msg) {
			if (span != null) {
				// Making the span current first ensures Context.current() holds this span and not
				// a later one when it is injected below.
				makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), msg, JmsBytesMessageMap.setter);
			}
		}

		@Override
		public void setPropagationJMS(MapMessage msg) {
			if (span != null) {
				makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), msg, JmsMapMessageMap.setter);
			}
		}

		@Override
		public void setPropagationJMS(ObjectMessage msg) {
			if (span != null) {
				makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), msg, JmsObjectMessageMap.setter);
			}
		}

		@Override
		public void setPropagationJMS(StreamMessage msg) {
			if (span != null) {
				makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), msg, JmsStreamMessageMap.setter);
			}
		}

		@Override
		public void setPropagationJMS(TextMessage msg) {
			if (span != null) {
				makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), msg, JmsTextMessageMap.setter);
			}
		}

		@Override
		public void setPropagationHTTP(HttpURLConnection con) {
			if (span != null) {
				makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), con, HttpMessageMap.setter);
			}
		}

		@Override
		public void setPropagationThread() {
			if (span != null) {
				makeCurrent();
				// Writes into the registry-wide mapThread, which the next getPropagationThread
				// call on any thread reads.
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), mapThread, ThreadMap.setter);
			}
		}

		@Override
		public String setPropagationString() {
			// Returns null when the span is null, because the carrier then stays empty; otherwise
			// it returns the injected traceparent value.
			Map<String, String> carrier = new HashMap<>();
			if (span != null) {
				makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), carrier, StringMap.setter);
			}
			return carrier.get("traceparent");
		}

		@Override
		public <C> void setPropagationCustom(C carrier, TextMapSetter<C> setter) {
			if (span != null) {
				makeCurrent();
				temnTracer.getPropagators().getTextMapPropagator().inject(Context.current(), carrier, setter);
			}
		}

		@Override
		public void makeCurrent() {
			if (span != null) {
				// Already current: the no-op scope must not replace the one stopSpan closes.
				Scope current = span.makeCurrent();
				if (current != Scope.noop()) scope = current;
			}
		}

		@Override
		public void setBaggage(String key, String text) {
			Baggage.builder().put(key, text, METADATA_UNLIMITED_PROPAGATION).build();
		}


	}

	/**
	 * Synchronized, so concurrent first calls build one tracer; tracers are cached by the combined
	 * service name, so repeated calls return the same instance.
	 */
	@Override
	public synchronized TemnTracer getTracer(String productName, String tracerName) {
		// Same key as tracerProviderPerService uses, so a cached tracer and its provider
		// correspond one to one.
		String serviceName = "TEMN-" + productName + "-" + tracerName;
		TemnTracer tracer = null;
		if (mapTracer.containsKey(serviceName)) {
			tracer = mapTracer.get(serviceName);
		} else {
			// A tracer created while disabled, or whose provider failed, is cached with a null SDK
			// tracer and stays that way for this service name.
			tracer = new TemnTracerImpl(productName, tracerName);
			mapTracer.put(serviceName, tracer);
		}
		return tracer;
	}
}
