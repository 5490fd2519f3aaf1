/*
 * Moves a request for a space's option map between a caller and the side that holds the data. The
 * calling side uses fetchSpaceOptions, which sends the space id and returns the reply's data. The
 * receiving side runs handleRequest, which reads the options through DirectSpaceService and sends
 * them back.
 */
package com.eldanex.service.ext.space;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public final class GetSpaceOptionsProtocol extends AProtocol {

	public GetSpaceOptionsProtocol(IService service) {
		super(service);
	}
	public GetSpaceOptionsProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}

	public final Map<String, String> fetchSpaceOptions(String spaceId) {
		try {
			this.setRequestData(ISpace.SPACEID, spaceId);
			this.sendRequest();
			// The response data is returned as delivered; on any failure an empty map is returned
			// instead.
			return this.getResponseData();
		} catch (Exception e) {
			LogService.log("Unable to get space options, error: " + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}
		return new HashMap<String, String>();
	}

	@Override
	protected final void handleRequest() {
		try {
			DirectSpaceService directSpaceService = new DirectSpaceService(service);
			Map<String,String> options = directSpaceService.getSpaceOptions(this.getRequestData(ISpace.SPACEID));
			// DirectSpaceService already catches lookup errors and returns an empty map, so this
			// copies either the options or nothing.
			this.responseData.putAll(options);
		} catch (Exception ex) {
			LogService.log("!EXPN. REQT:" + this.getRequestTopic() + ", REST:" + this.getResponseTopic() +
					", err:" + ex.getMessage(), Level.SEVERE);
		} finally {
			try {
				// Sent in finally, so a reply goes out even when the lookup throws.
				this.sendResponse();
			} catch (Exception e) {
				LogService.log("!EXPN. REQT:" + this.getRequestTopic() + ", REST:" + this.getResponseTopic() +
						", err:" + e.getMessage(), Level.SEVERE);
			}
		}
	}

	@Override
	protected final void handleResponse() {}
	@Override
	protected final String getRequestTopic() {
		return "3074.1";
	}
	@Override
	protected final String getResponseTopic() {
		return "3074.2";
	}
}
