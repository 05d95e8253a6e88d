package com.solvavo.middleware.api.events;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.ServicesManagerHelper;
import com.solvavo.middleware.api.UserProfile;
import com.solvavo.middleware.api.processor.IdentityHandler;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

/**
 * The {@code EventData} is the container for holding event specific information like id, topic, timestamp, produce details,
 * authentication data, Session data, and application profile details at the time of publishing the event. The services (
 * subscribers) can use this information along with the event data to better understand the context of the event.
 * <p>
 * Also holds monitoring data for the event and provides status information that can be checked to take some action
 * like re-process the event if the event failed to process.
 */
public class EventData {

    private static final Logger LOGGER = Logger.getLogger(EventData.class);

    private static final String EVENTS = "events";
    private static final String IDENTITY_SCOPE = "identity";
    private static final String SESSION_SCOPE = "session";

    /** A unique identifier of this event. */
    private final String id = UUID.randomUUID().toString();

    /** The time(in milliseconds) at which this event is created. */
    private final long timestamp = System.currentTimeMillis();

    /**
     * The topic of this event. A consumer service will subscribe for one or more topics and get associated events for the
     * topics.
     */
    private String topic;

    /** The event specific data (inputs). */
    private Object data;

    /** The application id of the application at the time this event is published. */
    private String appId;

    /**
     * The application name at the time this event is published. Exists only if the fabric has support for application
     * identifiers.
     */
    private String appName;

    /** Represents the user for whom this event is published. */
    private UserProfile userProfile;

    /** The type of the event. Hint to distinguish between various categories of events. */
    private String type;

    /**
     * Any additional/custom information for this event which the producer and subscriber need to understand prior to
     * processing the event.
     */
    private Map<String, Object> additionalMetadata = null;

    /** The service that has published this event to Event Manager. */
    private String producer;

    /**
     * The number of milliseconds after the event timestamp before the subscribers may be notified of this event.
     * See {@link #canNotify()}.
     */
    private int delayNotificationInMilliseconds;

    /** Notifies observers of the status. */
    private transient BiConsumer<EventStatus, EventData> statusObserver;

    /** The services manager. */
    private transient ServicesManager servicesManager;

    /** Represents the status of the event. */
    private transient volatile EventStatus status = EventStatus.NONE;

    /** Holds the monitoring information. */
    private final transient EventMonitoringData monitoringData;

    /**
     * Constructs an instance of the event with the provided topic and data.
     *
     * @param eventNameOrTopic The topic/event name of this event. A consumer service will subscribe with the same topic or a
     *                         variation of topic to get this event.
     * @param data             The event specific data which is used as inputs to the subscribed service.
     */
    public EventData(String eventNameOrTopic, Object data) {
        this(eventNameOrTopic, data, null);
    }

    /**
     * Constructs an instance of the event with the given topic, data, <code>ServicesManager</code> and populates the
     * application and user information from the identity handler of the <code>ServicesManager</code>.
     *
     * @param eventNameOrTopic The topic/event name of this event. A consumer service will subscribe with the same topic or a
     *                         variation of topic to get this event.
     * @param data             The event specific data which is used as inputs to the subscribed service.
     * @param servicesManager  The <code>ServicesManager</code> instance. May pass <code>null</code> to obtain an instance
     *                         using <code>ServicesManagerHelper#getServicesManager()</code>.
     */
    public EventData(String eventNameOrTopic, Object data, ServicesManager servicesManager) {
        // The private constructor must run first so the default status observer and the monitoring
        // data exist before anything else uses them.
        this();
        topic = eventNameOrTopic;
        this.data = data;
        // A failure here is only logged, so the event is still created with a null services
        // manager or without app and user details.
        try {
            this.servicesManager = (servicesManager != null) ? servicesManager : ServicesManagerHelper.getServicesManager();
            populateAppInfo();
        } catch (Exception e) {
            LOGGER.W().warnLog(Logger.T, "Error occurred while populating services manager and app info.", e);
        }
    }

