package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.JSONBuilder;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.simple.JSONObject;

/**
 * Static helpers only; the private constructor blocks instances. Diagnosis date strings in this
 * class all use one UTC pattern, and basic auth state is kept in the DIAG_USERNAME, DIAG_PASSWORD
 * and DIAG_BASIC_AUTH_CORRID system properties.
 */
public final class DiagUtility {

  private static final Logger LOGGER = Logger.getLogger(DiagUtility.class);

  private static final Base64.Decoder BASE_64_DECODER = Base64.getDecoder();

  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  // Default URL used by doHttpGet when no URL is given
  private static final String DEFAULT_URL = "http://www.google.com";

  // SimpleDateFormat is not thread-safe, so each thread formats and parses with its own copy
  private static final ThreadLocal<SimpleDateFormat> UTC_DATE_FORMAT = ThreadLocal.withInitial(() -> {
    // MMM is a month abbreviation in the default locale, so strings made and parsed on the same
    // host round-trip, while hosts with different locales may not read each other's strings.
    SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.SSS");
    // UTC so strings from different hosts can be compared and subtracted without any offset.
    utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    return utcDateFormat;
  });

  /**
   * Guards both isKubernetesConfirmed and isKubernetes; every read and write of them happens
   * inside this lock.
   */
  private static Object kubernetesDeterminingLock = new Object();

  /**
   * Once true, determineIfRunningInK8 never probes again for the life of the class.
   */
  private static Boolean isKubernetesConfirmed = Boolean.FALSE;

  /**
   * Holds one of "true", "false" or "unknown".
   */
  private static String isKubernetes = "unknown";

  /**
   * Gets the current UTC Date
   * 
   * @return Current UTC Date as String
   */
  public static String getCurrentUTCDate(){
    return UTC_DATE_FORMAT.get().format(new Date());
  }

  /**
   * Converts date to required format
   * 
   * @param dateString To be converted to required format
   * @return Returns the given date converted to required format, returns the current time if there
   *         is invalid date
   */
  public static String getValidTime(String dateString){
    if(dateString == null){
      return getCurrentUTCDate();
    }else{
      try{
        // Parsing only checks the input; a valid string is returned unchanged, not reformatted.
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing.
        UTC_DATE_FORMAT.get().parse(dateString).getTime();
        return dateString;
      }catch(ParseException e){
        LOGGER.E().errorLog(Logger.T, "error while parsing date string: error=", e.getMessage());
        return getCurrentUTCDate();
      }
    }
  }

  /**
   * Finds the time difference in milliseconds between two time strings
   * 
   * @param dateString1 First time string to calculate time difference
   * @param dateString2 Second time string to calculate time difference
   * @return Time difference in milliseconds between the two time strings, returns 0 in case invalid
   *         date strings supplied
   */
  public static long getTimeDifferenceInMillis(String dateString1, String dateString2){
    try{
      long d1 = UTC_DATE_FORMAT.get().parse(dateString1).getTime();
      long d2 = UTC_DATE_FORMAT.get().parse(dateString2).getTime();
      // Absolute value, so argument order does not matter; 10:00:00.000 and 10:00:01.500 give
      // 1500. A result of 0 can mean equal times or an unparsable string.
      return Math.abs(d1 - d2);
    }catch(ParseException e){
      LOGGER.E().errorLog(Logger.T, "data parse exception={}", e.getMessage());
      return 0;
    }
  }

  /**
   * Returns diag object as json string
   * 
   * @param diagObject DTO object
   * @return JSON string form of DTO object
   * @throws JsonProcessingException
   */
  public static String getObjectAsString(DiagAttributes diagObject) throws JsonProcessingException{
    // null gives the JSON text "{}" rather than "null".
    if(diagObject == null)
      return "{}";
    else
      return OBJECT_MAPPER.writeValueAsString(diagObject);
  }

