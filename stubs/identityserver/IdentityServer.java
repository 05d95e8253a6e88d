/*
 * Stand-in for the identity and accounts server that the gateway (com.wellato.api) calls over HTTP:
 * a plain sign-in service on 127.0.0.1 with its own RSA signing key and self-signed certificate,
 * answering from the user, app, issuer and trust group data it is started with
 * (stubs/identityserver/identity-data.json by default). Each issuer of the data is served under its
 * own path (e.g. /accounts, /auth), and every route is served under every issuer.
 * Its licence endpoint always answers an expired licence status.
 * Start it alone with (from the repository root; arguments: data file, port):
 *   mvn -q -pl 001_com test-compile exec:java -Dexec.skip=false -Dexec.classpathScope=test -Dexec.mainClass=identityserver.IdentityServer -Dexec.args="stubs/identityserver/identity-data.json 8090"
 */
package identityserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class IdentityServer {

    /** Answers one route; throw nothing for a refusal, answer it with {@link Reply#status}. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** What a handler gets: the issuer it was called under, the request and the server. */
    public static final class Call {
        public final IdentityServer server;
        public final String issuerName;
        public final JSONObject issuer;
        public final String method;
        public final Map<String, String> pathParams;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Headers headers;
        public final String body;

        Call(IdentityServer server, String issuerName, String method, Map<String, String> pathParams,
                Map<String, String> query, String body, Headers headers) {
            this.server = server;
            this.issuerName = issuerName;
            this.issuer = server.data.getJSONObject("issuers").getJSONObject(issuerName);
            this.method = method;
            this.pathParams = pathParams;
            this.query = query;
            this.body = body;
            this.headers = headers;
            this.form = parseForm(body);
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** The verified claims of the token in the given header ("Bearer " optional), or null. */
        public JSONObject tokenClaims(String headerName) {
            String value = header(headerName);
            return value == null ? null : server.verify(value.replaceFirst("^(?i)bearer ", "").trim());
        }

        /** The claims of the Authorization token while its session is open, else null. */
        public JSONObject openSession() {
            JSONObject claims = tokenClaims("Authorization");
            return claims != null && server.sessions.contains(claims.optString("_session_id")) ? claims : null;
        }
    }

    /** A handler's answer: a status and a JSON body (or none). */
    public static final class Reply {
        final int status;
        final String body;

        private Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Reply json(Object body) {
            return new Reply(200, body.toString());
        }

        public static Reply status(int status, String message) {
            return new Reply(status, new JSONObject().put("message", message).toString());
        }
    }

    private final JSONObject data;
    private final KeyPair keyPair;
    private final X509Certificate certificate;
    private final String keyId;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private HttpServer httpServer;
    private ExecutorService executor;

    /**
     * Makes a server with a fresh signing key and certificate over the given data; nothing listens
     * until {@link #start(int)}.
     */
    public IdentityServer(JSONObject data) throws GeneralSecurityException {
        this.data = data;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keyPair = generator.generateKeyPair();
        this.certificate = selfSigned(keyPair);
        this.keyId = hex(MessageDigest.getInstance("SHA-256").digest(keyPair.getPublic().getEncoded())).substring(0, 16);
        route("POST", "/login", IdentityServer::login);
        route("GET", "/metadata/{keyId}", IdentityServer::metadata);
        route("POST", "/ping", IdentityServer::ping);
        route("GET", "/api/v1/license", call -> Reply.json(new JSONObject().put("info", new JSONObject()
                .put("license_status", new JSONObject().put("status", "RUNTIME_GRACE_PERIOD_EXPIRED")
                        .put("reason", "licence expired")))));
        route("GET", "/api/v1/s2s_trust_security_group/{env}", IdentityServer::trustSecurityGroup);
        route("GET", "/appconfig/integrity", IdentityServer::integrity);
        GatewayEndpoints.register(this);
    }

    public static JSONObject readData(Path file) throws IOException {
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** Adds or replaces the route for method and path, where a {name} segment matches any one segment. */
    public IdentityServer route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
        return this;
    }

    /** Listens on 127.0.0.1 and the given port, 0 for a free one. */
    public IdentityServer start(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        httpServer.setExecutor(executor);
        httpServer.start();
        return this;
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    public JSONObject data() {
        return data;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    /** The URL of the named issuer of the data, e.g. http://127.0.0.1:PORT/auth. */
    public String url(String issuerName) {
        return baseUrl() + data.getJSONObject("issuers").getJSONObject(issuerName).getString("path");
    }

    public String certificatePem() throws GeneralSecurityException {
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    /** How many requests came for the full path, e.g. "/auth/api/v1/s2s_trust_security_group/env-1". */
    public int calls(String path) {
        AtomicInteger count = calls.get(path);
        return count == null ? 0 : count.get();
    }

    public Set<String> sessions() {
        return sessions;
    }

    /**
     * A token of the named issuer signed with this server's key: iss, _acs, _issmeta, jti, iat,
     * exp (the data's token_ttl_seconds) and _ver, then the given claims over them.
     */
    public String issueToken(String issuerName, Map<String, Object> claims) throws GeneralSecurityException {
        long now = System.currentTimeMillis() / 1000;
        JSONObject body = new JSONObject()
                .put("iss", url(issuerName))
                .put("_acs", data.getJSONObject("issuers").getJSONObject(issuerName).getString("acs"))
                .put("_issmeta", "/metadata/" + keyId)
                .put("jti", UUID.randomUUID().toString())
                .put("iat", now)
                .put("exp", now + data.optLong("token_ttl_seconds", 3600))
                .put("_ver", "v1.1");
        claims.forEach(body::put);
        return sign(body, keyPair.getPrivate());
    }

    /** A JWT of the given claims signed RS256 with the given key. */
    public static String sign(JSONObject claims, PrivateKey key) throws GeneralSecurityException {
        String input = base64Url(new JSONObject().put("typ", "JWT").put("alg", "RS256").toString())
                + "." + base64Url(claims.toString());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(input.getBytes(StandardCharsets.US_ASCII));
        return input + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(signature.sign());
    }

    /** The claims of a token this server signed and that has not expired, else null. */
    public JSONObject verify(String token) {
        try {
            String[] parts = token.split("\\.");
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(keyPair.getPublic());
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (parts.length != 3 || !signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return claims.getLong("exp") > System.currentTimeMillis() / 1000 ? claims : null;
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** The user of the data with that userid, or null. */
    public JSONObject user(String userid) {
        return find(data.getJSONArray("users"), "userid", userid);
    }

    /** The app of the data with that app id, or null. */
    public JSONObject app(String appid) {
        return find(data.getJSONArray("apps"), "appid", appid);
    }

    /** Replaces "{base}" in a URL of the data by this server's base URL. */
    public String resolve(String url) {
        return url.replace("{base}", baseUrl());
    }

    /**
     * Sign-in: app key and secret headers (APP), those and form userid and password (APP_PROV,
     * optional ?provider=), or userid and password alone (ACCOUNTS). A user gets its own claims,
     * an app-only login the anonymous user's; a new session is opened.
     */
    private static Reply login(Call call) throws Exception {
        IdentityServer server = call.server;
        JSONObject app = null;
        String appKey = call.header("X-Kony-App-Key");
        if (appKey != null) {
            app = find(server.data.getJSONArray("apps"), "appkey", appKey);
            if (app == null || !app.getString("appsecret").equals(call.header("X-Kony-App-Secret"))) {
                return Reply.status(401, "invalid app credentials");
            }
        }
        JSONObject user = null;
        String userid = call.form.get("userid");
        if (userid != null) {
            user = server.user(userid);
            String provider = call.query.get("provider");
            if (user == null || !user.getString("password").equals(call.form.get("password"))
                    || provider != null && !provider.equals(user.optString("provider"))) {
                return Reply.status(401, "invalid user credentials");
            }
        } else if (app == null) {
            return Reply.status(401, "no credentials");
        }
        Map<String, Object> claims = server.claimsFor(user, app);
        String token = server.issueToken(call.issuerName, claims);
        server.sessions.add((String) claims.get("_session_id"));
        return Reply.json(new JSONObject().put("claims_token", new JSONObject().put("value", token)
                .put("exp", server.verify(token).getLong("exp") * 1000)).put("profile", claims.get("_profile")));
    }

    /**
     * The claims a login gives: those of the user (or of the anonymous user when null), its
     * profile, a new session id, and the app's id and integrity flag when an app logged in.
     */
    public Map<String, Object> claimsFor(JSONObject user, JSONObject app) {
        Map<String, Object> claims = new HashMap<>();
        claims.put("_session_id", UUID.randomUUID().toString());
        JSONObject profile;
        if (user != null) {
            profile = profileOf(user);
            claims.put("_puid", user.getLong("puid"));
            claims.put("_prov_userid", user.getString("userid"));
            claims.put("_idp", user.optString("provider"));
            claims.put("_email", user.optString("email"));
            claims.put("_first_name", user.optString("firstname"));
            claims.put("_last_name", user.optString("lastname"));
        } else {
            profile = new JSONObject().put("userid", "anonymous").put("firstname", "Anonymous").put("lastname", "User");
            claims.put("_puid", 3);
            claims.put("_prov_userid", "anonymous");
        }
        claims.put("_profile", profile);
        if (app != null) {
            claims.put("_app", app.getString("appid"));
            claims.put("_integrity_hash", app.optBoolean("integrity_check"));
        }
        return claims;
    }

    /** A user's profile: id, email, first and last name. */
    static JSONObject profileOf(JSONObject user) {
        return new JSONObject().put("userid", user.getString("userid")).put("email", user.optString("email"))
                .put("firstname", user.optString("firstname")).put("lastname", user.optString("lastname"));
    }

    /** The issuer's metadata: its URL, ACS and the public key tokens are verified with. */
    private static Reply metadata(Call call) {
        IdentityServer server = call.server;
        if (!server.keyId.equals(call.pathParams.get("keyId"))) {
            return Reply.status(404, "no such key");
        }
        return Reply.json(new JSONObject()
                .put("issuer_url", server.url(call.issuerName))
                .put("acsName", call.issuer.getString("acs"))
                .put("publicKeyOrCert", Base64.getEncoder().encodeToString(server.keyPair.getPublic().getEncoded()))
                .put("metadata", new JSONObject().put("alg", "RSA").toString()));
    }

    /** 200 while the token is valid and its session open, else 401. */
    private static Reply ping(Call call) {
        if (call.openSession() == null) {
            return Reply.status(401, "session invalid");
        }
        return Reply.json(new JSONObject().put("status", "active"));
    }

    /**
     * The trust group of an environment as the asking feature host (X-Kony-HostName) sees it: its
     * server and engagement URLs and the URLs of the issuers it trusts.
     */
    private static Reply trustSecurityGroup(Call call) {
        IdentityServer server = call.server;
        JSONObject group = server.data.getJSONObject("trust_groups").optJSONObject(call.pathParams.get("env"));
        if (group == null) {
            return Reply.status(404, "no trust group for the environment");
        }
        if (!group.getJSONArray("hosts").toList().contains(call.header("X-Kony-HostName"))) {
            return Reply.status(403, "host not in the trust group");
        }
        JSONArray trustedUrls = new JSONArray();
        group.getJSONArray("trusted_issuers").forEach(name -> trustedUrls.put(server.url((String) name)));
        return Reply.json(new JSONObject()
                .put("server_url", server.resolve(group.getString("server_url")))
                .put("engagement_server_url", server.resolve(group.getString("engagement_server_url")))
                .put("trusted_urls", trustedUrls));
    }

    /**
     * The integrity salts of the app of the X-Kony-Authorization token; when the data has a
     * service_to_identity_secret, the X-Kony-Service-To-Identity-Auth header must carry it.
     */
    private static Reply integrity(Call call) {
        IdentityServer server = call.server;
        JSONObject claims = call.tokenClaims("X-Kony-Authorization");
        if (claims == null) {
            return Reply.status(401, "invalid token");
        }
        String secret = server.data.optString("service_to_identity_secret", null);
        String serviceAuth = call.header("X-Kony-Service-To-Identity-Auth");
        if (secret != null && (serviceAuth == null || !serviceAuth.endsWith(";secret=" + secret))) {
            return Reply.status(401, "service to identity auth invalid");
        }
        JSONObject app = server.app(claims.optString("_app"));
        if (app == null || !app.has("integrity")) {
            return Reply.status(404, "no integrity settings for the app");
        }
        return Reply.json(app.getJSONObject("integrity"));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        Reply reply = Reply.status(404, "no route for " + path);
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JSONObject issuers = data.getJSONObject("issuers");
            for (String issuerName : issuers.keySet()) {
                String prefix = issuers.getJSONObject(issuerName).getString("path");
                if (!path.startsWith(prefix + "/")) {
                    continue;
                }
                for (Map.Entry<String, Handler> route : routes.entrySet()) {
                    Map<String, String> params = match(route.getKey(), exchange.getRequestMethod(), path.substring(prefix.length()));
                    if (params != null) {
                        reply = route.getValue().handle(new Call(this, issuerName, exchange.getRequestMethod(), params,
                                parseForm(exchange.getRequestURI().getRawQuery()), body, exchange.getRequestHeaders()));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> match(String route, String method, String path) {
        String[] routeParts = route.split(" ", 2);
        String[] expected = routeParts[1].split("/");
        String[] actual = path.split("/");
        if (!routeParts[0].equals(method) || expected.length != actual.length) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < expected.length; i++) {
            if (expected[i].startsWith("{")) {
                params.put(expected[i].substring(1, expected[i].length() - 1), actual[i]);
            } else if (!expected[i].equals(actual[i])) {
                return null;
            }
        }
        return params;
    }

    private static Map<String, String> parseForm(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded.split("&")) {
            String[] keyValue = pair.split("=", 2);
            values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static JSONObject find(JSONArray items, String key, String value) {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static X509Certificate selfSigned(KeyPair keyPair) throws GeneralSecurityException {
        try {
            X500Name name = new X500Name("CN=identity-server-stand-in");
            Date now = new Date();
            return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                    BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 60_000L),
                    new Date(now.getTime() + 365L * 24 * 3600 * 1000), name, keyPair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        } catch (org.bouncycastle.operator.OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static String base64Url(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    public static void main(String[] args) throws Exception {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/identityserver/identity-data.json");
        IdentityServer server = new IdentityServer(readData(file)).start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        for (String issuerName : server.data.getJSONObject("issuers").keySet()) {
            System.out.println("issuer " + issuerName + ": " + server.url(issuerName));
        }
        System.out.println("certificate (accounts_cert / trust_cert):\n" + server.certificatePem());
    }
}
