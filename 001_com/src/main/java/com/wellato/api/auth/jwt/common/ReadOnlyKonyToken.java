/*
 * Parses a compact three-segment token into a header, a claims set and signature bytes. It keeps
 * the original segments and string, so a verifier can rebuild the signing input and build returns
 * the token unchanged. Claims are read from the claims set, and a few custom ones are
 * base64url-decoded on read. The expiry check and the token type check can each be switched off by
 * a flag. Accessors rely on parseJWTToken having run; with the no-argument constructor the fields
 * stay null until it is called.
 */
package com.wellato.api.auth.jwt.common;

import com.wellato.api.auth.exceptions.InvalidTokenException;
import com.wellato.api.common.IToken;
import com.wellato.api.util.CommonUtils;
import com.wellato.api.util.EncodeUtils;
import com.wellato.mobilefabric.fendenor.Logger;

import flexjson.JSONDeserializer;

import java.security.SignatureException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.forgerock.json.jose.jws.JwsHeader;
import org.forgerock.json.jose.jwt.JwtClaimsSet;
import org.forgerock.json.jose.jwt.JwtClaimsSetKey;
import org.forgerock.json.jose.jwt.JwtHeader;
import org.forgerock.json.jose.jwt.Payload;

/**
 *
 * A Kony token wrapper that exposes only Read operations
 *
 */

public class ReadOnlyKonyToken implements IToken {

    private static final Logger LOGGER = Logger
            .getLogger(ReadOnlyKonyToken.class);

    private static final String TOKEN_DESERIALIZING_ERROR_MSG = "Exception occured while deserializing token";

    /**
     * One deserializer shared by all instances, turning decoded header and body JSON into maps of
     * name to value.
     */
    private static final JSONDeserializer<HashMap<String, Object>> DESERIALIZER = new JSONDeserializer<HashMap<String, Object>>();

    protected JwsHeader header;
	protected Payload payload;
	protected byte[] signature;
    protected String serializedToken;
    protected String headerPart;
    protected String bodyPart;
    protected String signaturePart;
    protected boolean skipTokenTypeValidation = false;
    protected boolean skipExpiryValidation = false;

    protected ReadOnlyKonyToken() { }

    protected ReadOnlyKonyToken(String token) throws InvalidTokenException {
        parseJWTToken(token);
    }

    public void parseJWTToken(final String token) throws InvalidTokenException {
	    // A null or empty string is rejected before any splitting.
	    if (CommonUtils.isNullOrEmpty(token)) throw new InvalidTokenException();
	    LOGGER.D().debugLog(Logger.T, "Token length=" + token.length());

	    final int expectedTokenLen = 3;
	    // String.split drops trailing empty strings, so "a.b." yields 2 parts and is rejected,
	    // while "a..c" yields 3 parts with an empty body.
	    final String[] tokens = token.split("\\.");
	    if (tokens.length != expectedTokenLen) {
            String err = "Token Contains ["+tokens.length+"] parts. Expected ["+expectedTokenLen+"]";
	        LOGGER.D().debugLog(Logger.T, TOKEN_DESERIALIZING_ERROR_MSG + ". {}",
	                        err);
	        throw new InvalidTokenException(err);
	    }

        // The raw segments are stored before decoding, so they are set even when decoding below
        // fails.
        this.headerPart = tokens[0];
        this.bodyPart = tokens[1];
        this.signaturePart = tokens[2];

	    // Any failure while decoding or building the header and claims is wrapped as a
	    // malformed-token InvalidTokenException; serializedToken is assigned only once decoding
	    // has succeeded.
	    try {
            // decode header & build header
            header = new JwsHeader(getDeserializedValue(headerPart));
            payload = new JwtClaimsSet(getDeserializedValue(bodyPart));
            signature = EncodeUtils.decodeBase64Url(signaturePart);
            LOGGER.D().debugLog(Logger.T,
                    "base64 decoding token signature completed.");
            serializedToken = token;
            // The puid is logged only when present, because getPuid on a missing claim parses
            // "null" and throws NumberFormatException.
            if (getClaim("_puid") != null) {
                LOGGER.D().debugLog(Logger.T, "Token jwtId = " + getId() + ", Token puid=" + getPuid());
            } else {
                LOGGER.D().debugLog(Logger.T, "Token jwtId=" + getId() + ", Token has no puid");
            }
        } catch (Exception e) {
            throw new InvalidTokenException("malformed token: ", e);
        }

	}

	@Override
	public Object getClaim(String claimKey) {
		return getClaimsSet().getClaim(claimKey);
	}

	@Override
	public Date getExpiresAt() {
        return (Date)getClaimsSet().getClaim(JwtClaimsSetKey.EXP.toString());
	}

	@Override
	public Date getIssuedAt() {
		return  getClaimsSet().getIssuedAtTime();
	}

	@Override
	public String build() throws SignatureException {
		return serializedToken;
	}

