/*
 * Parses a resource string of the form namespace:path, fills in a default namespace when none is
 * given, and decides whether a claim grants access to it. The constructor splits and validates
 * once, and the two fields stay fixed after that because there are no setters. match compares a
 * claim with namespace:path exactly first; for claims that hold a star it then tries a regular
 * expression built by matchWildcardResource. The static isScopeValidForClaims works apart from any
 * instance and checks only the namespace half of each permission key in a claims string.
 */
package com.wellato.api.common;

import com.wellato.api.auth.common.AuthzClaims;
import com.wellato.api.util.AuthUtils;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.List;
import java.util.Map;

import static com.wellato.api.common.ServiceConstants.REGEX_CARET;
import static com.wellato.api.common.ServiceConstants.REGEX_COLON;
import static com.wellato.api.common.ServiceConstants.REGEX_DOT;
import static com.wellato.api.common.ServiceConstants.REGEX_ESCAPE_DOT;
import static com.wellato.api.common.ServiceConstants.REGEX_F_SLASH;
import static com.wellato.api.common.ServiceConstants.REGEX_RESOURCENS_VALIDATOR;
import static com.wellato.api.common.ServiceConstants.WILDCARD_DOT_STAR;

public class ServiceResource {

    /**
     * Taken from the text before the colon, or from the default; any object that finishes
     * construction holds a value that passed REGEX_RESOURCENS_VALIDATOR.
     */
    private String resourceNamespace;
    /**
     * Text after the colon, or the whole input when there is none; kept as given, with or without
     * a leading slash, and never validated.
     */
    private String resourcePath;

    /**
     * Package-private, so code in the same package can compare against the messages thrown here.
     */
    static final String DEFAULT_RESOURCE_NAMESPACE_IS_EMPTY = "Default ResourceNamespace is empty";
    static final String INVALID_RESOURCE_PATH_MSG = "Invalid resource Path provided";
    static final String INVALID_RESNS_MSG_FMT = "ResourceNamespace is not valid: resNS - %s";

    private static final Logger LOGGER = Logger.getLogger(ServiceResource.class);


    /**
     * Throws a plain Exception when the path has more than one colon, has no namespace and no
     * default, or has a namespace that fails the validator; a null resourcePath fails with a
     * NullPointerException from contains.
     */
    public ServiceResource(String defaultResNs, String resourcePath) throws Exception {
        normalizeAndValidateResourcePath(defaultResNs, resourcePath);
    }


    private void normalizeAndValidateResourcePath(String defaultResNs, String resPath) throws Exception {
        String tempResPath = resPath;

        if (resPath.contains(REGEX_COLON)) {
            // split takes a regex, but a colon has no special meaning there. Trailing empty parts
            // are dropped, so "g:" gives one part and is rejected, as is "a:b:c" with three.
            String[] resourceSubpaths = resPath.split(REGEX_COLON);

            if (resourceSubpaths.length != 2) {
                throw new Exception(INVALID_RESOURCE_PATH_MSG);
            }

            // Set before validation; if validation then throws, the half-built object never
            // reaches the caller.
            resourceNamespace = resourceSubpaths[0];
            tempResPath = resourceSubpaths[1];
        } else {
            if (defaultResNs == null) {
                throw new Exception(DEFAULT_RESOURCE_NAMESPACE_IS_EMPTY);
            }
            // With no colon the whole input is the path: default "g" and path "/users" give
            // namespace "g" and path "/users".
            resourceNamespace = defaultResNs;
        }

        // Runs for both branches, so a default namespace that breaks the pattern is rejected too.
        if (!validateResourceNamespace(resourceNamespace)) {
            throw new Exception(String.format(INVALID_RESNS_MSG_FMT, resourceNamespace));
        }

        this.resourcePath = tempResPath;
    }


    private static boolean validateResourceNamespace(String resourceNs) {
        return AuthUtils.matchPattern(REGEX_RESOURCENS_VALIDATOR, resourceNs);
    }


    public String getResourceNamespace() {
        return resourceNamespace;
    }


