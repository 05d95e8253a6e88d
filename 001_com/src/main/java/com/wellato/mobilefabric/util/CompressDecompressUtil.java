/*
 * Gzip-compresses and decompresses whole byte arrays in memory. Both methods return null for null
 * or empty input, and any IOException is logged and then wrapped in MobileFabricRuntimeException.
 */
package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public final class CompressDecompressUtil {

    private static final Logger LOGGER = Logger.getLogger(CompressDecompressUtil.class);

    /**
     * compress given byte array using GZipOutputStream
     *
     * @param dataToCompress
     * @return compress byte array, or null for null or empty input
     */
    public static byte[] compress(byte[] dataToCompress) {
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (dataToCompress != null && dataToCompress.length > 0) {
            try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream)) {
                IOUtils.write(dataToCompress, gzipOutputStream);
                LOGGER.D().debugLog(Logger.T,"Compressed length: {}", byteArrayOutputStream.size());
                // finish writes the remaining deflated data and the gzip trailer into
                // byteArrayOutputStream; without it the array taken on the next line would be
                // incomplete.
                gzipOutputStream.finish();
                return byteArrayOutputStream.toByteArray();
            } catch (IOException e) {
                LOGGER.E().errorLog(Logger.T, "Error while compressing", e);
                throw new MobileFabricRuntimeException("Error while compressing object", e);
            }
        }
        return null;
    }
    
    
    /**
     * decompress given byte array using GZipInputStream
     *
     * @param bytesToDecompress
     * @return decompress byte array, or null for null or empty input
     */
    public static byte[] decompress(byte[] bytesToDecompress) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bytesToDecompress != null && bytesToDecompress.length > 0) {
            // GZIPInputStream reads the gzip header in its constructor, so input that is not gzip
            // data already fails here with an IOException and goes to the catch block.
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytesToDecompress))) {
                LOGGER.D().debugLog(Logger.T, "Decompressed length: {}", baos.toByteArray().length);
                // Reads the stream to its end, so the whole decompressed content is held in
                // memory. A truncated or corrupt stream throws while reading and is wrapped below.
                return IOUtils.toByteArray(in);
            } catch (IOException e) {
                LOGGER.E().errorLog(Logger.T, "Error while decompressing", e);
                throw new MobileFabricRuntimeException("Error while decompressing", e);
            }
        }
        return null;
    }
    
    
    private CompressDecompressUtil() {
        // no instantiation
    }
}