  /**
   * Retrieves diag input DTO from json string.
   * 
   * @param diagInputJsonString JSON string of DiagInputDTO
   * @return DiagInputDTO object retrieved from json string
   * @throws JsonProcessingException
   */
  public static DiagInputDTO getDiagInputFromJsonString(String diagInputJsonString)
      throws JsonProcessingException{
    // null gives an empty DTO instead of an exception.
    if(diagInputJsonString == null)
      return new DiagInputDTO();
    else
      return OBJECT_MAPPER.readValue(diagInputJsonString, DiagInputDTO.class);
  }

  /**
   * Converts DiagOutputDTO to flattened DiagFQParamDTO list (module-feature-parameter ->
   * parameter).
   * 
   * @param output Output of the diagnosis engine
   * @return Returns flattened DiagFQParamDTO list (parameter level)
   */
  public static List<DiagFQParamDTO> convertEngineOutputToList(DiagOutputDTO output){
    LOGGER.I().infoLog(Logger.T, "convert diag output to list...start");
    // The probe runs before conversion, so the first call can block for about two seconds while
    // kubectl runs.
    determineIfRunningInK8();
    List<DiagFQParamDTO> list = new ArrayList<>();
    // A null output gives an empty list.
    if(output != null){
      Set<String> keys = output.getModuleOutputMap().keySet();
      Iterator<String> moduleIter = keys.iterator();
      while(moduleIter.hasNext()){
        String moduleName = moduleIter.next();
        LOGGER.I().infoLog(Logger.T, "convert diag output to list, module={}", moduleName);
        DiagModuleOutputDTO moduleOutput = output.getModuleOutputMap().get(moduleName);
        Set<String> featureKeys = moduleOutput.getFeatureMap().keySet();
        Iterator<String> featureIter = featureKeys.iterator();
        while(featureIter.hasNext()){
          String featureName = featureIter.next();
          LOGGER.I().infoLog(Logger.T, "convert diag output to list, module={}, feature={}",
              moduleName, featureName);
          DiagFeatureOutputDTO featureOutputDTO = moduleOutput.getFeatureMap().get(featureName);
          // Flattening module, feature, parameter, errorCode into a DiagFQParamDTO list.
          // Record => Module, Feature, Parameter, ParameterWiseError
          featureOutputDTO.getOutputParameters().stream().forEach(p -> {
            String parameterMetadataString = null;
            try{
              parameterMetadataString =
                  OBJECT_MAPPER.writeValueAsString(p.getParameterMetadata().getParamMetadata());
            }catch(JsonProcessingException e){
              LOGGER.E().errorLog(Logger.T,
                  "Exception while converting parameter meta data as json string;module={}, feature={}, error={}",
                  moduleName, featureName, e.getMessage());
              // A metadata serialisation failure keeps the record and stores "{}" in its place.
              parameterMetadataString = "{}";
            }
            list.add(new DiagFQParamDTO(p.getCorrId(), p.getParameterSource(), p.getIsInputDriven(),
                p.getNodeId(), p.getNodeUrl(), p.getNodeIpAddress(), p.getIsRunningInDocker(),
                p.getNodeIsRunningInK8(), p.getProjectName(), p.getModuleName(), p.getFeatureName(),
                p.getStartTime(), p.getEndTime(), p.getDepth(), p.getComplexity(),
                p.getParameterName(), Objects.toString(p.getParameterType(), null), p.getParameterValue(),
                p.getParameterError().getParameterErrorCode(),
                p.getParameterError().getParameterErrorDescription(), parameterMetadataString));
          });
        }
      }
    }
    return list;
  }

  /**
   * Get Diag Engine details
   * 
   * @param engine of DiagEngine type
   * @return DiagDetails
   */
  public static DiagDetails getDiagEngineDetails(IDiagEngine engine){
    DiagDetails diagDetails = new DiagDetails();
    if(engine != null){
      LOGGER.D().debugLog(Logger.T, "collecting engine details...start");
      engine.submitEngineDetails(diagDetails);
      LOGGER.D().debugLog(Logger.T, "collecting engine details...end");
    }else{
      LOGGER.E().errorLog(Logger.T, "Null Engine supplied.");
    }
    return diagDetails;
  }

