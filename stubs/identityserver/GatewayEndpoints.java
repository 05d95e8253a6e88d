/*
 * Stand-in for the identity server's endpoints that the gateway (com.wellato.api) calls on a
 * validated token: the claims exchange (/claims?scope=), the session's security, user and app
 * attributes, the user's profile, the apps and identity providers of the identity service, and
 * logout. They answer from the user and app data the IdentityServer was started with, for a token
 * it signed whose session is still open (else 401).
 */
package identityserver;

import identityserver.IdentityServer.Call;
import identityserver.IdentityServer.Reply;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class GatewayEndpoints {

    /** The claims issueToken sets itself; a claims token takes the others over from the token it exchanges. */
    private static final String[] ISSUED_CLAIMS = { "iss", "_acs", "_issmeta", "jti", "iat", "exp", "_ver" };

    private static final Pattern FILTER = Pattern.compile("(\\w+) eq '([^']*)'");

    private GatewayEndpoints() {
    }

    static void register(IdentityServer server) {
        server.route("POST", "/claims", GatewayEndpoints::claims);
        server.route("GET", "/session/security_attributes", call -> attributes(call, "security_attributes"));
        server.route("GET", "/session/user_attributes", call -> attributes(call, "user_attributes"));
        server.route("GET", "/session/app_attributes", GatewayEndpoints::appAttributes);
        server.route("GET", "/profile", GatewayEndpoints::profile);
        server.route("GET", "/api/v1/apps", GatewayEndpoints::apps);
        server.route("GET", "/api/v1/apps/{appId}/services", GatewayEndpoints::appServices);
        server.route("GET", "/api/v1/providers", GatewayEndpoints::providers);
        server.route("POST", "/logout", GatewayEndpoints::logout);
    }

    private static Reply unauthorized() {
        return Reply.status(401, "session invalid");
    }

    /**
     * Exchanges the token for a claims token of this issuer for the scope: the token's claims with
     * the user's roles and its permissions on resources of that scope ("scope:path") as _authz
     * (Base64URL JSON), and the session's attributes and profile beside it.
     */
    private static Reply claims(Call call) throws Exception {
        JSONObject token = call.openSession();
        if (token == null) {
            return unauthorized();
        }
        JSONObject user = call.server.user(token.optString("_prov_userid"));
        JSONObject app = call.server.app(token.optString("_app"));
        JSONObject permissions = new JSONObject();
        JSONObject authz = new JSONObject().put("permissions", permissions);
        if (user != null) {
            JSONObject userPermissions = user.optJSONObject("permissions", new JSONObject());
            for (String resource : userPermissions.keySet()) {
                if (resource.startsWith(call.query.get("scope") + ":")) {
                    permissions.put(resource, userPermissions.get(resource));
                }
            }
            authz.put("roles", user.optJSONArray("roles", new JSONArray()));
        }
        Map<String, Object> claims = token.toMap();
        for (String issued : ISSUED_CLAIMS) {
            claims.remove(issued);
        }
        claims.put("_authz", Base64.getUrlEncoder().withoutPadding()
                .encodeToString(authz.toString().getBytes(StandardCharsets.UTF_8)));
        String claimsToken = call.server.issueToken(call.issuerName, claims);
        JSONObject response = new JSONObject()
                .put("claims_token", new JSONObject().put("value", claimsToken).put("exp", call.server.verify(claimsToken).getLong("exp") * 1000))
                .put("user_attributes", user == null ? new JSONObject() : user.optJSONObject("user_attributes", new JSONObject()))
                .put("security_attributes", user == null ? new JSONObject() : user.optJSONObject("security_attributes", new JSONObject()))
                .put("app_attributes", app == null ? new JSONObject() : app.optJSONObject("attributes", new JSONObject()));
        if (user != null) {
            response.put("profile", IdentityServer.profileOf(user));
        }
        return Reply.json(response);
    }

    /** The user's attributes of the kind for the ?provider= identity provider. */
    private static Reply attributes(Call call, String kind) {
        JSONObject token = call.openSession();
        if (token == null) {
            return unauthorized();
        }
        JSONObject user = call.server.user(token.optString("_prov_userid"));
        JSONObject byProvider = user == null ? null : user.optJSONObject(kind);
        String provider = call.query.get("provider");
        if (byProvider == null || provider == null || !byProvider.has(provider)) {
            return Reply.status(404, "no " + kind + " for the provider");
        }
        return Reply.json(byProvider.getJSONObject(provider));
    }

    /** The attributes of the token's app. */
    private static Reply appAttributes(Call call) {
        JSONObject token = call.openSession();
        if (token == null) {
            return unauthorized();
        }
        JSONObject app = call.server.app(token.optString("_app"));
        if (app == null) {
            return Reply.status(404, "no app in the token");
        }
        return Reply.json(app.optJSONObject("attributes", new JSONObject()));
    }

    private static Reply profile(Call call) {
        JSONObject token = call.openSession();
        if (token == null) {
            return unauthorized();
        }
        JSONObject user = call.server.user(token.optString("_prov_userid"));
        return user == null ? Reply.status(404, "no such user") : Reply.json(IdentityServer.profileOf(user));
    }

    /** The apps that have a service of the ?name= and ?type= given (either may be left out). */
    private static Reply apps(Call call) {
        if (call.openSession() == null) {
            return unauthorized();
        }
        JSONArray content = new JSONArray();
        JSONArray apps = call.server.data().getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            JSONArray services = app.optJSONArray("services", new JSONArray());
            for (int j = 0; j < services.length(); j++) {
                JSONObject service = services.getJSONObject(j);
                if (matches(call.query.get("name"), service.optString("name"))
                        && matches(call.query.get("type"), service.optString("type"))) {
                    content.put(new JSONObject().put("appid", app.getString("appid")).put("displayname", app.optString("name"))
                            .put("appkey", app.getString("appkey")).put("appsecret", app.getString("appsecret")));
                    break;
                }
            }
        }
        return Reply.json(new JSONObject().put("content", content).put("count", content.length()));
    }

    /** The services of an app, of the ?type= given. */
    private static Reply appServices(Call call) {
        if (call.openSession() == null) {
            return unauthorized();
        }
        JSONObject app = call.server.app(call.pathParams.get("appId"));
        if (app == null) {
            return Reply.status(404, "no such app");
        }
        JSONArray result = new JSONArray();
        JSONArray services = app.optJSONArray("services", new JSONArray());
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            if (matches(call.query.get("type"), service.optString("type"))) {
                result.put(new JSONObject().put("name", service.getString("name"))
                        .put("serviceurl", call.server.resolve(service.optString("serviceurl"))));
            }
        }
        return Reply.json(result);
    }

    /** The identity providers, filtered by a $filter of the form "field eq 'value'" when given. */
    private static Reply providers(Call call) {
        if (call.openSession() == null) {
            return unauthorized();
        }
        String filter = call.query.get("$filter");
        Matcher matcher = filter == null ? null : FILTER.matcher(filter);
        if (matcher != null && !matcher.matches()) {
            return Reply.status(400, "unsupported filter: " + filter);
        }
        JSONArray result = new JSONArray();
        JSONArray providers = call.server.data().getJSONArray("providers");
        for (int i = 0; i < providers.length(); i++) {
            JSONObject provider = providers.getJSONObject(i);
            if (matcher == null || matcher.group(2).equals(provider.optString(matcher.group(1)))) {
                result.put(provider);
            }
        }
        return Reply.json(result);
    }

    /** Ends the token's session. */
    private static Reply logout(Call call) {
        JSONObject token = call.openSession();
        if (token == null) {
            return unauthorized();
        }
        call.server.sessions().remove(token.getString("_session_id"));
        return Reply.json(new JSONObject());
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }
}
