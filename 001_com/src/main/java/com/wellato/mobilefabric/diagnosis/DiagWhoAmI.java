/*
 * Keeps one process-wide DiagAttributes object describing this node. Class loading fills in the
 * local host address and a Docker flag, and setWhoAmI later records project, module and node
 * identity. getWhoAmI returns that same object, so every caller reads and can change the shared
 * values.
 */
package com.wellato.mobilefabric.diagnosis;

import com.wellato.mobilefabric.fendenor.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.commons.lang3.BooleanUtils;

public final class DiagWhoAmI {

	private static final Logger LOGGER = Logger.getLogger(DiagWhoAmI.class);
	private static final DiagAttributes DIAG_ATTRIBS = new DiagAttributes() {};

	static {
		try {
			// If this throws UnknownHostException, no address is stored and class loading still
			// completes.
			DIAG_ATTRIBS.setNodeIpAddress(InetAddress.getLocalHost().getHostAddress());
		} catch (UnknownHostException e) {
			LOGGER.E().errorLog(Logger.T, "error while setting node ip address: error=", e.getMessage());
		}
		// Stored as the text "true" or "false" because the Docker flag is a String.
		DIAG_ATTRIBS.setIsRunningInDocker(BooleanUtils.toStringTrueFalse(isRunningInDocker()));
	}

	public static void setWhoAmI(final String projectName, final String moduleName) {
		// Passes null for domain, id and url, so this overload clears node values set by an
		// earlier five-argument call.
		setWhoAmI(projectName, moduleName, null, null, null);
	}

	public static void setWhoAmI(final String projectName, final String moduleName, final String nodeDomainName, final String nodeId,
			final String nodeUrl) {
		LOGGER.I().infoLog(Logger.T, "setting project={},module{},node domain={}, node id={}, node url={}", projectName, moduleName, nodeDomainName,
				nodeId, nodeUrl);
		DIAG_ATTRIBS.setProjectName(projectName);
		DIAG_ATTRIBS.setModuleName(moduleName);
		DIAG_ATTRIBS.setNodeDomainName(nodeDomainName);
		DIAG_ATTRIBS.setNodeId(nodeId);
		DIAG_ATTRIBS.setNodeUrl(nodeUrl);
	}

	public static DiagAttributes getWhoAmI() {
		return DIAG_ATTRIBS;
	}

	private DiagWhoAmI() {
	}

	private static Boolean isRunningInDocker() {
		try (Stream<String> stream = Files.lines(Paths.get("/proc/1/cgroup"))) {
			// True as soon as any line of PID 1's cgroup file contains "/docker".
			return stream.anyMatch(line -> line.contains("/docker"));
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "error while trying to check if service is running inside docker: error=", e.getMessage());
			return false;
		}
	}
}