  /**
   * Performs http get on the given url.
   * 
   * @param inputHttpGetUrl
   * @return Http Get response as JSON string.
   * @throws DiagException
   */
  public static String doHttpGet(String inputHttpGetUrl) throws DiagException{
    // A blank URL falls back to DEFAULT_URL; the recursion ends because DEFAULT_URL is not blank.
    if(StringUtils.isBlank(inputHttpGetUrl))
      return doHttpGet(DEFAULT_URL);
    long latencyInMillis = 0;
    int statusCode = 0;
    int httpStatusCode = 0;
    DiagParameterErrorDTO diagParameterErrorDTO = new DiagParameterErrorDTO();
    String errorMessage = null;
    try(CloseableHttpClient httpClient = HttpClients.createDefault()){
      // An invalid URL is handled in the catch below, so the result reports -1 and "URL is
      // invalid".
      if(UrlValidator.getInstance().isValid(inputHttpGetUrl) == false)
        throw new Exception("URL is invalid");
      long startTime = System.currentTimeMillis();
      // Latency covers execute only, which includes connecting and receiving the status line.
      CloseableHttpResponse response = httpClient.execute(new HttpGet(inputHttpGetUrl));
      long endTime = System.currentTimeMillis();
      latencyInMillis = endTime - startTime;
      statusCode = response.getStatusLine().getStatusCode();
      // keeping this field separate so that when statusCode field may be used for http get connect
      // errors
      // actual httpstatuscode from http get is not lost
      httpStatusCode = statusCode;
      errorMessage = response.getStatusLine().getReasonPhrase();
      response.close();
    }catch(Exception e){
      // -1 belongs to no status family, so the finally block always records it as an error.
      statusCode = -1;
      errorMessage = e.getMessage();
    }finally{
      // The error fields are filled only for non-2xx codes; a 404 records 404 plus its reason
      // phrase. On 2xx the DTO keeps its defaults.
      if(!Response.Status.Family.SUCCESSFUL
          .equals(Response.Status.Family.familyOf(statusCode))){
        diagParameterErrorDTO.setParameterErrorCode(statusCode);
        diagParameterErrorDTO.setParameterErrorDescription(errorMessage);
      }
    }

    JSONBuilder builder = JSONBuilder.create();
    // gethttpstatuscode stays 0 when no response arrived, while parameterErrorCode is -1 in that
    // case.
    builder.add("inputHttpGetUrl", StringUtils.defaultString(inputHttpGetUrl))
        .add("latencyInMillis", latencyInMillis).add("gethttpstatuscode", httpStatusCode)
        .add("diagParameterErrorDTO", JSONBuilder.create()
            .add("parameterErrorCode", diagParameterErrorDTO.getParameterErrorCode())
            .add("parameterErrorDescription",
                StringUtils.defaultString(diagParameterErrorDTO.getParameterErrorDescription())));
    return builder.toJSONString();
  }

