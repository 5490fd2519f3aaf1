/*
 * Contract for querying persistence size and the record count for one key.
 */
package com.eldanex.service.ext.persistence;

public interface IPersistenceService {
public long getSize();
public int getRecordsCount(String recordKey);
}
