/*
 * Implements ICompressionService by sending requests to a remote side instead of reading local
 * data. Each call builds a fresh protocol object carrying the target user and device, writes
 * MONTH, YEAR and any non-null user and device filter as request data, sends the request, and
 * parses one response key. The matching protocol's handleRequest answers from a
 * CompressionSavingsAdapter. Every failure is logged and turned into a default (0, or an empty
 * list for getByMonth), so callers cannot tell an error from a real zero.
 */
package com.eldanex.service.ext.compression;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class RemoteCompressionService implements ICompressionService {

  /**
   * The target ids go to each protocol's constructor. They are separate from the userId and
   * deviceId arguments, which only travel as request filters.
   */
  private String targetUserId;
  
  private String targetDeviceId;
  
  private IService service;
  
  public RemoteCompressionService(final String targetUserId, final String targetDeviceId, final IService service) {      
      this.targetUserId = targetUserId;      
      this.targetDeviceId = targetDeviceId;
      this.service = service;
  }
  
  @Override
  public final List<Map<String, String>> getByMonth(final int month, final int year, final String userId, final String deviceId, final int page) {
      // Paging, request building and error handling all live in ByMonthProtocol.fetchPage, which
      // returns an empty list on failure.
      final ByMonthProtocol protocol = new ByMonthProtocol(targetUserId, targetDeviceId, service);
      return protocol.fetchPage(month, year, userId, deviceId, page);
  }

@Override
public final double getTotalSize(final int month, final int year, final String userId, final String deviceId) {
	try {
		
		// Total size goes through MonthlyUsageProtocol and is read back from the IFile.SIZE
		// response key, the same key TotalCompressedSizeProtocol writes for compressed size.
		MonthlyUsageProtocol protocol = new MonthlyUsageProtocol(targetUserId, targetDeviceId, service);
		protocol.setRequestData("MONTH", Integer.toString(month));
		protocol.setRequestData("YEAR", Integer.toString(year));
		// Null filters are left out of the request instead of being sent as empty values.
		if(userId != null) {
			protocol.setRequestData(IUser.USERID, userId);
		}
		if(deviceId != null) {
			protocol.setRequestData(IUser.DEVICEID, deviceId);
		}
		protocol.sendRequest();
		// Any exception here, including a NumberFormatException from a malformed value, ends in
		// the catch below, and the method returns 0.
		return Double.parseDouble(protocol.getResponseData(IFile.SIZE));
    } catch (final Exception e) {
    	LogService.log("Unable to get total size, error: "+e.getMessage(), Level.SEVERE);
    	e.printStackTrace();
    }
	return 0;
}

@Override
public final double getTotalCompressedSize(int month, int year, String userId, String deviceId) {
	try {
		TotalCompressedSizeProtocol protocol = new TotalCompressedSizeProtocol(targetUserId, targetDeviceId, service);
		protocol.setRequestData("MONTH", Integer.toString(month));
		protocol.setRequestData("YEAR", Integer.toString(year));
		if(userId != null) {
			protocol.setRequestData(IUser.USERID, userId);
		}
		if(deviceId != null) {
			protocol.setRequestData(IUser.DEVICEID, deviceId);
		}
		protocol.sendRequest();
		return Double.parseDouble(protocol.getResponseData(IFile.SIZE));
	} catch (final Exception e) {
	      	LogService.log("Unable to get total compressed size, error: "+e.getMessage(), Level.SEVERE);
	      	e.printStackTrace();
	 }
	return 0;
	
}

@Override
public final double getCompressionPercentage(int month, int year, String userId, String deviceId) {
	try {
		CompressionPercentageProtocol protocol = new CompressionPercentageProtocol(targetUserId, targetDeviceId, service);
		protocol.setRequestData("MONTH", Integer.toString(month));
		protocol.setRequestData("YEAR", Integer.toString(year));
		if(userId != null) {
			protocol.setRequestData(IUser.USERID, userId);
		}
		if(deviceId != null) {
			protocol.setRequestData(IUser.DEVICEID, deviceId);
		}
		protocol.sendRequest();
		// The percentage comes back under AMOUNT, the key CompressionPercentageProtocol writes,
		// not under a percentage-specific name.
		return Double.parseDouble(protocol.getResponseData("AMOUNT"));
	} catch (final Exception e) {
	      	LogService.log("Unable to get compression percentage, error: "+e.getMessage(), Level.SEVERE);
	      	e.printStackTrace();
	 }
	return 0;
}

@Override
public final void setCostPerMB(double costPerMB) {
	try {
		SetCostPerMBProtocol protocol = new SetCostPerMBProtocol(targetUserId, targetDeviceId, service);
		protocol.setRequestData(ICompressionService.PROPS.COMPRESSION_COSTPERMB.name(), Double.toString(costPerMB));
		// The request is sent non-blocking and no reply is read. A failure on the serving side,
		// where SetCostPerMBProtocol sets status 500, therefore never reaches this caller; only
		// errors raised while building or sending the request land in the catch.
		protocol.sendRequestNonBlocking();
	} catch (final Exception e) {
	      LogService.log("Unable to set cost per MB, error: "+e.getMessage(), Level.WARNING);
	      e.printStackTrace();
	 }		
}

@Override
public final double getCostPerMB() {
	try {
		CostPerMBProtocol protocol = new CostPerMBProtocol(targetUserId, targetDeviceId, service);
		// This is a blocking send with no request data, because the serving CostPerMBProtocol
		// reads no parameters.
		protocol.sendRequest();
		return Double.parseDouble(protocol.getResponseData(ICompressionService.PROPS.COMPRESSION_COSTPERMB.name()));
	} catch (final Exception e) {
	      	LogService.log("Unable to get cost per MB, error: "+e.getMessage(), Level.SEVERE);
	      	e.printStackTrace();
	 }
	return 0;
}

@Override
public final double getAmountSaved(int month, int year, String userId, String deviceId) {
	try {
		final AmountSavedProtocol protocol = new AmountSavedProtocol(targetUserId, targetDeviceId, service);
		protocol.setRequestData("MONTH", Integer.toString(month));
		protocol.setRequestData("YEAR", Integer.toString(year));
		if (userId != null) {
			protocol.setRequestData(IUser.USERID, userId);
		}
		if (deviceId != null) {
			protocol.setRequestData(IUser.DEVICEID, deviceId);
		}
		protocol.sendRequest();
		return Double.parseDouble(protocol.getResponseData("AMOUNT"));
	} catch (final Exception expn) {
		LogService.log("Unable to get amount saved, error: " + expn.getMessage(), Level.WARNING);
		expn.printStackTrace();
	}
	return 0;
}

@Override
public final long getDataSaved(int month, int year, String userId, String deviceId) {
	try {
		final DataSavedProtocol protocol = new DataSavedProtocol(targetUserId, targetDeviceId, service);
		protocol.setRequestData("MONTH", Integer.toString(month));
		protocol.setRequestData("YEAR", Integer.toString(year));
		if (userId != null) {
			protocol.setRequestData(IUser.USERID, userId);
		}
		if (deviceId != null) {
			protocol.setRequestData(IUser.DEVICEID, deviceId);
		}
		protocol.sendRequest();
		// The value is parsed with Long.parseLong because DataSavedProtocol writes it with
		// Long.toString; a decimal string would fail here and yield 0.
		return Long.parseLong(protocol.getResponseData("DATA"));
	} catch (final Exception expn) {
		LogService.log("Unable to get data saved, error: " + expn.getMessage(), Level.SEVERE);
		expn.printStackTrace();
	}
	return 0;
}

@Override
public final double getTotalAmountSpent(int month, int year, String userId, String deviceId) {
	try {
		final TotalAmountSpentProtocol protocol = new TotalAmountSpentProtocol(targetUserId, targetDeviceId, service);
		protocol.setRequestData("MONTH", Integer.toString(month));
		protocol.setRequestData("YEAR", Integer.toString(year));
		if (userId != null) {
			protocol.setRequestData(IUser.USERID, userId);
		}
		if (deviceId != null) {
			protocol.setRequestData(IUser.DEVICEID, deviceId);
		}
		protocol.sendRequest();
		// As with the other double-valued queries, the amount is read from the AMOUNT key, written
		// here by TotalAmountSpentProtocol.
		return Double.parseDouble(protocol.getResponseData("AMOUNT"));
	} catch (final Exception expn) {
		LogService.log("Unable to get amount spent, error: " + expn.getMessage(), Level.SEVERE);
		expn.printStackTrace();
	}
	return 0;
}
}