  /**
   * To enable DiagEngine with valid basic auth credentials.
   * 
   * @param correlationId must match the correlation id currently stored in the diag properties
   * @param diagUsername basic auth username in plain text.
   * @param diagPassword basic auth password in plain text.
   * @param diagPropValAccess interface to an entity supplied by DiagEngine client to handle the
   *        retrieval of diag configuration properties from an underlying database.
   * @return JSON string of the diag properties loaded from DB after writing the new credentials
   */
  private static String doEnableDiagnosisFromDbProperties(String correlationId, String diagUsername,
      String diagPassword, IDiagDBPropertyValueAccess diagPropValAccess,
      Map<String, Object> dbContextMap) throws Exception{
    // All inputs are checked before any DB access, so a rejected call changes nothing.
    if(StringUtils.isBlank(diagUsername)){
      LOGGER.E().errorLog(Logger.T, "Basic Auth Username is null");
      throw new Exception("Basic Auth Username is null");
    }
    if(StringUtils.isBlank(diagPassword)){
      LOGGER.E().errorLog(Logger.T, "Basic Auth Password is null");
      throw new Exception("Basic Auth Password is null");
    }

    if(diagPropValAccess == null){
      LOGGER.E().errorLog(Logger.T, "No access interface supplied to write Diag properties.");
      throw new Exception("No access interface supplied to write Diag properties.");
    }

    // A null id is compared as "", the same value stored after disableDiagnosis clears the
    // properties.
    correlationId = getNonNullValue(correlationId);

    // Reload first so the comparison uses the value in the DB, not an older system property on
    // this JVM.
    loadDiagPropertiesFromDb(diagPropValAccess, dbContextMap);

    String existingCorrelationId = System.getProperty("DIAG_BASIC_AUTH_CORRID");

    // The caller must present the current id. After a disable both sides are "", so a null or
    // empty id is accepted.
    if(!StringUtils.equals(correlationId, existingCorrelationId)){
      throw new Exception("Diag Basic Auth correlation mismatch");
    }

    // Regenerate the correlationId
    correlationId = UUID.randomUUID().toString();

    LOGGER.D().debugLog(Logger.T,
        "Enabling diagnosis with credentials. {}={}, {}={}, {}={}",
        "DIAG_BASIC_AUTH_CORRID",
        correlationId,
        "DIAG_USERNAME",
        diagUsername,
        "DIAG_PASSWORD",
        "******");

    Map<String, String> credentials = new HashMap<>();
    credentials.put("DIAG_USERNAME", diagUsername);
    credentials.put("DIAG_PASSWORD", diagPassword);
    credentials.put("DIAG_BASIC_AUTH_CORRID", correlationId);

    writeDiagPropertiesToDb(diagPropValAccess, dbContextMap, credentials);

    // Re-read after writing, so the returned JSON and the system properties both reflect what the
    // DB holds.
    credentials = loadDiagPropertiesFromDb(diagPropValAccess, dbContextMap);

    return JSONObject.toJSONString(credentials);
  }

  /**
   * Loads the DIAG_USERNAME, DIAG_PASSWORD and DIAG_BASIC_AUTH_CORRID from DB in to system
   * properties
   * 
   * @param dbPropValAccess
   * @return returns diag properties from DB
   * @throws Exception
   */
  public static Map<String, String> loadDiagPropertiesFromDb(
      IDiagDBPropertyValueAccess dbPropValAccess, Map<String, Object> dbContextMap) throws Exception{

    List<String> propertyNames =
        Arrays.asList(new String[] {"DIAG_BASIC_AUTH_CORRID",
            "DIAG_USERNAME",
            "DIAG_PASSWORD"});

    Map<String, String> result = new HashMap<>();
    // The accessor must return a non-null, modifiable map, because missing values are put back
    // below.
    result = dbPropValAccess.readPropertyValues(dbContextMap, propertyNames);

    // Missing values become "" because System.setProperty rejects a null value.
    String diagUsername = getNonNullValue(result.get("DIAG_USERNAME"));
    System.setProperty("DIAG_USERNAME", diagUsername);
    result.put("DIAG_USERNAME", diagUsername);

    String diagPassword = getNonNullValue(result.get("DIAG_PASSWORD"));
    System.setProperty("DIAG_PASSWORD", diagPassword);
    result.put("DIAG_PASSWORD", diagPassword);

    String correlationId = getNonNullValue(result.get("DIAG_BASIC_AUTH_CORRID"));
    System.setProperty("DIAG_BASIC_AUTH_CORRID", correlationId);
    result.put("DIAG_BASIC_AUTH_CORRID", correlationId);

    return result;
  }

  /**
   * To enable DiagEngine with valid basic auth credentials.
   * 
   * @param correlationId must match the correlation id currently stored in the diag properties
   * @param diagUsername basic auth username in readable text.
   * @param diagPassword basic auth password in readable text.
   * @param diagPropValAccess interface to an entity supplied by DiagEngine client to handle the
   *        retrieval of diag configuration properties from an underlying database.
   * @return JSON string of the stored diag properties (username, password and new correlation id)
   * @throws Exception
   */
  public static synchronized String enableDiagnosisFromDbProperties(String correlationId,
      String diagUsername, String diagPassword, IDiagDBPropertyValueAccess diagPropValAccess,
      Map<String, Object> dbContextMap) throws Exception{
    // Both enable overloads and disableDiagnosis are synchronized on the class, so they run one at
    // a time within this JVM.
    return doEnableDiagnosisFromDbProperties(correlationId, diagUsername, diagPassword,
        diagPropValAccess, dbContextMap);
  }


