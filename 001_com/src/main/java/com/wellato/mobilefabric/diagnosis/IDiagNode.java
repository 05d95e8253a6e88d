/*
 * Getters and setters for a node's id, URL, name, IP address, domain name and Docker flag, all
 * held as strings.
 */
package com.wellato.mobilefabric.diagnosis;

public interface IDiagNode {

	String getNodeId();

	void setNodeId(String nodeId);

	String getNodeUrl();

	void setNodeUrl(String nodeUrl);

	String getNodeName();

	void setNodeName(String nodeName);

	String getNodeIpAddress();

	void setNodeIpAddress(String nodeIpAddress);

	String getNodeDomainName();

	void setNodeDomainName(String nodeDomainName);

	String getIsRunningInDocker();

	void setIsRunningInDocker(String isRunningInDocker);
}
