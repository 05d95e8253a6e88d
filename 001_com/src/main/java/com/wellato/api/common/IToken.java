/*
 * Read access to a token's header, claims, identity fields and encoded parts, plus build() to
 * produce the serialized form and two flags that relax validation.
 */
package com.wellato.api.common;

import java.security.SignatureException;
import java.util.Date;
import java.util.Map;

import org.forgerock.json.jose.jwt.JwtClaimsSet;
import org.forgerock.json.jose.jwt.JwtHeader;

public interface IToken {
    public String getIssuer();

    public String getSubject();

    public String getTenantId();

    public String getBackendToken();

    public Map<String, String> getBackendTokenParams();

    public Object getClaim(String name);

    public boolean isValid();

    public boolean isValidTokenType();

    public JwtHeader getHeader();

    public String getId();

    public JwtClaimsSet getClaimsSet();

    /**
     * Declared to throw SignatureException, so every caller must handle a signing failure.
     */
    public String build() throws SignatureException;

    public byte[] getSignature();

    public String getAuthzClaims();

    public Date getExpiresAt();

    public Date getIssuedAt();

    public String getUserId();

    public String getFirstName();

    public String getLastName();

    public long getPuid();

    public String getHeaderPart();

    public String getBodyPart();

    public String getSignaturePart();

    public String getTokenType();

    /**
     * Only setters are declared for these two flags; the interface gives no way to read them back.
     */
    public void setFlagToSkipTokenTypeValidation(boolean skipTokenTypeValidation);
    
    public void setFlagToSkipExpiryValidation(boolean skipExpiryValidation);
}
