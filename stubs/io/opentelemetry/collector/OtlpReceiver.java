/*
 * Stand-in for the OpenTelemetry collector: a small OTLP/gRPC receiver on 127.0.0.1 that keeps the
 * log records and spans it receives so they can be read back.
 * Start it alone with (from the repository root):
 *   mvn -q -pl 001_com test-compile exec:java -Dexec.skip=false -Dexec.classpathScope=test -Dexec.mainClass=io.opentelemetry.collector.OtlpReceiver -Dexec.args=4317
 */
package io.opentelemetry.collector;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;
import io.opentelemetry.proto.collector.logs.v1.ExportLogsServiceRequest;
import io.opentelemetry.proto.collector.logs.v1.ExportLogsServiceResponse;
import io.opentelemetry.proto.collector.logs.v1.LogsServiceGrpc;
import io.opentelemetry.proto.collector.trace.v1.ExportTraceServiceRequest;
import io.opentelemetry.proto.collector.trace.v1.ExportTraceServiceResponse;
import io.opentelemetry.proto.collector.trace.v1.TraceServiceGrpc;
import io.opentelemetry.proto.logs.v1.LogRecord;
import io.opentelemetry.proto.trace.v1.Span;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class OtlpReceiver {

    private final List<LogRecord> logRecords = new ArrayList<>();
    private final List<Span> spans = new ArrayList<>();
    private final Server server;

    private OtlpReceiver(int port) {
        // Only the logs and trace services are registered, so gRPC answers a metrics export with
        // UNIMPLEMENTED here, unlike the collector, whose OTLP receiver takes metrics when a
        // metrics pipeline uses it.
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port))
                .addService(new LogsServiceGrpc.LogsServiceImplBase() {
                    @Override
                    public void export(ExportLogsServiceRequest request, StreamObserver<ExportLogsServiceResponse> response) {
                        synchronized (OtlpReceiver.this) {
                            request.getResourceLogsList().forEach(resource -> resource.getScopeLogsList()
                                    .forEach(scope -> logRecords.addAll(scope.getLogRecordsList())));
                            OtlpReceiver.this.notifyAll();
                        }
                        response.onNext(ExportLogsServiceResponse.getDefaultInstance());
                        response.onCompleted();
                    }
                })
                .addService(new TraceServiceGrpc.TraceServiceImplBase() {
                    @Override
                    public void export(ExportTraceServiceRequest request, StreamObserver<ExportTraceServiceResponse> response) {
                        synchronized (OtlpReceiver.this) {
                            request.getResourceSpansList().forEach(resource -> resource.getScopeSpansList()
                                    .forEach(scope -> spans.addAll(scope.getSpansList())));
                            OtlpReceiver.this.notifyAll();
                        }
                        response.onNext(ExportTraceServiceResponse.getDefaultInstance());
                        response.onCompleted();
                    }
                })
                .build();
    }

    /** Starts a receiver on 127.0.0.1:port (0 picks a free port, see {@link #port()}). */
    public static OtlpReceiver start(int port) throws IOException {
        OtlpReceiver receiver = new OtlpReceiver(port);
        receiver.server.start();
        return receiver;
    }

    public int port() {
        return server.getPort();
    }

    /** The log records received so far, in arrival order. */
    public synchronized List<LogRecord> logRecords() {
        return new ArrayList<>(logRecords);
    }

    /** The spans received so far, in arrival order. */
    public synchronized List<Span> spans() {
        return new ArrayList<>(spans);
    }

    /** Waits until at least count log records arrived or the timeout passed; returns those received. */
    public synchronized List<LogRecord> awaitLogRecords(int count, long timeoutMillis) throws InterruptedException {
        return await(logRecords, count, timeoutMillis);
    }

    /** Waits until at least count spans arrived or the timeout passed; returns those received. */
    public synchronized List<Span> awaitSpans(int count, long timeoutMillis) throws InterruptedException {
        return await(spans, count, timeoutMillis);
    }

    private <T> List<T> await(List<T> received, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (received.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(received);
    }

    public void stop() throws InterruptedException {
        server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
    }

    /** Runs a receiver on the port given (default 4317) and prints what it receives. */
    public static void main(String[] args) throws Exception {
        OtlpReceiver receiver = start(args.length > 0 ? Integer.parseInt(args[0]) : 4317);
        System.out.println("OTLP/gRPC receiver listening on 127.0.0.1:" + receiver.port());
        int logs = 0;
        int traces = 0;
        while (!Thread.currentThread().isInterrupted()) {
            synchronized (receiver) {
                receiver.wait(1000);
                for (; logs < receiver.logRecords.size(); logs++) {
                    System.out.println("log: " + receiver.logRecords.get(logs).getBody().getStringValue());
                }
                for (; traces < receiver.spans.size(); traces++) {
                    System.out.println("span: " + receiver.spans.get(traces).getName());
                }
            }
        }
    }
}
