/*
 * Contract for running transfers, with a flag for background execution.
 */
package com.eldanex.service.ext.transfer;

public interface ITransferService
{
	public void executeTransfers(boolean doInBackground);
}
