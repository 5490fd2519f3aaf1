/*
 * Contract for reading a version string and triggering an update.
 */
package com.eldanex.service.ext.update;

public interface IUpdateService
{
	public String getVersion() throws Exception;
	
	public void update() throws Exception;
}
