/*
 * Runs the diagnosis engines against real local services: PostgreSQL on 5432, Redis on 6379,
 * Memcached on 11211, a JDK HttpServer on a free port, and a keystore made with keytool. Each test
 * builds a JSON input of modules and features through execute and runs it through the engine
 * DiagEngineFactory returns for a DiagExecutionStrategy. The result is flattened into parameters
 * keyed by name. Static setup points Log4j at a test configuration writing into a temporary
 * directory and registers the module with DiagWhoAmI before any engine runs. The logs assertions
 * depend on that configuration.
 */
package com.wellato.mobilefabric.diagnosis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.wellato.mobilefabric.diagnosis.defaults.features.utility.CacheFeatureUtility;
import com.wellato.mobilefabric.diagnosis.defaults.features.utility.DatabaseFeatureUtility;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import org.apache.logging.log4j.core.config.Configurator;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;

class DiagEngineTest {

    /**
     * The module registered with DiagWhoAmI; the DEFAULT and UNION tests put their default
     * features under this name.
     */
    private static final String MODULE = "diag-module";
    /**
     * Shared endpoint at /health answering 200 with the body 'ok'; started once for the whole
     * class and stopped after all tests.
     */
    private static HttpServer server;
    @TempDir
    static Path logDir;

    @BeforeAll
    static void setUp() throws Exception {
        // The assertions expect diag.log under this directory, so the property is set before Log4j
        // is reconfigured with the test configuration.
        System.setProperty("diagnosis.log.dir", logDir.toString());
        Configurator.reconfigure(DiagEngineTest.class.getResource("/diagnosis/log4j2-diagnosis.xml").toURI());
        DiagWhoAmI.setWhoAmI("diag-project", MODULE);
        // Port 0 lets the operating system pick a free port; tests read it back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/health", exchange -> {
            // A length of 2 matches the two bytes of 'ok' written below.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write("ok".getBytes());
            }
        });
        server.start();
    }

    @AfterAll
    static void tearDown() {
        server.stop(0);
    }

    @Test
    void defaultEngineProbesEveryFeatureOfThisHost(@TempDir Path dir) throws Exception {
        String keystore = dir.resolve("diag.p12").toString();
        // keytool creates a PKCS12 store holding a single RSA key pair under alias 'diag', valid
        // for 10 days, so the certificate falls inside the one-month expiry window checked later.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "diag", "-keyalg", "RSA", "-dname", "CN=diag-test", "-validity", "10",
                "-storetype", "PKCS12", "-keystore", keystore, "-storepass", "secret123").inheritIO().start();
        // Exit code 0 confirms the keystore exists before the engine opens it.
        assertEquals(0, keytool.waitFor());
        // Six features under one module; each gets depth and complexity 9 from the feature helper.
        JSONObject features = new JSONObject()
                .put("cpu_details", feature(Collections.emptyMap()))
                .put("sys_vars_details", feature(Collections.emptyMap()))
                .put("logs", feature(Collections.emptyMap()))
                .put("security", feature(Map.of("security_keystore_path", keystore,
                        "security_keystore_password", "secret123", "security_cert_aliases", "diag,missing")))
                .put("db", feature(database("mobilefabric")))
                .put("cache", feature(Map.of("cache_host", "127.0.0.1:6379", "cache_type", "redis")));

        DiagOutputDTO output = execute(DiagExecutionStrategy.DEFAULT, null, new JSONObject().put(MODULE, features));

        JsonNode json = new ObjectMapper().readTree(DiagUtility.getObjectAsString(output));
        // All six requested features must appear in the serialized featureMap of the module.
        assertEquals(6, json.at("/moduleOutputMap/" + MODULE + "/featureMap").size());
        Map<String, DiagFQParamDTO> params = byName(DiagUtility.convertEngineOutputToList(output));
        assertEquals(System.getProperty("os.version"), value(params, "cpu_details_os_version"));
        assertTrue(Double.parseDouble(value(params, "cpu_details_ram_size")) > 0);
        assertTrue(Integer.parseInt(value(params, "cpu_details_thread_count")) > 0);
        HardwareAbstractionLayer hardware = new SystemInfo().getHardware();
        // Dividing by 1048576 = 1024 * 1024 converts bytes to megabytes.
        long totalMB = hardware.getMemory().getTotal() / 1048576;
        // RAM in use is total minus available, in MB. The tolerance is a tenth of total memory,
        // covering changes between the engine's reading and this one; with 16384 MB total the
        // allowed gap is 1638 MB.
        assertEquals(totalMB - hardware.getMemory().getAvailable() / 1048576,
                Double.parseDouble(value(params, "cpu_details_ram_usage")), totalMB / 10);
        // Uptime is compared in minutes, with one minute of tolerance between the two readings.
        assertEquals(hardware.getProcessor().getSystemUptime() / 60.0,
                Double.parseDouble(value(params, "cpu_details_uptime")), 1);
        assertEquals(System.getProperty("java.home"), value(params, "sys_vars_details_java_home"));
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()),
                value(params, "sys_vars_details_java_available_processors"));
        // The WARN level, the DiagConsole appender and the diag.log path are what the Log4j
        // configuration loaded in setUp is expected to hold.
        assertEquals("WARN", value(params, "logs_root_logger_level"));
        assertTrue(value(params, "logs_root_logger_appender").contains("AppenderName : DiagConsole"));
        assertTrue(value(params, "logs_root_logger_appender").contains("File Name : " + logDir.resolve("diag.log")));
        assertTrue(value(params, "logs_config_source_path").endsWith("log4j2-diagnosis.xml"));
        // The generated store holds one entry, and the all-certificates text must list it once,
        // with exactly one 'Issuer : ' in it.
        assertEquals("1", value(params, "security_keystore_size"));
        String allCerts = value(params, "security_all_certs_info");
        assertTrue(allCerts.contains("CN=diag-test"));
        assertEquals(1, Pattern.compile("Issuer : ").matcher(allCerts).results().count(), allCerts);
        assertTrue(value(params, "security_certs_expiring_in_month").contains("CN=diag-test"));
        // Requesting 'diag,missing' leaves security_cert_info with UNKNOWN_ERROR. That one failed
        // parameter makes the whole security feature BAD, although its other parameters succeed.
        assertEquals(DiagErrorCodes.UNKNOWN_ERROR, params.get("security_cert_info").getParameterErrorCode());
        assertEquals(DiagResultCategory.BAD, feature(output, MODULE, "security").getResultCategory());
        assertEquals("true", value(params, "db_connectivity"));
        assertEquals("PostgreSQL", value(params, "db_type"));
        assertTrue(Integer.parseInt(value(params, "db_max_connections")) > 0);
        assertEquals("redis", value(params, "cache_type"));
        assertEquals("true", value(params, "cache_connectivity"));
        // Only a leading 'digits then dot' shape is checked, so any server release passes.
        assertTrue(value(params, "cache_version").matches("\\d+\\..*"));
    }

    @Test
    void basicEngineRunsTheProjectSupplierAndKeepsAFailingFeatureAsError() throws Exception {
        // Both features point at the local /health endpoint; only the supplier decides that
        // 'broken' throws.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/health";
        JSONObject features = new JSONObject()
                .put("endpoint", feature(Map.of("url", url)))
                .put("broken", feature(Map.of("url", url)));

        // BASIC runs the functions the project supplier returns for module 'gateway'.
        DiagOutputDTO output = execute(DiagExecutionStrategy.BASIC, new ProjectSupplier(),
                new JSONObject().put("gateway", features));

        Map<String, DiagFQParamDTO> params = byName(DiagUtility.convertEngineOutputToList(output));
        DiagFQParamDTO endpoint = params.get("endpoint_status");
        assertEquals(DiagParameterSource.PROJECT, endpoint.getParameterSource());
        // doHttpGet returns JSON whose gethttpstatuscode key holds the HTTP status, here 200 from
        // the /health handler.
        assertEquals(200, new JSONObject(endpoint.getParameterValue()).getInt("gethttpstatuscode"));
        assertEquals(DiagResultCategory.BAD, feature(output, "gateway", "broken").getResultCategory());
        // The throwing feature shows up as a parameter named 'unknown', carrying UNKNOWN_ERROR and
        // the exception's message as its description.
        assertEquals(DiagErrorCodes.UNKNOWN_ERROR, params.get("unknown").getParameterErrorCode());
        assertEquals("backend down", params.get("unknown").getParameterErrorDescription());
    }

    @Test
    void unionEngineMergesProjectAndDefaultOutputsAndReportsAFailedLogin() throws Exception {
        // Default features under MODULE use a wrong database password and Memcached; the project
        // feature under 'gateway' reaches the HTTP endpoint.
        JSONObject defaults = new JSONObject()
                .put("db", feature(database("wrong-password")))
                .put("cache", feature(Map.of("cache_host", "127.0.0.1:11211", "cache_type", "memcached")));
        JSONObject project = new JSONObject().put("endpoint",
                feature(Map.of("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/health")));

        DiagOutputDTO output = execute(DiagExecutionStrategy.UNION_OF_BASIC_AND_DEFAULT, new ProjectSupplier(),
                new JSONObject().put(MODULE, defaults).put("gateway", project));

        Map<String, DiagFQParamDTO> params = byName(DiagUtility.convertEngineOutputToList(output));
        assertEquals(DiagParameterSource.PROJECT, feature(output, "gateway", "endpoint").getParameterSource());
        assertEquals(DiagParameterSource.DEFAULT, feature(output, MODULE, "db").getParameterSource());
        // A failed login appears as an error on db_connectivity whose description mentions the
        // password, and it marks the db feature BAD. The cache feature in the same module still
        // succeeds.
        assertEquals(DiagErrorCodes.UNKNOWN_ERROR, params.get("db_connectivity").getParameterErrorCode());
        assertTrue(params.get("db_connectivity").getParameterErrorDescription().contains("password"));
        assertEquals(DiagResultCategory.BAD, feature(output, MODULE, "db").getResultCategory());
        assertEquals("memcached", value(params, "cache_type"));
        assertEquals("true", value(params, "cache_connectivity"));
        assertTrue(value(params, "cache_version").matches("\\d+\\..*"));
    }

    @Test
    void databaseConnectionIsDroppedOnCloseAndOnAFailedLogin() {
        // Two separate holders: one for a connection that should succeed, one for a login that
        // should fail.
        DiagStateHolder state = new DiagStateHolder();
        DiagStateHolder failedLogin = new DiagStateHolder();
        DatabaseFeatureUtility.registerConnection("127.0.0.1:5432/mobilefabric", "postgresql", "mobilefabric", "mobilefabric", state);
        // Closing and then registering again must leave a usable connection, which isDBAccessible
        // checks next.
        DatabaseFeatureUtility.closeConnection(state);
        DatabaseFeatureUtility.registerConnection("127.0.0.1:5432/mobilefabric", "postgresql", "mobilefabric", "mobilefabric", state);
        assertEquals("true", DatabaseFeatureUtility.isDBAccessible());

        DatabaseFeatureUtility.registerConnection("127.0.0.1:5432/mobilefabric", "postgresql", "mobilefabric", "wrong-password", failedLogin);
        // After the failed login no database type is reported, so the connection registered with
        // the first holder is no longer in use.
        assertNull(DatabaseFeatureUtility.getDBType());
        // Closing through the first holder afterwards must still complete without an exception.
        DatabaseFeatureUtility.closeConnection(state);
    }

    @Test
    void redisClientIsShutDownOnCloseAndOpenedAgainOnTheNextRegistration() throws Exception {
        // Baseline count of netty event loop threads, so a client left running would show up as
        // extra threads.
        long threadsBefore = eventLoopThreads();
        DiagStateHolder state = new DiagStateHolder();
        // Register, close, register again: the second registration must open a fresh client after
        // the first was shut down.
        CacheFeatureUtility.registerCacheClient("127.0.0.1:6379", "redis", state);
        CacheFeatureUtility.closeConnection(state);
        CacheFeatureUtility.registerCacheClient("127.0.0.1:6379", "redis", state);
        assertEquals("true", CacheFeatureUtility.isCacheAccessible());
        CacheFeatureUtility.closeConnection(state);

        // netty ends an event loop after a quiet period of about two seconds
        for (int i = 0; i < 100 && eventLoopThreads() > threadsBefore; i++) {
            Thread.sleep(100);
        }
        // The loop waits up to 100 × 100 ms = 10 s for the event loops to end; afterwards no more
        // may remain than at the start.
        assertTrue(eventLoopThreads() <= threadsBefore);
    }

    @Test
    void httpGetClosesItsConnectionOnceAnswered() throws Exception {
        // A loopback listener on a free port with a backlog of 1; accepting happens on a separate
        // thread so doHttpGet can run here.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            FutureTask<Boolean> closedByClient = new FutureTask<>(() -> {
                try (Socket socket = listener.accept()) {
                    socket.setSoTimeout(5000);
                    // The reply is written before the request is read. The loop then reads until
                    // end of stream, which arrives only when the client closes its side; the
                    // 5-second timeout turns a connection left open into an exception instead of a
                    // hang.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
                    InputStream request = socket.getInputStream();
                    while (request.read() != -1) {
                    }
                    return true;
                }
            });
            new Thread(closedByClient).start();
            DiagUtility.doHttpGet("http://127.0.0.1:" + listener.getLocalPort() + "/");
            // get blocks until the listener thread returns; true means it saw the client close the
            // connection.
            assertTrue(closedByClient.get());
        }
    }

    /**
     * Counts threads named with netty's default event loop prefix 'nioEventLoopGroup'.
     */
    private static long eventLoopThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("nioEventLoopGroup")).count();
    }

    /**
     * Wraps each module's features as {featureMap: ...} under moduleInputMap and adds corrId
     * 'diag-1'. The JSON is parsed through DiagUtility into the engine's input, then run by the
     * engine for the given strategy and supplier.
     */
    private static DiagOutputDTO execute(DiagExecutionStrategy strategy, IDiagFunctionSupplier supplier,
            JSONObject modules) throws Exception {
        JSONObject moduleInputMap = new JSONObject();
        for (String module : modules.keySet()) {
            moduleInputMap.put(module, new JSONObject().put("featureMap", modules.getJSONObject(module)));
        }
        String json = new JSONObject().put("corrId", "diag-1").put("moduleInputMap", moduleInputMap).toString();
        return DiagEngineFactory.getEngine(strategy, supplier).execute(DiagUtility.getDiagInputFromJsonString(json));
    }

    /**
     * Every feature gets depth and complexity 9, above the level 1 that ProjectSupplier maps its
     * features to.
     */
    private static JSONObject feature(Map<String, String> parameters) {
        return new JSONObject().put("depth", 9).put("complexity", 9).put("parameters", parameters);
    }

    private static Map<String, String> database(String password) {
        return Map.of("db_host", "127.0.0.1:5432/mobilefabric", "db_type", "postgresql",
                "db_user", "mobilefabric", "db_password", password);
    }

    /**
     * Throws NullPointerException if the module is absent from the output.
     */
    private static DiagFeatureOutputDTO feature(DiagOutputDTO output, String module, String feature) {
        return output.getModuleOutputMap().get(module).getFeatureMap().get(feature);
    }

    /**
     * If two features emit the same parameter name, the later one in the list wins, so assertions
     * rely on names being unique across the run.
     */
    private static Map<String, DiagFQParamDTO> byName(List<DiagFQParamDTO> list) {
        Map<String, DiagFQParamDTO> params = new HashMap<>();
        list.forEach(p -> params.put(p.getParameterName(), p));
        return params;
    }

    /**
     * Fails with the parameter's error description if it carries any error code other than
     * NO_ERROR, then returns its value. A name that is absent throws NullPointerException.
     */
    private static String value(Map<String, DiagFQParamDTO> params, String name) {
        DiagFQParamDTO param = params.get(name);
        assertEquals(DiagErrorCodes.NO_ERROR, param.getParameterErrorCode(), name + ": " + param.getParameterErrorDescription());
        return param.getParameterValue();
    }

    /** A project's own diagnosis: module "gateway" checks its endpoint over HTTP; "broken" always fails. */
    private static final class ProjectSupplier implements IDiagFunctionSupplier {

        @Override
        public String getProjectName() {
            return "diag-project";
        }

        @Override
        public List<String> getModulesSupported() {
            return Arrays.asList("gateway");
        }

        @Override
        public Map<String, Integer> getFeatureDepthMapping(String module) {
            // Maps features 'endpoint' and 'broken' to level 1 for module 'gateway'; any other
            // module gets null.
            return "gateway".equals(module) ? Map.of("endpoint", 1, "broken", 1) : null;
        }

        @Override
        public Map<String, Integer> getFeatureComplexityMapping(String module) {
            // Complexity reuses the depth mapping unchanged.
            return getFeatureDepthMapping(module);
        }

        @Override
        public IDiagFeatureFunction getFeatureFunction(String module, String feature, int depth, int complexity) {
            // The feature name alone selects the function; depth and complexity are ignored.
            if ("broken".equals(feature)) {
                return input -> {
                    throw new IllegalStateException("backend down");
                };
            }
            return input -> {
                DiagFeatureOutputDTO output = new DiagFeatureOutputDTO();
                // The raw JSON from doHttpGet is stored as a JSONSTRING parameter named
                // endpoint_status.
                output.getOutputParameters().add(new DiagParameterDTO("endpoint_status",
                        DiagParameterType.JSONSTRING, DiagUtility.doHttpGet(input.getParameters().get("url"))));
                return output;
            };
        }

        /**
         * The lifecycle hooks do nothing in this supplier.
         */
        @Override
        public void moduleStart(DiagModuleInputDTO moduleInput) {
        }

        @Override
        public void moduleFinish(DiagModuleInputDTO moduleInput) {
        }

        @Override
        public void featureStart(DiagFeatureInputDTO featureInput) {
        }

        @Override
        public void featureFinish(String moduleName, DiagStateHolder moduleState, String featureName,
                DiagStateHolder featureState) {
        }
    }
}
