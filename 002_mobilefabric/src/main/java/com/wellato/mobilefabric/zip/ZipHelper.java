package com.wellato.mobilefabric.zip;

import com.wellato.mobilefabric.exception.FabricZipException;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public final class ZipHelper {

	private static final Logger LOGGER = Logger.getLogger(ZipHelper.class);

	private static final int BUFFER_SIZE = 1024;

	private ZipHelper() {
		// Dummy Constructor
	}

	/**
	 * Unzips the given zip file at the given Output Folder.
	 * 
	 * @param inputStream
	 *            It is an {@link InputStream} instance of zip.
	 * @param outputFolder
	 *            It is the path of the folder where files are to be stored.
	 * @return the path of the folder the files were unzipped into
	 * @throws FabricZipException 
	 */
	public static String unzipFile(InputStream inputStream,
			String outputFolder) throws FabricZipException {
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		return unzipFile(zipInputStream, Paths.get(outputFolder)).toString();
	}

	/**
	 * Extracts all entries into a new uniquely named folder under outputFolder
	 * and returns that folder.
	 */
	public static Path unzipFile(ZipInputStream zipInputStream,
			Path outputFolder) throws FabricZipException {
		ZipEntry zipEntry;
		Path folderPath = null;
		try {
			zipEntry = zipInputStream.getNextEntry();
			// Every call extracts into a fresh folder, so repeated uploads never overwrite each
			// other.
			folderPath = outputFolder.resolve(getUniqueFolderPath(outputFolder));

			while (zipEntry != null) {
				// Normalizing before the prefix check makes names with ".." resolve to their real
				// target, so entries that escape the folder are rejected.
				Path outputFilePath = folderPath.resolve(zipEntry.getName()).normalize();
				if (!outputFilePath.startsWith(folderPath.normalize())) {
					throw new IOException("Zip entry is outside of the target folder: " + zipEntry.getName());
				}
				if (zipEntry.isDirectory()) {
					Files.createDirectories(outputFilePath);
				} else {
					writeToFile(zipInputStream, outputFilePath);
				}
				zipEntry = zipInputStream.getNextEntry();
			}
		} catch (IOException e) {
			LOGGER.E().errorLog(Logger.T, "Error in unzipping the zip file", e);
			throw new FabricZipException("Error in unzipping the zip file", e);
		} finally {
			// Closing the zip stream also closes the caller's stream passed to the String
			// overload.
			IOUtils.closeQuietly(zipInputStream, null);
		}
		// Runs outside the try, so a folder that was never created reports an invalid zip rather
		// than an I/O error.
		return getFileResourceLoaderPath(folderPath);
	}

	/**
	 * Zip the files at a particular folderPath and stores it at a zipFilepath
	 * 
	 * @param folderPath
	 * @param zipFilePath
	 * @throws FabricZipException
	 */
	public static void zipFolderFiles(final String folderPath,
			final String zipFilePath) throws FabricZipException {
		ZipOutputStream zos = null;
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(zipFilePath);
			zos = new ZipOutputStream(fileOutputStream);
			final File folder = new File(folderPath);
			if (!folder.isDirectory()) {
				throw new FabricZipException(folderPath
						+ " is not a valid directory");
			}
			// Top-level entries get no folder prefix, so the archive holds the folder's contents
			// rather than the folder itself.
			for (final String fileName : folder.list()) {
				addFileToZip("", folderPath + File.separator + fileName, zos);
			}
		} catch (IOException e) {
			throw new FabricZipException("Error in zipping the file(s)", e);
		} finally {
			// Closing the zip stream first writes the central directory before the file stream is
			// closed.
			IOUtils.closeQuietly(zos, null);
			IOUtils.closeQuietly(fileOutputStream, null);
		}
	}

	/**
	 * Creates an archive from files of specified extension in a directory. It
	 * will not zip any nested directories.
	 * 
	 * @param path
	 *            path of the directory whose files are to be zipped.
	 * @param fileExtension
	 *            extension of files to be zipped.
	 * @return {@link ByteArrayOutputStream} of zip file.
	 * @throws FabricZipException
	 */
	public static ByteArrayOutputStream zip(final String path,
			final String fileExtension) throws FabricZipException {

		try {

			final byte[] buffer = new byte[BUFFER_SIZE];
			final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			final ZipOutputStream zipOutputStream = new ZipOutputStream(
					outputStream);

			File dir = new File(path);
			File[] filesWithExtension = FileUtils
					.getFilesFromFolderWithExtension(dir, fileExtension);

			// listFiles returns null when the path is not a readable directory, and that case is
			// treated like no matches.
			if ((filesWithExtension == null) || (filesWithExtension.length <= 0)) {
				throw new FabricZipException(
						"No files with given extension found in directory");
			}

			for (File file : filesWithExtension) {

				final FileInputStream fileInputStream = new FileInputStream(file);
				try {
					zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
					int length;

					// Only the immediate directory is read; fileExtension is matched as a suffix, so
					// passing "json" also matches names like "ajson".
					while ((length = fileInputStream.read(buffer)) > 0) {
						zipOutputStream.write(buffer, 0, length);
					}
					zipOutputStream.closeEntry();
				} finally {
					IOUtils.closeQuietly(fileInputStream, null);
				}
			}
			zipOutputStream.flush();
			// The zip stream must be closed before returning, because the archive is not complete
			// in the byte buffer until then.
			IOUtils.closeQuietly(zipOutputStream, null);
			return outputStream;
		} catch (IOException ioe) {
			LOGGER.E().errorLog(Logger.T, "Error occurred during zipping files", ioe);
			throw new FabricZipException("Error occurred during zipping files", ioe);
		}

	}

	public static void deleteFolderRecursively(String filePath) {

		if (filePath != null) {
			File folder = new File(filePath);
			try {
				org.apache.commons.io.FileUtils.deleteDirectory(folder);
			} catch (IOException e) {
				LOGGER.W().warnLog(Logger.T, "Error occurred while deleting folder", e);
			}
		}
	}

	/**
	 * Creates the given location if it needs to and a new uniquely named
	 * folder inside it, and returns the name of that folder.
	 * 
	 * @param location
	 * @return
	 * @throws IOException
	 */
	private static Path getUniqueFolderPath(Path location) throws IOException {

		Files.createDirectories(location);

		// The timestamp is only a prefix; createTempDirectory adds random characters, so names
		// stay unique within the same millisecond.
		return Files.createTempDirectory(location,
				String.valueOf(System.currentTimeMillis())).getFileName();

	}

	/**
	 * Writes a stream to the FileOutputstream at outputZipPath.
	 * 
	 * @param zipStream
	 * @param outputZipPath
	 * @throws IOException
	 */
	private static void writeToFile(InputStream zipStream, Path outputZipPath)
			throws IOException {

		LOGGER.D().debugLog(Logger.T, "Writing stream at location: {}",
				new Object[] { outputZipPath });

		OutputStream fileOutputStream = null;
		try {
			// Zip files may list file entries without their parent directory entries, so the
			// parents are created here.
			Files.createDirectories(outputZipPath.getParent());
			fileOutputStream = Files.newOutputStream(outputZipPath);
			// Copies only up to the end of the current entry, leaving the zip stream ready for
			// getNextEntry.
			IOUtils.copy(zipStream, fileOutputStream);
		} finally {
			IOUtils.closeQuietly(fileOutputStream, null);
		}
	}

	private static Path getFileResourceLoaderPath(Path pathToReturn) throws FabricZipException {
		if (Files.exists(pathToReturn)) {
			return pathToReturn;
		} else {
			throw new FabricZipException("Invalid zip uploaded");
		}

	}

	/**
	 * Entry names use the platform separator, so on Windows nested entries contain backslashes.
	 */
	private static void addFileToZip(String path, String srcFile,
			ZipOutputStream zip) throws IOException {

		final File file = new File(srcFile);

		if (file.isDirectory()) {

			addFolderToZip(path, srcFile, zip);

		} else {

			byte[] buffer = new byte[BUFFER_SIZE];
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(srcFile);
				if (path.isEmpty()) {
					zip.putNextEntry(new ZipEntry(file.getName()));
				} else {
					zip.putNextEntry(new ZipEntry(path + File.separator
							+ file.getName()));

				}
				int len;
				while ((len = fileInputStream.read(buffer)) > 0) {
					zip.write(buffer, 0, len);
				}

			} finally {
				IOUtils.closeQuietly(fileInputStream, null);

			}

		}

	}

	/**
	 * Add folder to ZIP entry
	 * 
	 */

	private static void addFolderToZip(String path, String srcFolder,
			ZipOutputStream zip) throws IOException {

		final File folder = new File(srcFolder);
		// Recurses with the folder's own name added to the path, so nesting is kept; an empty
		// folder adds no entry.
		for (final String fileName : folder.list()) {

			if (path.isEmpty()) {

				addFileToZip(folder.getName(), srcFolder + File.separator
						+ fileName, zip);

			} else {
				addFileToZip(path + File.separator + folder.getName(),
						srcFolder + File.separator + fileName, zip);
			}
		}

	}

}
