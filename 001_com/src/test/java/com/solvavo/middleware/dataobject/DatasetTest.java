/*
 * Tests how a Dataset holds, finds and copies records, and how ListMap keys items. The first test
 * shows that getRecord finds a record by its position in the list, that getRecordOrder finds one
 * by its order value, and that getCopy copies nested datasets as well as records. The second test
 * shows that ListMap keys items with the function it is given and follows changes made through its
 * list view.
 */
package com.solvavo.middleware.dataobject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class DatasetTest {

    @Test
    void addsOrdersCopiesAndFindsRecords() {
        Dataset accounts = new Dataset("accounts");
        Record first = new Record("a1");
        first.setOrder(2);
        Record second = new Record("a2");
        second.setOrder(1);
        accounts.addRecord(first);
        accounts.addAllRecords(List.of(second));
        Dataset transactions = new Dataset("transactions");
        transactions.addRecord(new Record("t1"));
        first.addDataset(transactions);

        // first (order 2) went in at position 0 and second (order 1) at position 1, so position 1
        // gives second, and position 2 is past the end and gives null.
        assertSame(second, accounts.getRecord(1));
        assertNull(accounts.getRecord(2));
        assertSame(first, accounts.getRecordOrder(2));
        // transactions was added to first after first was put into accounts, and it is still
        // found, so the dataset holds that same record object.
        assertSame(transactions, accounts.getRecord(0).getDatasetById("transactions"));

        Dataset copy = accounts.getCopy();
        assertEquals("accounts", copy.getId());
        assertEquals(2, copy.getAllRecords().size());
        // The copy's record with order 2 is a new object, not the original.
        assertNotSame(first, copy.getRecordOrder(2));
        Dataset copiedTransactions = copy.getRecordOrder(2).getDatasetById("transactions");
        assertNotSame(transactions, copiedTransactions);
        // Adding to the copied nested dataset leaves the original at one record, so nested
        // datasets are copied too.
        copiedTransactions.addRecord(new Record("t2"));
        assertEquals(1, transactions.getAllRecords().size());
    }

    @Test
    void listMapKeepsItemsByKey() {
        ListMap<Dataset> listMap = new ListMap<>(Dataset::getId);
        Dataset one = new Dataset("one");
        listMap.add(one);
        Dataset two = new Dataset("two");
        // Added through the list view rather than add, yet found by key below.
        listMap.getList().add(two);

        assertSame(one, listMap.getByKey("one"));
        assertSame(two, listMap.getByKey("two"));
        assertTrue(listMap.removeByKey("one"));
        assertNull(listMap.getByKey("one"));
        assertEquals(1, listMap.size());
        // Removing an item through the list view also makes its key lookup return null.
        listMap.getList().remove(two);
        assertNull(listMap.getByKey("two"));
    }
}
