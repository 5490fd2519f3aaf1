/*
 * Reads and writes preferences directly through the service's preference store. It adds batch
 * forms that loop over the keys of a map and call the single-key methods.
 */
package com.eldanex.service.ext.preferences;

import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class LocalPreferencesService implements IPreferencesService {

	private IService service;
	
	public LocalPreferencesService(IService service) {
		this.service = service;
	}
	
	public final String get(String key, String defaultValue) {
		return service.getPreferencesService().getPref(key, defaultValue);		
	}
	
	/**
	 * Each map value serves as the default for its key. A key named RESPONSETOPIC, in any letter
	 * case, is skipped, and a key whose lookup throws is left out of the result.
	 */
	public final Map<String,String> get(Map<String,String> values) {
		Map<String,String> locallyExpectedResponses = new HashMap<String,String>();
		Set<String> keys = values.keySet();
		for (String key : keys) {
			if (!key.equalsIgnoreCase("RESPONSETOPIC")) {
				try {
					locallyExpectedResponses.put(key, this.get(key, values.get(key)));
				} catch (Exception exception) {
				}
			}
		}
		return locallyExpectedResponses;
	}
	
	public final void set(String key, String value) {
		service.getPreferencesService().setPref(key, value);
	}

	/**
	 * The loop keeps going past failing keys so the remaining ones are still written, then
	 * rethrows only the last exception seen. RESPONSETOPIC keys are skipped, as in the batch get.
	 */
	public final void set(Map<String,String> values) throws Exception {
		Exception failure = null;
		Set<String> keys = values.keySet();
		for (String key : keys) {
			if (!key.equalsIgnoreCase("RESPONSETOPIC")) {
				try {
					this.set(key, values.get(key));
				} catch (Exception exception) {
					exception.printStackTrace();
					failure = exception;
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}
}
