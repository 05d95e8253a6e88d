package com.solvavo.middleware.metrics;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.exceptions.MetricsException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KonyCustomMetrics implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(KonyCustomMetrics.class);
    /**
     * Holds data sets in insertion order; duplicates and null elements are kept as added.
     */
    private final List<KonyCustomMetricsDataSet> customMetricsDataList = new ArrayList<>();

    /**
     * user should construct new instance of KonyCustomMetricsDataSet , populate the values and invoke this method to add to the main
     * KonyCustomMetrics object
     */
    public void addCustomMetrics(KonyCustomMetricsDataSet metricsDataSet)
    {
        customMetricsDataList.add(metricsDataSet);
    }

    /**
     * user should construct new instances of KonyCustomMetricsDataSet , populate the values and invoke this method to add all of them to the
     * main KonyCustomMetrics object one shot
     */
    public void addCustomMetrics(List<KonyCustomMetricsDataSet> listOfMetricsDataSet)
    {
        // add all the metricsDataSet to the KonyCustomMetrics
        customMetricsDataList.addAll(listOfMetricsDataSet);
    }

    /**
     * retrieve metrics as a copy of the List of KonyCustomMetricsDataSet
     *
     * @throws MetricsException
     */
    public List<KonyCustomMetricsDataSet> getCustomMetrics() throws MetricsException
    {
        LOGGER.D().debugLog(Logger.T, "returning custom metrics: {}", customMetricsDataList.size());
        // A shallow copy: the list can be changed freely, but the data sets inside are the same
        // objects.
        return new ArrayList<>(customMetricsDataList);
    }

    /**
     * retrieve metrics as a single json string.
     *
     * @return String - json array representation of metrics content, or null if no metrics were added
     */
    public String getCustomMetricsJSON()
    {
        JSONArray jsonArray = getCustomMetricsJSONArray();
        // An empty list, or one whose first element fails to convert, yields null rather than
        // "[]".
        return ((jsonArray.length() > 0) ? jsonArray.toString() : null);
    }

    /**
     * prepare a json array of metrics scoped for a transaction. use this method to prepare json array after adding KonyCustomMetricsDataSet
     * objects to KonyCustomMetrics object for a given transaction
     *
     * @return JSONArray
     */
    public JSONArray getCustomMetricsJSONArray()
    {
        JSONArray jsonArray = new JSONArray();
        try
        {
            // Each data set is converted through its toString() JSON text. A null element or
            // malformed text stops the loop at that point, and the array keeps only the elements
            // converted before it.
            customMetricsDataList.forEach(data -> {
                jsonArray.put(new JSONObject(data.toString()));
            });
        }
        catch (Exception e)
        {
            LOGGER.E().errorLog(Logger.T, "JSONExeption", e);
        }
        return jsonArray;
    }

    /**
     * clears all the CustomMetrics data added for this transaction until the point of using this method.
     *
     * @return always true
     */
    public boolean clearCustomMetrics()
    {
        customMetricsDataList.clear();
        return true;
    }

}