  /**
   * To enable DiagEngine with new basic auth credentials and get them in return.
   * 
   * @param correlationId must match the correlation id currently stored in the diag properties
   * @param diagPropValAccess interface to an entity supplied by DiagEngine client to handle the
   *        retrieval of diag configuration properties from an underlying database.
   * @return JSON string of the stored diag properties (generated username, password and new
   *         correlation id)
   * @throws Exception
   */
  public static synchronized String enableDiagnosisFromDbProperties(String correlationId,
      IDiagDBPropertyValueAccess diagPropValAccess, Map<String, Object> dbContextMap) throws Exception{

    // Random UUIDs serve as both the generated username and the generated password.
    String diagUsername = UUID.randomUUID().toString();

    String diagPassword = UUID.randomUUID().toString();

    return doEnableDiagnosisFromDbProperties(correlationId, diagUsername, diagPassword,
        diagPropValAccess, dbContextMap);
  }

  /**
   * To disable diag engine by clearing the basic auth diag properties.
   * 
   * @param correlationId must match the correlation id currently stored in the diag properties
   * @param dbContextMap
   * @param diagPropValAccess interface to an entity supplied by DiagEngine client to handle the
   *        retrieval of diag configuration properties from an underlying database.
   * @throws Exception
   */
  public static synchronized void disableDiagnosis(String correlationId,
      IDiagDBPropertyValueAccess diagPropValAccess, Map<String, Object> dbContextMap) throws Exception{

    // Compared against the id last loaded into this JVM's system properties, without reading the
    // DB first.
    String existingCorrelationId = System.getProperty("DIAG_BASIC_AUTH_CORRID");

    if(!StringUtils.equals(correlationId, existingCorrelationId)){
      throw new Exception("Diag Basic Auth correlation mismatch");
    }

    // clear basic auth related diag config
    clearDiagPropertiesInDb(diagPropValAccess, dbContextMap);

    // required to update system properties on this controller
    loadDiagPropertiesFromDb(diagPropValAccess, dbContextMap);
  }

  /**
   * Returns Valid complexity between min=1 and maxComplexity supported by module and feature.
   * 
   * @param functionSupplier Supplies complexity configuration
   * @param module
   * @param feature
   * @return Valid complexity
   */
  protected static Integer getValidComplexity(final IDiagFunctionSupplier functionSupplier,
      final String module, final String feature){
    // functionSupplier must be non-null. The result is the configured complexity if it is
    // positive, otherwise DEFAULT_COMPLEXITY. With {f:5} this gives 5, and with {f:0} it gives the
    // default.
    if(StringUtils.isEmpty(module) || StringUtils.isEmpty(feature)){
      LOGGER.E().errorLog(Logger.T, "Returning default complexity because module={}, feature={}",
          module, feature);
      return DiagConstants.DEFAULT_COMPLEXITY;
    }

    Map<String, Integer> featureComplexityMap = functionSupplier.getFeatureComplexityMapping(module);

    if(featureComplexityMap == null){
      LOGGER.E().errorLog(Logger.T,
          "Returning default complexity because module={} is not supported by the function supplier",
          module);
      return DiagConstants.DEFAULT_COMPLEXITY;
    }

    Integer complexity = DiagConstants.DEFAULT_COMPLEXITY;

    if(featureComplexityMap.containsKey(feature)){
      complexity = featureComplexityMap.get(feature);
      complexity = complexity <= 0 ? DiagConstants.DEFAULT_COMPLEXITY : complexity;
    }else{
      LOGGER.E().errorLog(Logger.T,
          "Returning default complexity because for module={}, feature={} is not supported by the function supplier",
          module, feature);
    }

    return complexity;
  }