    /**
     * Gets the id of this event.
     *
     * @return The unique id of this event.
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the timestamp(as long value) when the event is created.
     *
     * @return The timestamp in milliseconds, at which this event was created.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Gets the topic to identify this event.
     *
     * @return The topic of this event. Can be used to differentiate between one event to another while processing the
     *         initial/wild card subscribed events for differentiating between one event to another.
     */
    public String getTopic() {
        return topic;
    }

    /**
     * The data associated with this event.
     *
     * @return The actual data associated with this event.
     */
    public Object getData() {
        return data;
    }

    /**
     * Gets the application identifier at the time this event is published.
     *
     * @return The application identifier the application at the time this event is published.
     */
    public String getAppId() {
        return appId;
    }

    /**
     * The application name. This method may sometimes return a <code>null</code> value in case if there is no application
     * identifier available in the fabric.
     *
     * @return the application name. Else, a <code>null</code> value if there is no application identifier available in fabric.
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Gets the user profile information for whom the event is published with in the Fabric container.
     *
     * @return The user profile information at the time the event is published.
     */
    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Gets the type of the event.
     *
     * @return The type of this event.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type of the event. Use this attribute to differentiate between different types of events you are possibly
     * publishing to event manager. For Example, "TransactionalEvent", "Transient", "Persistent" etc.,
     *
     * @param type The type of this event.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets the additional information as a Map object if any.
     *
     * @return Can be <code>null</code> if no additional information is available or an addition information map for this
     *         event.
     */
    public Map<String, Object> getAdditionalMetadata() {
        return additionalMetadata;
    }

    /**
     * Gets the additional information using the key as name of the additional information.
     *
     * @param metadataName The name of the additional information to be retrieved from the map.
     * @return The value of the additional information or <code>null</code> if no additional information is available with
     *         given key or if the additional information map itself is null.
     */
    public Object getAdditionalMetadata(String metadataName) {
        return (additionalMetadata == null) ? null : additionalMetadata.get(metadataName);
    }

    /**
     * Adds some additional information about this event. Useful to send additional information when the default attributes on
     * the event are not sufficient.
     * <p>
     * This call will create an additional information Map instance, if there are no additional information added previously.
     *
     * @param key   The name of additional information.
     * @param value The value/data of additional information.
     */
    public void addAdditionalMetadata(String key, Object value) {
        if (additionalMetadata == null) {
            additionalMetadata = new HashMap<>();
        }
        additionalMetadata.put(key, value);
    }

    /**
     * The name/id of the service or this application which has published this event.
     *
     * @return The id/name of the producer which has published this event to the EventManager.
     */
    public String getProducer() {
        return producer;
    }

    /**
     * Sets the id or service that has published this event.
     *
     * @param producer The id of the producer(service or application)
     */
    public void setProducer(String producer) {
        this.producer = producer;
    }

    /**
     * Gets the services manager instance.
     *
     * @return The services manager instance.
     */
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    /**
     * Gets the number of milli-seconds the processing the event(by all subscribers) may be delayed.
     *
     * @return The number of milli-seconds to delay the processing of the event.
     */
    public int getDelayNotificationInMilliseconds() {
        return delayNotificationInMilliseconds;
    }

    /**
     * Sets the number of milliseconds to delay the processing of this event.
     *
     * @param delayNotificationInMilliseconds The number of milliseconds to delay the processing of this event. The value must
     *                                        be 0 or more.
     */
    public void setDelayNotificationInMilliseconds(int delayNotificationInMilliseconds) {
        this.delayNotificationInMilliseconds = delayNotificationInMilliseconds;
    }

    /**
     * Gets the status of the event.
     *
     * @return The status of the event.
     */
    public EventStatus getStatus() {
        return status;
    }

    /**
     * Sets the status of the event.
     *
     * @param status The status of the event.
     */
    public void setStatus(EventStatus status) {
        this.status = status;
        LOGGER.D().debugLog(Logger.T, "Event {} status changed to {}", this, status);
        try {
            // Every status change reaches the observer chain, which always starts with the
            // monitoring observer; an exception from any observer is logged and does not undo the
            // new status.
            statusObserver.accept(this.status, this);
        } catch(Exception e) {
            LOGGER.W().warnLog(Logger.T, "Error while calling status observer for event {} with status {}",
                    this.topic, status, e);
        }
    }

