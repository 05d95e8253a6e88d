/*
 * Computes and checks SHA-256 integrity hashes for HTTP requests and responses. Each hash covers a
 * message of the form prefix:salt:randomString:tail, where the prefix is Request or Response. The
 * random string and the expected hash come from a header of the form randomString;hash. The tail
 * is the upper-case hex SHA-256 of the body, the marker EMPTY_BODY for an empty body, or the
 * random string again for passthrough, multipart or bodiless cases. Request validation compares
 * the result with the header hash and returns a stream that can still be read from the start.
 */
package com.wellato.api.security;

import com.wellato.api.auth.common.Integrity;
import com.wellato.api.auth.exceptions.IntegrityException;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

public final class HttpIntegrityUtils {

    private static final Logger LOGGER = Logger.getLogger(HttpIntegrityUtils.class);

    /** The Constant EMPTY_BODY. */
    private static final String EMPTY_BODY = "EMPTY_BODY";

    /** The Constant REQUEST_PREFIX. */
    private static final String REQUEST_PREFIX = "Request";

    private static final String RESPONSE_PREFIX = "Response";

    private static final String SHA256 = "SHA-256";

    private static final int MIN_RANDOM_STR_SIZE = 8;

    private static final int MAX_RANDOM_STR_SIZE = 16;

    private HttpIntegrityUtils() {
        super();
    }

    public static Integrity calculateIntegrity(byte[] content, String salt, String integrityHeader, String mimeType, String prefix) throws IntegrityException {
        return calculateIntegrity(content, salt, integrityHeader, mimeType, prefix, false);
    }

    public static Integrity calculateIntegrity(byte[] content, String salt, String integrityHeader, String mimeType, String prefix, boolean isPassthrough)
            throws IntegrityException {
        // Header and salt are checked before the content, so a blank header or salt is reported
        // even when content is null.
        String[] checksumArray = validateIntegrityHeaderRandomStringAndSalt(integrityHeader, salt);
        String randStr = checksumArray[0];

        // With prefix "Response", salt "s1" and random string "abcd1234", the message starts as
        // "Response:s1:abcd1234:".
        StringBuilder message = new StringBuilder(prefix).append(":").append(salt).append(":").append(randStr).append(":");
        if (content == null) {
            throw new IntegrityException("content is null");
        } else if (isPassthrough) {
            LOGGER.D().debugLog(Logger.T, "Generate Response Integrity for random string body");
            message.append(randStr);
        } else if (content.length == 0) {
            LOGGER.D().debugLog(Logger.T, "Generate Response Integrity for empty body");
            message.append(EMPTY_BODY);
        } else {
            LOGGER.D().debugLog(Logger.T, "Generate Response Integrity  for non empty body");
            MessageDigest md = getMessageDigest();
            md.update(content);
            message.append(CryptoUtils.toHexUpper(md.digest()));
        }

        return calculateIntegrityInternal(message);
    }


    /**
     * Hashes the finished message as UTF-8 and fills in only the hash; the pass flag and the
     * stream are left unset.
     */
    private static Integrity calculateIntegrityInternal(StringBuilder message) throws IntegrityException {
        MessageDigest md = getMessageDigest();

        md.update(message.toString().getBytes(StandardCharsets.UTF_8));

        Integrity integrity = new Integrity();
        integrity.setIntegrityHash(CryptoUtils.toHexUpper(md.digest()));

        return integrity;
    }


    public static Integrity generateResponseIntegrity(byte[] content, String salt, String integrityHeader, String mimeType) throws IntegrityException {
        return generateResponseIntegrity(content, salt, integrityHeader, mimeType, false);
    }


    public static Integrity generateResponseIntegrity(byte[] content, String salt, String integrityHeader, String mimeType, boolean isPassthrough)
            throws IntegrityException {
        return calculateIntegrity(content, salt, integrityHeader, mimeType, RESPONSE_PREFIX, isPassthrough);
    }


    public static ByteArrayInputStream getByteArrayInputStream(byte[] responseBody) {
        return new ByteArrayInputStream(responseBody);
    }


    /**
     * Used when there is no body to cover, so the message is Response:salt:rand:rand.
     */
    public static Integrity generateResponseIntegrity(String salt, String integrityHeader) throws IntegrityException, IOException {
        String[] checksumArray = validateIntegrityHeaderRandomStringAndSalt(integrityHeader, salt);
        String randStr = checksumArray[0];

        StringBuilder message = new StringBuilder(RESPONSE_PREFIX).append(":").append(salt).append(":").append(randStr).append(":");

        LOGGER.D().debugLog(Logger.T, "Generate Response Integrity when MimeType is null");
        return calculateIntegrityInternal(message.append(randStr));
    }