    public String getResourcePath() {
        return resourcePath;
    }


    /**
     * Joins the parts with one colon, so "g" and "/users" give "g:/users"; the path is not
     * normalised here, so "g:users" and "g:/users" stay different strings.
     */
    public String getFullyQualifiedResource() {
        return resourceNamespace.concat(REGEX_COLON).concat(resourcePath);
    }


    /**
     * A null claimsResource throws NullPointerException at the equals call.
     */
    public boolean match(String claimsResource) {

        boolean isMatch = false;
        String fullyQualifiedResource = getFullyQualifiedResource();

        LOGGER.D().debugLog(Logger.T, "Trying to match claims resource [{}] to requested resource [{}]", claimsResource, fullyQualifiedResource);

        if (claimsResource.equals(fullyQualifiedResource)) {
            LOGGER.D().debugLog(Logger.T, "Succesful exact match of claims resource [{}] to requested resource [{}]", claimsResource, fullyQualifiedResource);
            return true;
        }
        // Now try to match with wildcard patterns
        if (claimsResource.contains(ServiceConstants.WILDCARD_STAR)) {

            isMatch = matchWildcardResource(claimsResource);
            if (isMatch) {
                LOGGER.D().debugLog(Logger.T, "Successful wild card match of claims resource [{}] to requested resource [{}]", claimsResource, fullyQualifiedResource);
            }
        }

        if (!isMatch) {
            LOGGER.D().debugLog(Logger.T, "No match found for requested resource [{}] in claims", fullyQualifiedResource);
        }
        return isMatch;
    }


    /**
     * Returns true for the first permission key whose namespace part contains scope as a substring
     * ("abc" contains "b") or, for a wildcard namespace, matches scope as a pattern; otherwise
     * false. Parse errors are logged and give false.
     */
    public static boolean isScopeValidForClaims(String authzClaims, String scope) {
        try {
            AuthzClaims claims = new AuthzClaims(authzClaims);
            // Only the permission keys are read, and the first key that qualifies ends the loop.
            for (Map.Entry<String, List<String>> entry: claims.getPermissions().entrySet()) {
                // Get the non resourcePath(Path IN<a:/b/c/d>) part of the claims
                int resourceNsIndex = entry.getKey().indexOf(REGEX_COLON);
                // Keys without a colon carry no namespace and are skipped.
                if (resourceNsIndex != -1) {
                    String resourceNs = entry.getKey().substring(0, resourceNsIndex);
                    // A substring test rather than equality: scope "g" is accepted by namespace
                    // "ag" as well as by "g".
                    if (resourceNs.contains(scope)) {
                        return true;
                    } else if (resourceNs.contains(ServiceConstants.WILDCARD_STAR)
                            && AuthUtils.matchPattern(resourceNs.replace(ServiceConstants.WILDCARD_STAR, WILDCARD_DOT_STAR), scope)) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
            return false;
        }
        return false;
    }


    private boolean matchWildcardResource(String claimResource) {
        String fullyQualifiedResource = getFullyQualifiedResource();
        if (claimResource.contains(":/") && !getResourcePath().startsWith("/")) {
            fullyQualifiedResource = getResourceNamespace().concat(REGEX_COLON).concat(REGEX_F_SLASH).concat(getResourcePath());
        } else if (!claimResource.contains(":/") && getResourcePath().startsWith("/")) {
            fullyQualifiedResource = getResourceNamespace().concat(REGEX_COLON).concat(getResourcePath().substring(1));
        }

        // replace . with escaped value
        String patternStr = REGEX_CARET.concat(claimResource.replace(REGEX_DOT, REGEX_ESCAPE_DOT));
        patternStr = patternStr.replace(ServiceConstants.WILDCARD_STAR, ServiceConstants.WILDCARD_DOT_STAR);
        if (!fullyQualifiedResource.endsWith("/")) {
            fullyQualifiedResource = fullyQualifiedResource.concat("/");
        }
        return AuthUtils.matchPattern(patternStr, fullyQualifiedResource);
    }
}
