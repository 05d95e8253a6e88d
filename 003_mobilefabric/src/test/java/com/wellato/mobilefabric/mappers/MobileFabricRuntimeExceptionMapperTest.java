/*
 * Starts an embedded Jetty server on a loopback port, with Jersey serving a resource that always
 * throws MobileFabricRuntimeException together with MobileFabricRuntimeExceptionMapper, and calls
 * it over HTTP. The test checks that the mapper turns the exception into status 500 with the
 * exception's message as the body. It also checks that a line naming the request's method and path
 * reaches the log, which an appender added to the root logger captures.
 */
package com.wellato.mobilefabric.mappers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.io.StringWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.Test;

class MobileFabricRuntimeExceptionMapperTest {

    @Path("accounts")
    public static class FailingResource {
        @GET
        public String get() {
            throw new MobileFabricRuntimeException("account store unavailable");
        }
    }

    @Test
    void mapsTheExceptionToA500WithItsMessage() throws Exception {
        // The cast to the core LoggerContext needs log4j-core as the active implementation. The
        // appender writes only the message (%m%n) into a StringWriter so the logged text can be
        // searched. It must be started and attached before the request is sent.
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        StringWriter log = new StringWriter();
        WriterAppender appender = WriterAppender.createAppender(
                PatternLayout.newBuilder().withPattern("%m%n").build(), null, log, "capture", false, true);
        appender.start();
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(new ServletContainer(
                new ResourceConfig(FailingResource.class, MobileFabricRuntimeExceptionMapper.class))), "/api/*");
        server.setHandler(handler);
        server.start();
        try {
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                    URI.create("http://127.0.0.1:" + connector.getLocalPort() + "/api/accounts")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(500, response.statusCode());
            assertEquals("account store unavailable", response.body());
            // The captured log is passed as the failure message, so a mismatch shows what was
            // logged.
            assertTrue(log.toString().contains("Request, GET, /api/accounts"), log.toString());
        } finally {
            // The server is stopped in finally so its port is released even when an assertion
            // fails.
            server.stop();
        }
    }
}