    /**
     * Adds the status observer.
     *
     * @param observer The status observer to add.
     */
    public void addStatusObserver(BiConsumer<EventStatus, EventData>  observer) {
        // Observers are chained with andThen, so they run in the order added, and a failing
        // observer stops the ones added after it.
        this.statusObserver = this.statusObserver.andThen(observer);
    }

    /**
     * Removes all status observers. By default there is one status observer available that captures monitoring data.
     */
    public void removeAllStatusObservers() {
        // This restores only the monitoring observer instead of clearing the field, because
        // setStatus and addStatusObserver both rely on it being non-null.
        this.statusObserver = EventData::eventStatusObserver;
    }

    /**
     * Gets the monitoring data captured for this data.
     *
     * @return The monitoring data captured for this event.
     */
    public EventMonitoringData getMonitoringData() {
        return monitoringData;
    }

    /**
     * Checks the current time with event created timestamp + delay time, if this event can be notified to the subscribers.
     *
     * @return true, if the event is allowed to be processed by subscribers.
     */
    public boolean canNotify() {
        // Zero or a negative delay means the event can be notified at once; otherwise, for example
        // with timestamp 1000 and a delay of 500, notification is allowed from time 1500 on.
        return (delayNotificationInMilliseconds <= 0) || (System.currentTimeMillis() >= (timestamp + delayNotificationInMilliseconds));
    }

    /**
     * Gets the Authentication Token if any.
     *
     * @return The authentication token. Returns null if no authentication token is provided.
     */
    public String getAuthenticationToken() {
        Object authenticationToken = getAdditionalMetadata(IDENTITY_SCOPE);
        // A non-String value stored under the identity key is converted with String.valueOf.
        return (authenticationToken != null) ? String.valueOf(authenticationToken) : null;
    }

    /**
     * Adds the authentication token to the event.
     *
     * @param authenticationToken The authentication token that needs to be added.
     */
    public void addAuthenticationToken(String authenticationToken) {
        addAdditionalMetadata(IDENTITY_SCOPE, authenticationToken);
    }

    /**
     * Gets the session data added to the event.
     *
     * @return The Map of session data, or null if none was added.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getSessionData() {
        Object sessionData = getAdditionalMetadata(SESSION_SCOPE);
        // The value is cast without a check, so anything but a Map under the session key throws
        // ClassCastException in the caller.
        return (sessionData != null) ? (Map<String, Object>) sessionData : null;
    }

    /**
     * Adds session data to the event. The data is stored as additional metadata and is available to subscribers when
     * processing the event.
     *
     * @param sessionMap The session data entries that need to be retained for processing the event data for other processes.
     */
    public void addSessionData(Map<String, Object> sessionMap) {
        addAdditionalMetadata(SESSION_SCOPE, sessionMap);
    }

