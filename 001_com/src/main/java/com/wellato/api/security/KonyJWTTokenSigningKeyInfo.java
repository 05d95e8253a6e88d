/*
 * Holds signing key details for one named token configuration: the public key or certificate, the
 * private key, the key hash, a validation flag and a JSON metadata string. The algorithm has no
 * field of its own. It is the "alg" entry inside the metadata JSON, so setAlgo and getAlgo parse
 * and rewrite that string through flexjson. Because of this, setMetadata replaces any algorithm
 * set earlier.
 */
package com.wellato.api.security;

import com.wellato.api.common.AlgorithmType;
import com.wellato.mobilefabric.fendenor.Logger;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class KonyJWTTokenSigningKeyInfo {

    private static final Logger LOGGER = Logger.getLogger(KonyJWTTokenSigningKeyInfo.class);
    /**
     * Parser and serializer kept per instance and reused by setAlgo and getAlgo.
     */
    private JSONDeserializer<HashMap<String, String>> deser = new JSONDeserializer<>();
    private JSONSerializer ser = new JSONSerializer();

    private String acsName;
    private String publicKeyOrCert;
    private String privateKey;
    /**
     * Defaults to TRUE, and its getter is package-private.
     */
    private Boolean validationType = Boolean.TRUE;
    private String publicKeyhash;
    private String metadata;

    public String getAcsName() {
        return acsName;
    }

    public void setAcsName(String acsName) {
        this.acsName = acsName;
    }

    public String getPublicKeyOrCert() {
        return publicKeyOrCert;
    }

    public void setPublicKeyOrCert(String publicKeyOrCert) {
        this.publicKeyOrCert = publicKeyOrCert;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    Boolean isValidationType() {
        return validationType;
    }

    public void setValidationType(Boolean validationType) {
        this.validationType = validationType;
    }

    public String getPublicKeyhash() {
        return publicKeyhash;
    }

    public void setPublicKeyhash(String publicKeyhash) {
        this.publicKeyhash = publicKeyhash;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }    

    /**
     * Existing metadata entries are kept and only "alg" is overwritten, so {"kid":"a"} becomes an
     * object holding both kid and alg. Unlike getAlgo, a parse failure here is not caught.
     */
    public void setAlgo(AlgorithmType algo) {
        Map<String, String> metadataMap = null;
        if (StringUtils.isNotBlank(this.metadata)) {
            metadataMap = deser.deserialize(this.metadata);
        } else {
            metadataMap = new HashMap<String, String>();
        }
        metadataMap.put("alg", algo.toString());
        this.metadata = ser.serialize(metadataMap);
    }

    /**
     * Returns null when metadata is blank, and also, after logging a warning, when parsing or
     * mapping throws. What an unknown alg value yields is decided by AlgorithmType.getMappedAlgo.
     */
    public AlgorithmType getAlgo() {
        AlgorithmType algo = null;
        try {
            if (StringUtils.isNotBlank(metadata)) {
                final Map<String, String> metadataObj =  deser.deserialize(this.metadata);
                String algorithm = metadataObj.get("alg");
                algo = AlgorithmType.getMappedAlgo(algorithm);
            }
        } catch (Exception ex) {
            LOGGER.W().warnLog(Logger.T, "Not able to get Algorithm", ex);
        }
        return algo;
    }
}