  /**
   * Returns Valid complexity between min=1 and maxComplexity supported by module and feature.
   * 
   * @param complexity Complexity to be validated
   * @param functionSupplier Supplies complexity configuration
   * @param module
   * @param feature
   * @return Valid complexity
   */
  protected static Integer getValidComplexity(final Integer complexity,
      final IDiagFunctionSupplier functionSupplier, final String module, final String feature){

    // Example with max 5 configured: 7 gives 5, 3 gives 3, and 0 or null gives DEFAULT_COMPLEXITY.
    if(complexity == null || complexity <= 0 || StringUtils.isEmpty(module)
        || StringUtils.isEmpty(feature)){
      LOGGER.E().errorLog(Logger.T,
          "Returning default complexity because given complexity={}, module={}, feature={}",
          complexity, module, feature);
      return DiagConstants.DEFAULT_COMPLEXITY;
    }

    Map<String, Integer> featureComplexityMap = functionSupplier.getFeatureComplexityMapping(module);

    if(featureComplexityMap == null){
      return DiagConstants.DEFAULT_COMPLEXITY;
    }

    if(featureComplexityMap.containsKey(feature)){
      Integer maxComplexity = featureComplexityMap.get(feature);
      if(complexity > maxComplexity){
        LOGGER.E().errorLog(Logger.T,
            "Given complexity={} exceeds maxComplexity={} for module={}, feature={}. Returning maxComplexity.",
            complexity, maxComplexity, module, feature);
        return maxComplexity;
      }
    }else{
      LOGGER.E().errorLog(Logger.T,
          "Returning default complexity because for module={}, feature={} is not supported by the function supplier",
          module, feature);
      return DiagConstants.DEFAULT_COMPLEXITY;
    }

    return complexity;
  }

  /**
   * Returns the maxDepth supported by module and feature, or 0 if none is configured.
   * 
   * @param functionSupplier Supplies depth configuration
   * @param module
   * @param feature
   * @return Valid depth
   */
  protected static Integer getValidDepth(final IDiagFunctionSupplier functionSupplier,
      final String module, final String feature){

    // The mapping is fetched twice, so the supplier must return the same mapping on both calls.
    if(functionSupplier.getFeatureDepthMapping(module) == null){
      LOGGER.E().errorLog(Logger.T,
          "Returning 0 depth because module={} is not supported by the function supplier", module);
      return 0;
    }

    Integer maxDepth = functionSupplier.getFeatureDepthMapping(module).get(feature);

    // An absent or non-positive configured depth is reported as 0.
    if(maxDepth == null || maxDepth <= 0){
      LOGGER.E().errorLog(Logger.T,
          "Returning 0 depth because for module={}, feature={} is not supported by the function supplier",
          module, feature);
      return 0;
    }

    return maxDepth;
  }

  /**
   * Returns Valid depth between 0 and maxDepth supported by module and feature.
   * 
   * @param depth Depth to be validated
   * @param functionSupplier Supplies depth configuration
   * @param module
   * @param feature
   * @return Valid depth
   */
  protected static Integer getValidDepth(final Integer depth,
      final IDiagFunctionSupplier functionSupplier, final String module, final String feature){

    if(functionSupplier.getFeatureDepthMapping(module) == null){
      LOGGER.E().errorLog(Logger.T,
          "Returning 0 depth because module={} is not supported by the function supplier", module);
      return 0;
    }

    Integer maxDepth = functionSupplier.getFeatureDepthMapping(module).get(feature);

    if(maxDepth == null){
      LOGGER.E().errorLog(Logger.T,
          "Returning 0 depth because for module={}, feature={} is not supported by the function supplier",
          module, feature);
      return 0;
    }

    // The null and above-max check comes before the non-positive check. With max 3: null gives 3,
    // 5 gives 3, -1 gives 0 and 2 gives 2.
    if(depth == null || depth > maxDepth){
      LOGGER.E().errorLog(Logger.T,
          "Returning maxDepth because for module={}, feature={}, given depth={} and maxDepth={}",
          module, feature, depth, maxDepth);
      return maxDepth;
    }

    if(depth <= 0){
      LOGGER.E().errorLog(Logger.T,
          "Returning 0 depth because for module={}, feature={}, given depth={}", module, feature,
          depth);
      return 0;
    }

    return depth;
  }

