/*
 * Common base for diagnosis records, holding correlation id, project/module/feature names, node
 * identity, container flags, a start/end time window, depth, complexity and an optional tag, and
 * serializable to JSON and XML. Setters normalize input: nulls become "NA" or the default names,
 * boolean-like strings become exactly "true" or "false", and times pass through
 * DiagUtility.getValidTime. The static copy helpers move values between instances; project and
 * module names are copied only when the destination still has its default names, so a specific
 * name set earlier is never overwritten. startCapture and endCapture stamp the window that
 * getTotalTime measures.
 */
package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class DiagAttributes
        implements IDiagCorrId, IDiagProjectModuleFeature, IDiagTaggable, IDiagTimeBound, IDiagNode,
        IDiagDepthComplexity {

    /**
     * Engine reference is never set by the constructors; it is only reachable through
     * getEngine/setEngine.
     */
    private IDiagEngine engine;

    private String corrId = "NA";
    private DiagParameterSource parameterSource = DiagParameterSource.PROJECT;
    /**
     * Stored as a string rather than a boolean; setIsInputDriven keeps it to the two values "true"
     * or "false".
     */
    private String isInputDriven = "true";

    /**
     * These literals equal DiagConstants' default names, so a new instance counts as having
     * default project and module for overrideDefaultProjectModule.
     */
    private String projectName = "PROJECT";
    private String moduleName = "MODULE";
    private String featureName = "FEATURE";

    private String isRunningInDocker = "false";

    private String nodeIsRunningInK8 = "unknown";

    private Object tag;

    private String startTime = com.wellato.mobilefabric.diagnosis.DiagUtility.getCurrentUTCDate();
    /**
     * Initialized to the same timestamp as startTime, so the window is empty until startCapture
     * and endCapture are called.
     */
    private String endTime = startTime;

    private String nodeId = "NA";
    private String nodeUrl = "NA";
    private String nodeName = "NA";
    private String nodeIpAddress = "NA";
    private String nodeDomainName = "NA";

    /**
     * depth and complexity start at 1 but, unlike the string fields, accept null through their
     * setters.
     */
    private Integer depth = DiagConstants.DEFAULT_DEPTH;
    private Integer complexity = DiagConstants.DEFAULT_COMPLEXITY;

    DiagAttributes() {
    }

    /**
     * Delegates to the 13-argument constructor, then also applies parameterSource and
     * isInputDriven, which that constructor leaves at their defaults.
     */
    DiagAttributes(final String corrId, final DiagParameterSource parameterSource, final String isInputDriven,
            final String nodeId, final String nodeUrl, final String nodeIpAddress, final String isRunningInDocker,
            final String nodeIsRunningInK8, final String projectName, final String moduleName, final String featureName,
            final String startTime, final String endTime, final Integer depth, final Integer complexity) {
        this(corrId, nodeId, nodeUrl, nodeIpAddress, isRunningInDocker, nodeIsRunningInK8, projectName, moduleName,
                featureName, startTime, endTime, depth, complexity);
        setParameterSource(parameterSource);
        setIsInputDriven(isInputDriven);
    }

    /**
     * Every value goes through its setter, so null arguments get the same defaults as later set
     * calls; nodeName and nodeDomainName are not parameters and stay "NA".
     */
    DiagAttributes(final String corrId, final String nodeId, final String nodeUrl, final String nodeIpAddress,
            final String isRunningInDocker, final String nodeIsRunningInK8, final String projectName,
            final String moduleName, final String featureName, final String startTime, final String endTime,
            final Integer depth, final Integer complexity) {
        setCorrId(corrId);
        setNodeId(nodeId);
        setNodeUrl(nodeUrl);
        setNodeIpAddress(nodeIpAddress);
        setIsRunningInDocker(isRunningInDocker);
        setNodeIsRunningInK8(nodeIsRunningInK8);
        setProjectName(projectName);
        setModuleName(moduleName);
        setFeatureName(featureName);
        setStartTime(startTime);
        setEndTime(endTime);
        setDepth(depth);
        setComplexity(complexity);
    }

    // Replaces default project and module names of dest with those of src
    private static void overrideDefaultProjectModule(final DiagAttributes dest,
            final DiagAttributes src) {
        // Compared case-insensitively, so a destination name of "project" or "Project" also counts
        // as default and is replaced; a non-default destination name is kept.
        if (StringUtils.equalsIgnoreCase(dest.getProjectName(), com.wellato.mobilefabric.diagnosis.DiagConstants.DEFAULT_PROJECT_NAME)) {
            dest.setProjectName(src.getProjectName());
        }
        if (StringUtils.equalsIgnoreCase(dest.getModuleName(), com.wellato.mobilefabric.diagnosis.DiagConstants.DEFAULT_MODULE_NAME)) {
            dest.setModuleName(src.getModuleName());
        }
    }

    @Override
    public void startCapture() {
        // Overwrites the start time with the current UTC time; call before endCapture so
        // getTotalTime measures the intended interval.
        setStartTime(DiagUtility.getCurrentUTCDate());
    }

    @Override
    public void endCapture() {
        setEndTime(DiagUtility.getCurrentUTCDate());
    }

    @Override
    public long getTotalTime() {
        // Computed from the stored strings, so it reflects whatever times were last set, including
        // values copied in from another instance.
        return DiagUtility.getTimeDifferenceInMillis(startTime, endTime);
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(final Object tag) {
        this.tag = tag;
    }

    @Override
    public void setCorrId(final String corrId) {
        // Only null is replaced by "NA"; an empty string is kept as is.
        this.corrId = corrId == null ? com.wellato.mobilefabric.diagnosis.DiagConstants.NA : corrId;
    }

    @Override
    public String getCorrId() {
        return corrId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(final String startTime) {
        // The argument is passed through DiagUtility.getValidTime, so the stored value may differ
        // from the one given.
        this.startTime = DiagUtility.getValidTime(startTime);
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(final String endTime) {
        this.endTime = DiagUtility.getValidTime(endTime);
    }

    @Override
    public void setProjectName(final String projectName) {
        // Null falls back to "PROJECT", which makes the instance eligible again for name override
        // during copying.
        this.projectName = projectName == null ? com.wellato.mobilefabric.diagnosis.DiagConstants.DEFAULT_PROJECT_NAME : projectName;
    }

    @Override
    public String getProjectName() {
        return projectName;
    }

    @Override
    public void setModuleName(final String moduleName) {
        this.moduleName = moduleName == null ? com.wellato.mobilefabric.diagnosis.DiagConstants.DEFAULT_MODULE_NAME : moduleName;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public void setFeatureName(final String featureName) {
        this.featureName = featureName == null ? com.wellato.mobilefabric.diagnosis.DiagConstants.DEFAULT_FEATURE_NAME : featureName;
    }

    @Override
    public String getFeatureName() {
        return featureName;
    }

    @Override
    public String getNodeId() {
        return nodeId;
    }

    @Override
    public void setNodeId(final String nodeId) {
        this.nodeId = nodeId == null ? com.wellato.mobilefabric.diagnosis.DiagConstants.NA : nodeId;
    }

    @Override
    public String getNodeUrl() {
        return nodeUrl;
    }

    @Override
    public void setNodeUrl(final String nodeUrl) {
        this.nodeUrl = nodeUrl == null ? com.wellato.mobilefabric.diagnosis.DiagConstants.NA : nodeUrl;
    }

    @Override
    public String getNodeName() {
        return nodeName;
    }

    @Override
    public void setNodeName(final String nodeName) {
        this.nodeName = nodeName == null ? com.wellato.mobilefabric.diagnosis.DiagConstants.NA : nodeName;
    }

    @Override
    public String getNodeIpAddress() {
        return nodeIpAddress;
    }

    @Override
    public void setNodeIpAddress(final String nodeIpAddress) {
        this.nodeIpAddress = nodeIpAddress == null ? com.wellato.mobilefabric.diagnosis.DiagConstants.NA : nodeIpAddress;
    }

    @Override
    public String getNodeDomainName() {
        return nodeDomainName;
    }

    @Override
    public void setNodeDomainName(final String nodeDomainName) {
        this.nodeDomainName = nodeDomainName == null ? com.wellato.mobilefabric.diagnosis.DiagConstants.NA : nodeDomainName;
    }

    @Override
    public Integer getDepth() {
        return depth;
    }

    @Override
    public void setDepth(final Integer depth) {
        // Null is stored as given; no default is substituted here.
        this.depth = depth;
    }

    @Override
    public Integer getComplexity() {
        return complexity;
    }

    @Override
    public void setComplexity(final Integer complexity) {
        this.complexity = complexity;
    }

    public IDiagEngine getEngine() {
        return engine;
    }

    public void setEngine(final IDiagEngine engine) {
        this.engine = engine;
    }

    public DiagParameterSource getParameterSource() {
        return parameterSource;
    }

    public void setParameterSource(final DiagParameterSource parameterSource) {
        // No null check: a null source is stored and copied on by the copy helpers.
        this.parameterSource = parameterSource;
    }

    public String getIsInputDriven() {
        return isInputDriven;
    }

    public void setIsInputDriven(final String isInputDriven) {
        // BooleanUtils.toBoolean accepts values such as "true", "yes", "on" in any case; null or
        // anything else is stored as "false".
        if (BooleanUtils.toBoolean(isInputDriven)) {
            this.isInputDriven = "true";
        } else {
            this.isInputDriven = "false";
        }
    }

    // Utility to copy
    public static void copyDiagAttributes(final DiagAttributes dest, final DiagAttributes src) {
        // Does nothing when either argument is null. Every field is copied except the engine;
        // project and module only replace defaults, and the Kubernetes flag comes from
        // DiagUtility.getIsKubernetes() rather than from src.
        if (src != null && dest != null) {
            dest.setCorrId(src.getCorrId());
            dest.setParameterSource(src.getParameterSource());
            dest.setIsInputDriven(src.getIsInputDriven());
            overrideDefaultProjectModule(dest, src);
            dest.setFeatureName(src.getFeatureName());
            dest.setTag(src.getTag());
            dest.setStartTime(src.getStartTime());
            dest.setEndTime(src.getEndTime());
            dest.setNodeId(src.getNodeId());
            dest.setNodeUrl(src.getNodeUrl());
            dest.setNodeName(src.getNodeName());
            dest.setNodeIpAddress(src.getNodeIpAddress());
            dest.setNodeDomainName(src.getNodeDomainName());
            dest.setIsRunningInDocker(src.getIsRunningInDocker());
            dest.setNodeIsRunningInK8(DiagUtility.getIsKubernetes());
            dest.setDepth(src.getDepth());
            dest.setComplexity(src.getComplexity());
        }
    }

    /**
     * Copies only node identity, the Docker flag and default-replacing project/module names;
     * correlation id, times, tag and the Kubernetes flag of dest are left untouched.
     */
    public static void copyNodeDetails(final DiagAttributes dest, final DiagAttributes src) {
        if (src != null && dest != null) {
            overrideDefaultProjectModule(dest, src);
            dest.setNodeId(src.getNodeId());
            dest.setNodeUrl(src.getNodeUrl());
            dest.setNodeName(src.getNodeName());
            dest.setNodeIpAddress(src.getNodeIpAddress());
            dest.setNodeDomainName(src.getNodeDomainName());
            dest.setIsRunningInDocker(src.getIsRunningInDocker());
        }
    }

    /**
     * Both DTO types are passed to overrideDefaultProjectModule, so they extend DiagAttributes;
     * tag, start/end times and the Kubernetes flag are not copied into param.
     */
    public static void copyFeatureAttributesToOutputParam(final DiagParameterDTO param,
            final DiagFeatureOutputDTO feature) {
        if (feature != null && param != null) {
            param.setCorrId(feature.getCorrId());
            param.setParameterSource(feature.getParameterSource());
            param.setIsInputDriven(feature.getIsInputDriven());
            overrideDefaultProjectModule(param, feature);
            param.setFeatureName(feature.getFeatureName());
            param.setNodeId(feature.getNodeId());
            param.setNodeUrl(feature.getNodeUrl());
            param.setNodeName(feature.getNodeName());
            param.setNodeIpAddress(feature.getNodeIpAddress());
            param.setNodeDomainName(feature.getNodeDomainName());
            param.setIsRunningInDocker(feature.getIsRunningInDocker());
            param.setDepth(feature.getDepth());
            param.setComplexity(feature.getComplexity());
        }
    }

    @Override
    public String getIsRunningInDocker() {
        return isRunningInDocker;
    }

    @Override
    public void setIsRunningInDocker(final String isRunningInDocker) {
        // Same normalization as setIsInputDriven: only strings BooleanUtils reads as true become
        // "true", everything else, null included, becomes "false".
        if (BooleanUtils.toBoolean(isRunningInDocker)) {
            this.isRunningInDocker = "true";
        } else {
            this.isRunningInDocker = "false";
        }
    }

    /**
     * @return the nodeIsRunningInK8
     */
    public String getNodeIsRunningInK8() {
        return nodeIsRunningInK8;
    }

    /**
     * @param nodeIsRunningInK8 the nodeIsRunningInK8 to set; blank values become "unknown"
     */
    public void setNodeIsRunningInK8(final String nodeIsRunningInK8) {
        // Unlike the other string setters, empty and whitespace-only values are also replaced, not
        // just null.
        this.nodeIsRunningInK8 = StringUtils.isBlank(nodeIsRunningInK8) ? com.wellato.mobilefabric.diagnosis.DiagConstants.UNKNOWN
                : nodeIsRunningInK8;
    }

}
