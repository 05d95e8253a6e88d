package com.solvavo.middleware.dataobject;

import java.io.Serializable;

/**
 * A record of a {@link Dataset}: an id, its order within the dataset and the datasets it holds, kept by
 * their ids.
 */
public class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * -1 means no order has been set.
     */
    private int order = -1;

    /**
     * Datasets are kept by getId, so getDatasetById finds them by id. The method reference is
     * serializable because KeyGenerator is.
     */
    private final ListMap<Dataset> datasets = new ListMap<>(Dataset::getId);

    public Record() {
        // A record with an empty id.
        this("");
    }

    public Record(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void addDataset(Dataset dataset) {
        datasets.add(dataset);
    }

    public Dataset getDatasetById(String datasetId) {
        return datasets.getByKey(datasetId);
    }

    /**
     * Returns a copy of this record with copies of its datasets
     *
     * @return a copy of this record
     */
    Record getCopy() {
        Record clonedRecord = new Record(id);
        clonedRecord.setOrder(order);
        // Each dataset is copied too, so changing the copy's datasets leaves this record's
        // datasets unchanged.
        for (Dataset dataset : datasets.getList()) {
            clonedRecord.addDataset(dataset.getCopy());
        }
        return clonedRecord;
    }
}