	@Override
	public JwtHeader getHeader() {
		return header;
	}

	@Override
	public JwtClaimsSet getClaimsSet() {
		return (JwtClaimsSet) payload;
	}


    @Override
    public String getIssuer() {
        return getClaimsSet().getIssuer();
    }

    @Override
    public String getSubject() {
        return getClaimsSet().getSubject();
    }

    /**
	 *
	 * @return true if Token is valid and inside the expiration window Returns
	 *         false otherwise
	 */

	@Override
	public boolean isValid() {
        // When the skip flag is set, expiry is not examined at all, not even whether an exp claim
        // exists.
        if (skipExpiryValidation) {
            return true;
        }

		final Date expiryTime = getClaimsSet().getExpirationTime();
        final Date now = new Date();
        LOGGER.D().debugLog(Logger.T, "Now : {}", now);
        LOGGER.D().debugLog(Logger.T, "Expires at : {}", expiryTime);
        // A token expiring exactly now is already expired, and so is one with no exp claim.
        return (expiryTime != null && expiryTime.after(now)); // Token is Valid if expiryTime is
                                        // Greater than now
	}

    @Override
    public void setFlagToSkipExpiryValidation(boolean skip) {
        this.skipExpiryValidation = skip;
	}

	@Override
	public byte[] getSignature() {
		return signature;
	}

	@Override
	public String getTenantId() {
		return (String) getClaim("_acs");
	}


	@Override
	public String getBackendToken() {
		// The _tok claim holds the backend token base64url-encoded, and it is decoded on every
		// read.
		return getDecodedClaim("_tok");
	}

	@Override
	public String getId() {
		return (String) getClaim(JwtClaimsSetKey.JTI.toString());
	}

    @Override
    public Map<String, String> getBackendTokenParams() {
        // The decoded _params value is parsed as a JSON object into a string map; null is returned
        // when the claim is missing or blank.
        String backendTokenParams = getDecodedClaim("_params");
        if (!CommonUtils.isNullOrBlank(backendTokenParams)) {
            JSONDeserializer<HashMap<String, String>> deserializer = new JSONDeserializer<HashMap<String, String>>();
            return deserializer.deserialize(backendTokenParams);
        } else
            return null;
    }

	@Override
	public String getAuthzClaims() {
        return getDecodedClaim("_authz");
	}

    @Override
    public String getUserId() {
        return (String) getClaim("_prov_userid");
    }

    @Override
    public String getFirstName() {
        return (String) getClaim("_first_name");
    }

    @Override
    public String getLastName() {
        return (String) getClaim("_last_name");
    }

    @Override
    public long getPuid() {
        // The claim goes through its string form: a stored 42 becomes "42" and then 42L, while a
        // missing claim becomes "null" and throws NumberFormatException.
        return Long.valueOf(String.valueOf(getClaim("_puid")));
    }

    @Override
    public String getHeaderPart() {
        return headerPart;
    }

    @Override
    public String getBodyPart() {
        return bodyPart;
    }

    @Override
    public String getSignaturePart() {
        return signaturePart;
    }

    private String getDecodedClaim(String claimKey) {
        String claim = (String) getClaim(claimKey);
        // A null or blank claim is returned unchanged instead of being decoded.
        if (CommonUtils.isNullOrBlank(claim))
            return claim;
        return EncodeUtils.decodeBase64UrlToString(claim);
    }

    /**
     * Each of the header and body segments is base64url-decoded to text and then parsed as JSON
     * into a map; any failure is logged and rethrown as InvalidTokenException.
     */
    private static Map<String, Object> getDeserializedValue(String input) throws InvalidTokenException {
        try {
            String decodedInput = EncodeUtils.decodeBase64UrlToString(input);
            LOGGER.D().debugLog(Logger.T, "Base64 decoding completed, decoded value="
                    + decodedInput);
            Map<String, Object> output = DESERIALIZER.deserialize(decodedInput);
            LOGGER.D().debugLog(Logger.T, "Decoded value deserialized to map");
            return output;
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, TOKEN_DESERIALIZING_ERROR_MSG, e);
            throw new InvalidTokenException(e);
        }
    }

    @Override
    public String getTokenType() {
        return (String) getClaim("_token_type");
    }

    /**
     * Checks whether the token has a valid token type. Tokens of type id_token or
     * oidc_refresh_token are rejected unless token type validation is skipped.
     */
    @Override
    public boolean isValidTokenType() {
        // Because && binds tighter than ||, a set skip flag returns true outright. Otherwise a
        // type of "id_token" gives false, while a missing type passes, since StringUtils.equals is
        // null-safe.
        return skipTokenTypeValidation || !StringUtils.equals(getTokenType(), "id_token") && !StringUtils.equals(getTokenType(), "oidc_refresh_token");
    }

    @Override
    public void setFlagToSkipTokenTypeValidation(boolean skip) {
        this.skipTokenTypeValidation = skip;
    }

}