  /**
   * Joins the given values with the given delimiter.
   * 
   * @param delimiter Delimiter
   * @param args Values to be joined
   * @return String that is a concatenation of the given values delimited by given character
   */
  protected static String joinBy(CharSequence delimiter, String... args) {
    return String.join(delimiter, args);
  }

  /**
   * Validate the basic auth header with credentials configured in the system
   * 
   * @param authorizationHeader
   * @throws Exception
   */
  protected static void validateBasicAuth(String authorizationHeader)
      throws Exception{
    // Runs first so the getBytes calls below never see a missing or blank property.
    validateInputs(authorizationHeader);

    byte[] user = System.getProperty("DIAG_USERNAME").getBytes();
    byte[] secret = System.getProperty("DIAG_PASSWORD").getBytes();

    StringTokenizer tokenizer = new StringTokenizer(authorizationHeader, " ");

    // The header must split on spaces into exactly BASIC_AUTH_HEADER_TOKEN_COUNT tokens.
    if(tokenizer.countTokens() != DiagConstants.BASIC_AUTH_HEADER_TOKEN_COUNT){
      throw new Exception("Basic Auth Credentials Missing");
    }

    String authType = tokenizer.nextToken();

    // The scheme match is case-sensitive; "basic" is rejected.
    if(!StringUtils.equals(authType, "Basic")){
      throw new Exception("Invalid Basic Auth");
    }

    String encodedUserPassword = tokenizer.nextToken();

    // A malformed Base64 payload is reported with the same message as wrong credentials.
    byte usernameAndPassword[] = decodeBase64(encodedUserPassword.getBytes());
    int index = 0;
    for(int i = 0; i < usernameAndPassword.length; i++){
      if(usernameAndPassword[i] == ':'){
        index = i;
      }
    }
    byte username[] = Arrays.copyOfRange(usernameAndPassword, 0, index);
    byte password[] =
        Arrays.copyOfRange(usernameAndPassword, index + 1, usernameAndPassword.length);

    // authenticate diag - username & password
    boolean authenticationResult = (Arrays.equals(user, username) && Arrays.equals(secret, password));
    if(!authenticationResult){
      throw new Exception("Invalid Basic Auth");
    }
  }

  /**
   * Turns the decoder's IllegalArgumentException into the generic "Invalid Basic Auth" exception.
   */
  private static byte[] decodeBase64(byte[] base64Data) throws Exception{
    try{
      return BASE_64_DECODER.decode(base64Data);
    }catch(IllegalArgumentException iae){
      LOGGER.E().errorLog(Logger.T, "error while decoding base64 data: error=", iae.getMessage());
      throw new Exception("Invalid Basic Auth");
    }
  }

  /**
   * Validates the header and that username and password are configured.
   * 
   * @param authorizationHeader
   * @throws Exception
   */
  private static void validateInputs(String authorizationHeader) throws Exception{

    // Blank values mean auth is off, for example after disableDiagnosis reloads them as "".
    String usernameString = System.getProperty("DIAG_USERNAME");
    String passwordString = System.getProperty("DIAG_PASSWORD");

    if(StringUtils.isBlank(authorizationHeader)){
      throw new Exception("Basic Auth Header Missing");
    }

    if(StringUtils.isBlank(usernameString) || StringUtils.isBlank(passwordString)){
      throw new Exception("Basic Auth Not Configured");
    }

  }

