/*
 * Static helpers that find the main API description file in an unpacked folder and open it, list
 * files by extension, and delete a directory tree. The search checks the folder's top level first
 * and only then its immediate subfolders, filtering with the glob from FileType and skipping
 * properties.json.
 */
package com.wellato.mobilefabric.zip;

import com.wellato.mobilefabric.exception.FabricZipException;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public final class FileUtils {

	private static final Logger LOGGER = Logger.getLogger(FileUtils.class);

	/**
	 * Errors are logged as warnings and not thrown, so callers cannot tell whether the whole tree
	 * was removed.
	 */
	public static void deleteDirectory(Path directoryPath) {
		try {
			Files.walkFileTree(directoryPath, new DirectoryDeletor());
		} catch(IOException e) {
			LOGGER.W().warnLog(Logger.T, "Failed to delete directory {}", new Object[] {directoryPath.toString()});
			LOGGER.W().warnLog(Logger.T, "{}", e);
		}

	}

	public static List<Path> getAllMainResourcePaths(String outputFolder, FileType type) throws FabricZipException {

		List<Path> allMainResources = new ArrayList<>();
		DirectoryStream<Path> childDirStream = null;
		try {
			allMainResources.addAll(getAllFilesThatMatchFileType(Paths.get(outputFolder), type));
			// Subfolders are searched only when the top level has no match, and the loop stops at
			// the first subfolder that has any. Directory stream order is not specified, so when
			// several subfolders match, the one chosen can vary.
			if(allMainResources.isEmpty()) {
				childDirStream = Files.newDirectoryStream(Paths.get(outputFolder), getFolderFilter());
				for(Path childDir : childDirStream) {
					allMainResources.addAll(getAllFilesThatMatchFileType(childDir, type));
					if(!allMainResources.isEmpty()) {
						break;
					}
				}
			}
		} catch(IOException e) {
			throw new FabricZipException("Error in getting main file from " + outputFolder, e);
		} finally {
			IOUtils.closeQuietly(childDirStream, null);
		}
		return allMainResources;
	}

	/**
	 * The returned stream is open on the first path found, and the caller must close it.
	 */
	public static InputStream getMainStream(String outputFolder, FileType type) throws FabricZipException, IOException {
		List<Path> allTypeFiles = getAllMainResourcePaths(outputFolder, type);
		if(allTypeFiles.isEmpty()) {
			throw new FabricZipException("Couldn't find any Resource at root or at first level that matches given file type");
		}
		return Files.newInputStream(allTypeFiles.get(0));
	}

	public static File[] getFilesFromFolderWithExtension(File filePath, String fileExtension) {

		return filePath.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {

				// Only the lowercased name is compared, so the extension must be given in
				// lowercase to match. listFiles returns null when the path is not a readable
				// directory.
				return name.toLowerCase().endsWith(fileExtension);
			}
		});
	}

	private FileUtils() {

	}

	private static DirectoryStream.Filter<Path> getFolderFilter() {
		return new DirectoryStream.Filter<Path>() {

			@Override
			public boolean accept(Path entry) throws IOException {
				return Files.isDirectory(entry);
			}
		};
	}

	private static List<Path> getAllFilesThatMatchFileType(Path folder, FileType type) throws FabricZipException,
			IOException {
		List<Path> allMatchedFiles = new ArrayList<>();
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder,
				FileType.getGlobFromExtensions(type))) {
			for(Path matchedFile : stream) {
				// Path.endsWith compares whole name elements, so only a file named exactly
				// properties.json is skipped.
				if(!matchedFile.endsWith("properties.json")) {
					allMatchedFiles.add(matchedFile);
				}
			}
		}
		return allMatchedFiles;
	}
}
