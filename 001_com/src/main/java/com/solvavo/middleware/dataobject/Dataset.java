package com.solvavo.middleware.dataobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Dataset object
 */
public class Dataset implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    @Deprecated
    public int index = -1;

    private ArrayList<Record> records;

    /**
     * Constructor
     */
    public Dataset() {
        // The default id is the empty string, not null.
        this("");
    }

    /**
     * Constructor
     * 
     * @param id
     */
    public Dataset(String id) {
        this.records = new ArrayList<Record>();
        this.id = id;
    }

    /**
     * Returns the id of the dataset
     * 
     * @return
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id of the dataset
     * 
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the index of the dataset
     * 
     * @return
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets the index of the dataset
     * 
     * @param index
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the ArrayList of records. Deprecated, use getAllRecords() instead.
     * 
     * @return
     */
    @Deprecated
    public ArrayList<Record> getRecords() {
        // Returns the live backing list; changes made through it change this dataset.
        return records;
    }

    public List<Record> getAllRecords() {
        // Read-only view, but it still reflects later additions to the dataset.
        return Collections.unmodifiableList(records);
    }

    /**
     * Sets the records of the dataset
     * 
     * @param records The records of the dataset
     */
    @Deprecated
    public void setRecords(ArrayList<Record> records) {
        // Stores the caller's list itself, so later changes the caller makes to that list show up
        // here.
        Validate.notNull(records, "records cannot be null");
        this.records = records;
    }

    /**
     * Add a single record to the dataset
     * 
     * @param record The record to add to the dataset
     */
    @Deprecated
    public void setRecord(Record record) {
        addRecord(record);
    }

    /**
     * Add a single record to the dataset
     * 
     * @param record The record to add to the dataset
     */
    public void addRecord(Record record) {
        records.add(record);
    }

    /**
     * Add a list of records into the dataset
     * 
     * @param recordsToAdd
     */
    public void addAllRecords(Collection<Record> recordsToAdd) {
        records.addAll(recordsToAdd);
    }

    /**
     * Returns the record object at the specified index. Indexing starts from 0
     * 
     * @param indexToGet
     * @return the record, or null if the index is out of range
     */
    public Record getRecord(int indexToGet) {
        // Out-of-range indexes, including negative ones, return null instead of throwing.
        return indexToGet >= 0 && indexToGet < records.size() ? records.get(indexToGet) : null;
    }

    /**
     * Returns the first record with the given order.
     * Use the method getRecord(indexToGet) instead
     * 
     * @param order
     * @return
     */
    @Deprecated
    public Record getRecordOrder(int order) {
        // Linear scan; when several records share an order, the earliest one in the list wins.
        for (Record record : records) {
            if (order == record.getOrder()) {
                return record;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Dataset [id=" + id + ", index=" + index + ", records count=" + records.size() + "]";
    }

    /**
     * Returns a copy of this dataset with copies of its records
     * 
     * @return a copy of this dataset
     */
    Dataset getCopy() {
        Dataset clonedDataset = new Dataset(id);
        for (Record record : records) {
            clonedDataset.addRecord(record.getCopy());
        }
        return clonedDataset;
    }
}