    /**
     * Waits the currently running thread until the event is processed (i.e., All the subscribers notified).
     *
     * @param processingWaitTimeInMilliseconds The time to wait for the event to process. The default implementation checks
     *                                         every 10 MS and if the above time passes then returns the current status of
     *                                         processing.
     * @return True if the event is processed without any subscriber/rule producing an error.
     */
    public boolean waitForProcessing(long processingWaitTimeInMilliseconds) {
        // NONE means the event was never queued, and waiting on it would only return false after
        // the full wait, so it fails fast instead.
        if (status == EventStatus.NONE) {
            throw new IllegalStateException("Event has not been queued.");
        }
        long iterationWaitTimeInMilliseconds = 10;
        long startTime = System.currentTimeMillis();
        // Waiting stops as soon as the status leaves WAITING, PROCESSING and RETRYING, or once the
        // wait time has passed, and it checks about every 10 milliseconds.
        while ((status == EventStatus.WAITING || status == EventStatus.PROCESSING || status == EventStatus.RETRYING) &&
                (System.currentTimeMillis() - startTime) < processingWaitTimeInMilliseconds) {
            try {
                Thread.sleep(iterationWaitTimeInMilliseconds);
            } catch (InterruptedException e) {
                // The interrupt is logged and swallowed; the interrupt flag is not restored and
                // the loop keeps waiting until the time limit.
                LOGGER.D().debugLog(Logger.T, "waitForProcessing interrupted");
            }
        }
        return status == EventStatus.PROCESSED;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EventData) {
            // Equality depends only on the generated id, compared without case, so two events with
            // the same topic and data are still different.
            return this.id.equalsIgnoreCase(((EventData) obj).getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return String.format("%s: %s", topic, data);
    }

    /**
     * Gets the JSON string representation of this event.
     *
     * @return The JSON string representation of this object.
     */
    public String toJson() {
        // Transient fields such as status, its observers, monitoring data and the services manager
        // are left out of the JSON.
        return new Gson().toJson(this, EventData.class);
    }

    /**
     * Creates a list of <code>EventData</code> objects from the JSON string representation of events. Useful to read and
     * publish external events from any source to Event manager.
     *
     * @param jsonString A JSON object string with an "events" array of JSON objects.
     * @return A list of <code>EventData</code> objects.
     */
    public static List<EventData> fromJson(String jsonString) {
        JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();

        // The input must be an object with an "events" array; if the key is missing, events is
        // null and the loop throws a NullPointerException.
        JsonArray events = jsonObject.getAsJsonArray(EVENTS);

        List<EventData> eventData = new ArrayList<>();

        for (int i = 0; i < events.size(); i++) {
            // Each element must be a JSON object; any other element makes getAsJsonObject throw an
            // IllegalStateException.
            eventData.add(toEventData(events.get(i).getAsJsonObject()));
        }

        return eventData;
    }

    /** Sets the topic of this event. */
    protected void setTopic(String topic) {
        this.topic = topic;
    }

    private static EventData toEventData(JsonObject eventDataJson) {
        // Gson builds the instance without the normal constructors, so id, timestamp and the
        // transient fields are not set the way they are for events created in code.
        return new Gson().fromJson(eventDataJson, EventData.class);
    }

    private static void eventStatusObserver(EventStatus eventStatus, EventData eventData) {
        switch (eventStatus) {
            case WAITING:
                eventData.getMonitoringData().eventQueued();
                break;
            case PROCESSING:
                LOGGER.D().traceLog(Logger.T, "Processing the event {}.", eventData);
                // The delay is passed along so the monitoring data can account for time the event
                // was held back on purpose.
                eventData.getMonitoringData().eventProcessing(eventData.getDelayNotificationInMilliseconds());
                break;
            case RETRYING:
                LOGGER.D().debugLog(Logger.T, "Event {} is sent for retry.", eventData);
                eventData.getMonitoringData().incrementSubscriberErrorCount();
                break;
            case PROCESSED:
                eventData.getMonitoringData().eventProcessed();
                LOGGER.D().debugLog(Logger.T, "All subscribers notified for event {}. Monitoring data: {}.", eventData, eventData.getMonitoringData());
                break;
            case FAILED_TO_NOTIFY:
                // A failed notification also closes monitoring the same way as a processed event,
                // so the processing time is recorded for both outcomes.
                eventData.getMonitoringData().eventProcessed();
                LOGGER.W().warnLog(Logger.T, "Failed to notify event {} to one or more subscribers even after maximum number of retries.", eventData);
                break;
            case FAILED_TO_QUEUE:
                LOGGER.E().errorLog(Logger.T, "Failed to queue event {} as queue is full.", eventData);
                break;
            default:
                break;

        }
    }

    private EventData() {
        removeAllStatusObservers();
        monitoringData = new EventMonitoringData();
    }

    private void populateAppInfo() throws MiddlewareException {
        // The services manager can be null when the helper lookup returned nothing, in which case
        // app and user fields stay null.
        IdentityHandler identityHandler = (servicesManager != null) ?  servicesManager.getIdentityHandler() : null;
        this.appId = (identityHandler != null) ? identityHandler.getAppId() : null;
        this.userProfile = (identityHandler != null) ? identityHandler.getUserProfile() : null;
        this.appName = (identityHandler != null) ? identityHandler.getAppName() : null;
    }

}
