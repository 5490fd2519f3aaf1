/*
 * Answers size and record-count queries from the service's own persistence store. Any failure is
 * logged and turned into a zero result, so callers never see an exception.
 */
package com.eldanex.service.ext.persistence;

import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class LocalPersistenceService implements IPersistenceService {

	private IService service;
	
	public LocalPersistenceService(IService service) {
		this.service = service;
	}
	
	/**
	 * A return of 0 can mean either an empty store or a failed lookup, and callers cannot tell the
	 * two apart.
	 */
	public final long getSize() {
		long size = 0;
		try {
			size = service.getPersistenceService().getSize();
		} catch (Exception ex) {
			LogService.log("Could not get size, error: " + ex.getMessage(), Level.SEVERE);
			ex.printStackTrace();
		}
		return size;
	}
	
	public final int getRecordsCount(String recordKey) {
		int size = 0;
		try {
			// The key is passed on unchanged, null included; the store decides how to treat it.
			size = service.getPersistenceService().getRecordsCount(recordKey);
		} catch (Exception ex) {
			LogService.log("Could not get Records Count, error: " + ex.getMessage(), Level.SEVERE);
			ex.printStackTrace();
		}
		return size;
	}
}