    public static Integrity validateRequestIntegrity(String integrityHeader, InputStream content, String salt, boolean multiPart)
            throws IntegrityException, IOException {

        String[] checksumArray = validateIntegrityHeaderRandomStringAndSalt(integrityHeader, salt);
        String randStr = checksumArray[0];

        StringBuilder message = new StringBuilder(REQUEST_PREFIX).append(":").append(salt).append(":").append(randStr).append(":");
        String expectedHash = checksumArray[1];

        // A multipart body is never read, and the original stream is returned untouched, with the
        // random string as the tail.
        if (multiPart) {
            LOGGER.D().debugLog(Logger.T, "Validate Request Integrity when MimeType is null");

            return validateRequestIntegrityInternal(content, message.append(randStr), expectedHash);
        }
        if (content == null) {
            throw new IntegrityException("Request body is null");
        }

        // The mark allows unlimited read-ahead, so reset can rewind after the whole body has been
        // consumed for hashing. As a result, the entire body is held in memory.
        BufferedInputStream bis = new BufferedInputStream(content);
        bis.mark(Integer.MAX_VALUE);
        MessageDigest md = getMessageDigest();
        DigestInputStream dis = new DigestInputStream(bis, md);

        // This single read both probes for an empty body and feeds the first byte into the digest,
        // because DigestInputStream updates on every read. The loop below then continues from the
        // second byte.
        if (dis.read() == -1) {
            LOGGER.D().debugLog(Logger.T, "Validate Request Integrity for empty body");

            // An empty body has nothing to rewind, so the caller's original stream is returned.
            return validateRequestIntegrityInternal(content, message.append(EMPTY_BODY), expectedHash);
        }

        LOGGER.D().debugLog(Logger.T, "Validate Request Integrity when body present");

        boolean eof = false;

        while (!eof) {
            eof = dis.read() == -1;
        }

        // Rewinds to the mark so the returned stream yields the body again from its first byte.
        bis.reset();

        return validateRequestIntegrityInternal(bis, message.append(CryptoUtils.toHexUpper(md.digest())), expectedHash);
    }


    public static Integrity validateRequestIntegrity(String integrityHeader, String payload, String salt, boolean multiPart)
            throws IntegrityException, IOException {
        // A null payload is hashed as an empty body, giving the EMPTY_BODY tail unless multiPart
        // is set.
        payload = (payload == null) ? "" : payload;
        return validateRequestIntegrity(integrityHeader, new ByteArrayInputStream(payload.getBytes(StandardCharsets.UTF_8)), salt, multiPart);
    }


    private static Integrity validateRequestIntegrityInternal(InputStream content, StringBuilder message, String expectedHash) throws IntegrityException {
        MessageDigest md = getMessageDigest();

        md.update(message.toString().getBytes(StandardCharsets.UTF_8));

        Integrity integrity = new Integrity();
        String hash = CryptoUtils.toHexUpper(md.digest());
        integrity.setIntegrityHash(hash);
        // The comparison is exact and case-sensitive, so the header hash must be upper-case hex to
        // pass.
        integrity.setIntegrityPassed(StringUtils.equals(expectedHash, hash));
        integrity.setInputStream(content);

        return integrity;
    }

    private static String[] validateIntegrityHeaderRandomStringAndSalt(String integrityHeader, String salt) throws IntegrityException {
        if (StringUtils.isBlank(integrityHeader)) {
            throw new IntegrityException("Integrity header is null or empty.");
        }

        if (StringUtils.isBlank(salt)) {
            throw new IntegrityException("Salt value is null or empty.");
        }

        // StringUtils.split drops empty tokens, so "abcd1234;;HASH" still yields two parts. A
        // header with no separator or with a third part is rejected.
        String[] checksumArray = StringUtils.split(integrityHeader, ';');

        if (checksumArray.length != 2) {
            throw new IntegrityException("Malformed integrity header. Supported format is A1B2C3D4;A1B2C3D4A1B2C3D4A1B2C3D4.");
        }

        String randStr = checksumArray[0];
        if (StringUtils.isBlank(randStr)) {
            throw new IntegrityException("Random string is null or empty.");
        } else if (randStr.length() < MIN_RANDOM_STR_SIZE || randStr.length() > MAX_RANDOM_STR_SIZE) {
            throw new IntegrityException("Random string must contain minimum of 8 characters and maximum of 16 characters.");
        }

        return checksumArray;
    }

    private static MessageDigest getMessageDigest() throws IntegrityException {
        try {
            // A missing SHA-256 provider surfaces as an IntegrityException that carries only the
            // original message.
            return MessageDigest.getInstance(SHA256);
        } catch (NoSuchAlgorithmException e) {
            throw new IntegrityException(e.getMessage());
        }
    }

}
