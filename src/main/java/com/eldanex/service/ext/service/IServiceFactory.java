/*
 * Holds SERVICE_TYPE, the transports IService.getServiceType can report.
 */
package com.eldanex.service.ext.service;

public interface IServiceFactory {

	static enum SERVICE_TYPE {
		REST_JSON, REST_XML, LOCAL, REMOTE
	}

}
