/*
 * Exercises the zip helpers inside a JUnit temporary folder. The tests zip a folder and unpack it
 * again, locate the main resource of a file type and delete the unpacked tree. They also zip only
 * the files of one extension, tell whether a stream holds a zip, a gzip or neither, and refuse an
 * archive entry whose path climbs out of the target folder. Each test writes its own files under
 * tmp.
 */
package com.wellato.mobilefabric.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.exception.FabricZipException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipHelperTest {

    @TempDir
    Path tmp;

    @Test
    void zipsUnzipsAndFindsTheMainResource() throws Exception {
        Path upload = Files.createDirectories(tmp.resolve("upload/api"));
        Files.writeString(upload.resolve("service.yaml"), "openapi: 3.0.0");
        Files.writeString(upload.resolve("properties.json"), "{}");
        Path zipFile = tmp.resolve("upload.zip");
        ZipHelper.zipFolderFiles(tmp.resolve("upload").toString(), zipFile.toString());

        // unzipFile returns the folder it unpacked into as a string, and the later lookups and the
        // deletion all work from that returned path.
        String unpacked = ZipHelper.unzipFile(Files.newInputStream(zipFile), tmp.resolve("out").toString());
        // Of the two files, only service.yaml is expected to count as a SWAGGER main resource;
        // properties.json is not.
        List<Path> mains = FileUtils.getAllMainResourcePaths(unpacked, FileType.SWAGGER);
        assertEquals(List.of("service.yaml"), mains.stream().map(p -> p.getFileName().toString()).toList());
        try (InputStream main = FileUtils.getMainStream(unpacked, FileType.SWAGGER)) {
            assertEquals("openapi: 3.0.0", new String(main.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The archive has no WSDL main resource, so asking for one is expected to throw
        // FabricZipException rather than return a stream.
        assertThrows(FabricZipException.class, () -> FileUtils.getMainStream(unpacked, FileType.WSDL));

        FileUtils.deleteDirectory(Path.of(unpacked));
        assertFalse(Files.exists(Path.of(unpacked)));
    }

    @Test
    void zipsFilesByExtensionAndTellsStreamTypesApart() throws Exception {
        Files.writeString(tmp.resolve("a.json"), "{\"a\":1}");
        Files.writeString(tmp.resolve("b.txt"), "b");
        // The extension json should select a.json and leave out b.txt; the result is checked only
        // by its leading bytes being recognised as ZIP.
        byte[] zip = ZipHelper.zip(tmp.toString(), "json").toByteArray();
        assertEquals(ZipReaderHelper.FILETYPE.ZIP, ZipReaderHelper.getType(new PushbackInputStream(new ByteArrayInputStream(zip), 4)));

        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(ZipReaderHelper.FILETYPE.GZIP, ZipReaderHelper.getType(new PushbackInputStream(new ByteArrayInputStream(gz.toByteArray()), 4)));
        PushbackInputStream plain = new PushbackInputStream(new ByteArrayInputStream("plain".getBytes(StandardCharsets.UTF_8)), 4);
        assertEquals(ZipReaderHelper.FILETYPE.OTHER, ZipReaderHelper.getType(plain));
        // The first byte 'p' can still be read after getType, so the type check pushes back what
        // it peeked instead of consuming it.
        assertEquals('p', plain.read());
        // tmp holds no file ending in wsdl, so zipping by that extension is expected to throw
        // FabricZipException.
        assertThrows(FabricZipException.class, () -> ZipHelper.zip(tmp.toString(), "wsdl"));
    }

    @Test
    void refusesAnEntryOutsideTheTargetFolder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // If written relative to tmp/out, an entry named ../escaped.txt would land in tmp
            // itself.
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write('x');
        }
        assertThrows(FabricZipException.class,
                () -> ZipHelper.unzipFile(new ByteArrayInputStream(bytes.toByteArray()), tmp.resolve("out").toString()));
        // Nothing may be written outside the target, yet the target folder itself is expected to
        // exist after the entry is refused.
        assertFalse(Files.exists(tmp.resolve("escaped.txt")));
        assertTrue(Files.isDirectory(tmp.resolve("out")));
    }
}