  /**
   * Probes once per class lifetime with kubectl. The lock is held while waiting, so
   * getIsKubernetes callers block for up to two seconds.
   */
  protected static void determineIfRunningInK8(){
    synchronized(kubernetesDeterminingLock){
      if(isKubernetesConfirmed){
        LOGGER.I().infoLog(Logger.T, "Is Kubernetes already determined with value: {}", isKubernetes);
        return;
      }else{
        try{
          // To check If it is Kubernetes
          LOGGER.I().infoLog(Logger.T, "Determining kubernetes, existing value: {}",isKubernetes);
          Process process = Runtime.getRuntime().exec("kubectl get pods --namespace kube-system");
          // waitFor returns after two seconds even if kubectl is still running. exitValue then
          // throws IllegalThreadStateException, which reaches the last catch, so nothing is
          // confirmed and the next call probes again.
          process.waitFor(2, TimeUnit.SECONDS);
          isKubernetesConfirmed = true;
          isKubernetes = BooleanUtils.toString(process.exitValue() == 0, "true", "false");
          LOGGER.I().infoLog(Logger.T, "Is Kubernetes ? {}", isKubernetes);
        }catch(SecurityException se){
          LOGGER.E().errorLog(Logger.T, "error while trying to check if service is running inside kubernetes: error=", se.getMessage());
          // A security failure is final and reports "unknown".
          isKubernetesConfirmed = true;
          isKubernetes = "unknown";
        }catch(InterruptedException ie){
          LOGGER.E().errorLog(Logger.T, "error while trying to check if service is running inside kubernetes: error=", ie.getMessage());
          // Not confirmed, so the next call retries the probe.
          isKubernetes = "unknown";
        }catch(IOException ioe){
          LOGGER.E().errorLog(Logger.T, "error while trying to check if service is running inside kubernetes: error=", ioe.getMessage());
          // An IOException, for example when kubectl cannot be started, is treated as a definite
          // "false".
          isKubernetesConfirmed = true;
          isKubernetes = "false";
        }catch(Exception e){
          // Both fields stay unchanged, so the next call probes again.
          LOGGER.E().errorLog(Logger.T, "error while trying to check if service is running inside kubernetes: error=", e.getMessage());          
        }        
      } 
    }
  }

  protected static String getIsKubernetes(){
    synchronized(kubernetesDeterminingLock){
      return isKubernetes;
    }
  }

  /**
   * Builds a single-entry list with parameter name "unknown" and UNKNOWN_ERROR. The description is
   * set only when e is non-null. The list is fixed-size, so callers cannot add to it.
   */
  protected static List<DiagParameterDTO> getGeneralErrorList(Exception e){
    DiagParameterDTO generalError = new DiagParameterDTO();
    generalError.setParameterName("unknown");
    DiagParameterErrorDTO errorDesc = new DiagParameterErrorDTO();
    errorDesc.setParameterErrorCode(DiagErrorCodes.UNKNOWN_ERROR);
    if(e != null){
      errorDesc.setParameterErrorDescription(e.getMessage());
    }
    generalError.setParameterError(errorDesc);
    return Arrays.asList(generalError);
  }

  private static void writeDiagPropertiesToDb(IDiagDBPropertyValueAccess dbPropValAccess,
      Map<String, Object> dbContextMap, Map<String, String> propertyValues) throws Exception{
    dbPropValAccess.writePropertyValues(dbContextMap, propertyValues);
  }

  private static void clearDiagPropertiesInDb(IDiagDBPropertyValueAccess dbPropValAccess,
      Map<String, Object> dbContextMap) throws Exception{

    // These are the same three names that loadDiagPropertiesFromDb reads, so a later load sets all
    // of them to "".
    List<String> propertyNames =
        Arrays.asList(new String[] {"DIAG_BASIC_AUTH_CORRID",
            "DIAG_USERNAME",
            "DIAG_PASSWORD"});

    dbPropValAccess.clearPropertyValues(dbContextMap, propertyNames);
  }

  /**
   * Maps null to "" so that system properties and string comparisons never receive null.
   */
  private static String getNonNullValue(String value){
    return value == null ? "" : value;
  }

  /**
   * This constructor is added to block the object creation for this DiagUtility class
   */
  private DiagUtility(){
  }
}
