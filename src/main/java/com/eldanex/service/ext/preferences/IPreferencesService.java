/*
 * Contract for reading and writing string preferences, either one at a time or in batches. Every
 * read supplies a default value for its key.
 */
package com.eldanex.service.ext.preferences;

import java.util.Map;

public interface IPreferencesService {
	public String get(String key, String defaultValue) throws Exception;
	public Map<String,String> get(Map<String, String> values) throws Exception;
	public void set(String key, String value) throws Exception;
	public void set(Map<String,String> values) throws Exception;
}
