/*
 * Checks the first bytes of a stream to classify it as zip, gzip or other, and leaves those bytes
 * in the stream for the next reader. Each check reads its bytes, pushes them back, and compares
 * their big-endian value with the magic code held by an enum constant.
 */
package com.wellato.mobilefabric.zip;

import com.wellato.mobilefabric.exception.FabricZipException;

import java.io.IOException;
import java.io.PushbackInputStream;

public final class ZipReaderHelper {

    public enum FILETYPE {
        OTHER(-1),
        ZIP(1347093252),
        GZIP(8075);
        private final int magicCode;

        private FILETYPE(int magicCode) {
            this.magicCode = magicCode;
        }

        public int getMagicCode() {
            return magicCode;
        }
    }

    private static final int BYTE_SIZE_EIGHT = 8;

    private static final int BYTE_SIZE_SIXTEEN = 16;

    private static final int BYTE_SIZE_TWENTYFOUR = 24;

    private ZipReaderHelper() {
    }

    /**
     * The four-byte check runs first and restores its bytes, so the two-byte check sees the same
     * leading bytes. The stream's pushback buffer must hold at least four bytes, or unread fails
     * with a FabricZipException.
     */
    public static FILETYPE getType(PushbackInputStream in) throws FabricZipException  {
        if (FILETYPE.ZIP.getMagicCode() == readInt(in)) {
            return FILETYPE.ZIP;
        } else if (FILETYPE.GZIP.getMagicCode() == readShort(in)) {
            return FILETYPE.GZIP;
        }
        return FILETYPE.OTHER;
    }

    private static int readInt(PushbackInputStream in) throws FabricZipException  {
        final int arraySize = 4;
        final int indexThree = 3;
        final int[] bytes = readUnreadBytes(in, arraySize);
        // Bytes are combined most significant first: 1, 2, 3, 4 give 16909060.
        return bytes[0] << BYTE_SIZE_TWENTYFOUR | bytes[1] << BYTE_SIZE_SIXTEEN | bytes[2] << BYTE_SIZE_EIGHT
                | bytes[indexThree];
    }

    private static int readShort(PushbackInputStream in) throws FabricZipException  {
        final int arraySize = 2;
        final int[] bytes = readUnreadBytes(in, arraySize);
        // For example, bytes 1 and 2 give 1 << 8 | 2 = 258.
        return bytes[0] << BYTE_SIZE_EIGHT | bytes[1];
    }

    private static int[] readUnreadBytes(PushbackInputStream in, final int arraySize) throws FabricZipException  {
        final int[] bytes = new int[arraySize];
        try {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = in.read();
            }
            // Bytes are unread in reverse so that the next read returns them in their original
            // order; end-of-stream markers are not bytes and are not pushed back.
            for (int i = arraySize - 1; i >= 0; i--) {
                if (bytes[i] >= 0) {
                    in.unread(bytes[i]);
                }
            }
        } catch (IOException e) {
            throw new FabricZipException("Error while reading stream", e);
        }
        return bytes;
    }
}
