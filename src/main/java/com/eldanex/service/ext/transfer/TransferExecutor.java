/*
 * Starts a transfer run for one user and device by building a new TransferProtocol from the stored
 * user id, device id and service and sending its request without blocking; any exception is logged
 * as severe and not rethrown.
 */
package com.eldanex.service.ext.transfer;

import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class TransferExecutor implements ITransferService {
	
   private String userId;
	private String deviceId;
	private IService service;
	public TransferExecutor(String userId, String deviceId, IService service) {
      super();
      this.userId   = userId;
      this.deviceId = deviceId;
      this.service  = service;
   }
	
	@Override
	public final void executeTransfers(boolean doInBackground) {
	   try
	   {
   	   TransferProtocol protocol = 
               new TransferProtocol(userId, deviceId, service);
   	   protocol.sendRequestNonBlocking();
	   } 
	   catch(Exception e)
	   {
	      LogService.log("There was an error executing the transfer, error: " + e.getMessage(), Level.SEVERE);
	   }
	}
	
}
