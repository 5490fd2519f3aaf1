/*
 * Runs a space's script job on request and reports the outcome through ScriptJobService. Nothing
 * runs while pending receives remain. Otherwise the handler follows the space option
 * SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS: a blank value is stored as PENDING, PENDING starts a run,
 * and COMPLETE resends the saved script-job.log. A run executes the script from the sync source
 * folder with a one-minute limit, moves the status through INPROGRESS to COMPLETE, and sends any
 * collected output. sendResponse runs in the finally block.
 */
package com.eldanex.service.ext.scriptjob;

import com.eldanex.base.service.FileService;
import com.eldanex.base.service.IOService;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

public final class RunScriptJobProtocol extends AProtocol
{
	/**
	 * Set while a run is in progress on this instance. A request that arrives meanwhile is logged
	 * and ignored.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);
	private ScriptJobService jobService;

	public RunScriptJobProtocol(IService service)
	{
		super(service);
	}

	public RunScriptJobProtocol(String userId, String deviceId,
		IService service)
	{
		super(userId, deviceId, service);
	}

	protected final void handleRequest()
	{
		try
		{
			jobService = new ScriptJobService(service);
			String spaceId = getRequestData(ISpace.SPACEID);
			String userId = getRequestData(IUser.USERID);
			String deviceId = getRequestData(IUser.DEVICEID);
			// While the file service still has a pending receive for this space, user and device,
			// nothing runs or is resent; the request is only logged.
			if (!service.getFilesService().hasNextPendingReceive(spaceId, userId, deviceId))
			{
				String scriptJobStatus =
					service.getSpaceService().getSpaceOption(spaceId,
					"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS");
				// A null or whitespace-only status is treated as a first run: PENDING is stored
				// and then used below.
				if ((scriptJobStatus == null) || (scriptJobStatus.trim().equals("")))
				{
					service.getSpaceService().updateSpaceOption(spaceId,
						"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS",
						"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_PENDING");
					scriptJobStatus = "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_PENDING";
				}
				// Any other stored value, such as INPROGRESS, matches neither branch, and only the
				// response is sent.
				if (scriptJobStatus.equalsIgnoreCase(
					"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_PENDING"))
				{
					// Nothing runs unless the space has a script job. running is cleared after the
					// run and before each early return.
					if ((!running.get()) && (jobService.hasScriptJob(spaceId)))
					{
						running.set(true);
						try
						{
							String sourceLocation = service.getSpaceService()
								.getSpaceOptions(spaceId).get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER);
							if (sourceLocation != null)
							{
								File sjFile = null;
								String scriptJob = jobService.getScriptJobPath(spaceId);
								String[] commands;
								try
								{
									// Split the command on spaces, keeping single-quoted arguments together
									List<String> result = new ArrayList();
									// Example: the command run.sh 'my file' -v splits into run.sh,
									// 'my, file' and -v. The quoted pieces are joined back, giving
									// the arguments run.sh, my file and -v.
									String[] chunks = scriptJob.split(" ");
									for (int x = 0; x < chunks.length; x++)
									{
										if (chunks[x].startsWith("'"))
										{
											// A quote that opens but does not close in this chunk
											// gathers the following chunks, joined by single
											// spaces, until a chunk that ends in a quote. A single
											// chunk such as 'a' simply loses its quotes.
											if ((chunks[x].length() == 1) || (!chunks[x].endsWith("'")))
											{
												String chunk = chunks[x].substring(1);
												for (int y = x + 1; y <= chunks.length; y++)
												{
													if (y == chunks.length)
													{
														// no closing quote: the argument runs to the end of the command
														result.add(chunk);
														x = y;
														break;
													}
													if (chunks[y].endsWith("'"))
													{
														result.add(chunk + " " + chunks[y].substring(0, chunks[y].length() - 1));
														x = y;
														break;
													}
													chunk = chunk + " " + chunks[y];
												}
											}
											else
											{
												result.add(chunks[x].substring(1, chunks[x].length() - 1));
											}
										}
										else if (!chunks[x].isEmpty()) {
											result.add(chunks[x]);
										}
									}
									String[] res = new String[result.size()];
									for (int i = 0; i < res.length; i++) {
										res[i] = result.get(i);
									}
									commands = res;
								}
								catch (Exception e)
								{
									LogService.log("Command " + scriptJob + " could not be parsed, execution will fail", Level.SEVERE);
									e.printStackTrace();
									// If parsing throws, for example on a null job path, the
									// command falls back to the single word source, which is then
									// resolved and checked like any script name.
									commands = new String[] { "source" };
								}
								// The first argument is a path relative to the source folder. A
								// command made only of spaces leaves the array empty, so indexing
								// it throws, and the outer catch reports a failed completion.
								sjFile = new File(sourceLocation, commands[0]);
								// Both checks below mark the status COMPLETE, send a failed
								// completion message and clear running before returning; the
								// finally block still sends the response.
								if (!isInsideFolder(new File(sourceLocation), sjFile))
								{
									LogService.log(
										"SJ.EXPN for "+spaceId+", script file is outside the source folder: "+sjFile.getAbsolutePath()
										, Level.SEVERE);
									service.getSpaceService().updateSpaceOption(spaceId,
										"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS",
										"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_COMPLETE");
									jobService.sendMessageScriptJobCompleted(spaceId, userId,
										deviceId, false, "Script file is outside the source folder: "+sjFile.getAbsolutePath());
									running.set(false);
									return;
								}
								if (!sjFile.exists())
								{
									LogService.log(
										"SJ.EXPN for "+spaceId+", script file does not exist: "+sjFile.getAbsolutePath()
										, Level.SEVERE);
									service.getSpaceService().updateSpaceOption(spaceId,
										"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS",
										"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_COMPLETE");
									jobService.sendMessageScriptJobCompleted(spaceId, userId,
										deviceId, false, "Script file does not exist: "+sjFile.getAbsolutePath());
									running.set(false);
									return;
								}
								LogService.log(
									"SJ.Status setting "+spaceId+" to SCRIPT_JOB_STATUS_INPROGRESS"
									, Level.SEVERE);
								service.getSpaceService().updateSpaceOption(spaceId,
									"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS",
									"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_INPROGRESS");
								// The checked absolute path replaces the relative name, so the
								// process starts exactly the file that passed both checks.
								commands[0] = sjFile.getAbsolutePath();
								LogService.log(
									"SJ.Status "+spaceId+" script job intialising cmd:"+commands[0]
									, Level.WARNING);

								ProcessBuilder job = new ProcessBuilder(commands);
								job.directory(new File(sourceLocation));
								// Output and errors go to temporary files that are read only after
								// the process ends. The files are deleted on both the timeout path
								// and the normal path.
								File outFile = Files.createTempFile("script-job", ".out").toFile();
								File errFile = Files.createTempFile("script-job", ".err").toFile();
								job.redirectOutput(outFile);
								job.redirectError(errFile);
								Process runJob = job.start();
								// A run longer than one minute is destroyed and turned into an
								// IOException. The outer catch reports that as a failed completion
								// carrying this message.
								if (!runJob.waitFor(1, TimeUnit.MINUTES))
								{
									runJob.destroy();
									outFile.delete();
									errFile.delete();
									throw new IOException("Script job did not finish within 1 minute");
								}
								int jobStatus = runJob.exitValue();
								LogService.log(
									"SJ.Status, "+spaceId+" finished with status: "
									+jobStatus, Level.WARNING);
								// A nonzero exit adds "Exit code: N.". Stdout lines, joined by
								// spaces, follow " Result:" and a line break and end with a
								// period. Stderr follows " Errors:". For exit 2, one stdout line
								// ok and no stderr, the text is Exit code: 2. Result:, a line
								// break, then ok, a space and a period.
								StringBuilder outputStr = new StringBuilder();
								if (jobStatus != 0)
									outputStr.append("Exit code: "+jobStatus+".");
								try
								{
									BufferedReader br = new BufferedReader(
										new InputStreamReader(new FileInputStream(outFile)));
									StringBuilder sb = new StringBuilder();
									String line;
									while ((line = br.readLine()) != null) {
										sb.append(line).append(" ");
									}
									if (sb.length() > 0)
										outputStr.append(" Result:\n").append(sb).append(".");
									BufferedReader errorReader = new BufferedReader(
										new InputStreamReader(new FileInputStream(errFile)));
									sb = new StringBuilder();
									while ((line = errorReader.readLine()) != null) {
										sb.append(line).append(" ");
									}
									if (sb.length() > 0) {
										outputStr.append(" Errors:\n").append(sb);
									}
									br.close();
									errorReader.close();
								}
								catch (Exception e)
								{
									// A read failure is printed and ignored, so the message keeps
									// whatever was collected before it.
									e.printStackTrace();
								}
								outFile.delete();
								errFile.delete();
								LogService.log(
									"SJ.Status setting "+spaceId+" to SCRIPT_JOB_STATUS_COMPLETE"
									, Level.SEVERE);
								service.getSpaceService().updateSpaceOption(spaceId,
									"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS",
									"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_COMPLETE");
								// script-job.log is written only when there is output. The
								// completion carries result true whenever the process finished in
								// time; a nonzero exit shows only in the text.
								if (outputStr.length() > 0)
								{
									File out = new File(sourceLocation+File.separator+"script-job.log");
									IOService.writeStringToFile(outputStr.toString(), out);
									// Logs over 12800 bytes are cut to their last 100 lines before
									// sending.
									if (out.length() > 12800L)
									{
										jobService.sendMessageScriptJobCompleted(spaceId,
											userId, deviceId, true,
											FileService.readLastNLines(null, out, 100));
									}
									else
									{
										jobService.sendMessageScriptJobCompleted(spaceId,
											userId, deviceId, true,
											IOService.readFileIntoString(out));
									}
								}
								else
								{
									jobService.sendMessageScriptJobCompleted(spaceId,
										userId, deviceId, true, "");
								}
							}
							else
							{
								LogService.log(
									"SJ.EXPN could not determine sj location for "+spaceId
									, Level.SEVERE);
								// Without a configured source folder nothing runs; the job is
								// marked COMPLETE and reported as failed.
								service.getSpaceService().updateSpaceOption(spaceId,
									"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS",
									"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_COMPLETE");
								jobService.sendMessageScriptJobCompleted(spaceId,
									userId, deviceId, false, "Could not determine SJ location");
							}
						}
						catch (Exception e)
						{
							LogService.log(
								"!EXPN. REQT:"+getRequestTopic()+", REST:"+getResponseTopic()
								+", err:"+e.getMessage(), Level.SEVERE);
							// Any exception during the run also ends in COMPLETE, so later
							// requests take the COMPLETE branch instead of starting a new run.
							service.getSpaceService().updateSpaceOption(spaceId,
								"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS",
								"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_COMPLETE");
							jobService.sendMessageScriptJobCompleted(spaceId,
								userId, deviceId, false, e.getMessage());
						}
						running.set(false);
					}
					else
					{
						LogService.log(
							"SJ.Status, Ignoring run because previous run still executing"
							, Level.SEVERE);
					}
				}
				else if (scriptJobStatus.equalsIgnoreCase(
					"SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_COMPLETE"))
				{
					// In the COMPLETE state the existing script-job.log is resent with the same
					// 12800-byte, 100-line rule. Nothing in this handler sets the status back to
					// PENDING.
					String sourcePath = service.getSpaceService()
						.getSpaceOptions(spaceId).get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER);
					File scriptJobLogFile = new File(sourcePath+File.separator+"script-job.log");
					if (scriptJobLogFile.length() > 12800)
					{
						jobService.sendMessageScriptJobCompleted(spaceId,
							userId, deviceId, true,
							FileService.readLastNLines(null, scriptJobLogFile, 100));
					}
					else
					{
						jobService.sendMessageScriptJobCompleted(spaceId,
							userId, deviceId, true,
							IOService.readFileIntoString(scriptJobLogFile));
					}
				}
			}
			else
			{
				LogService.log(
					"SJ.Status, Ignoring "+spaceId+" script job, pending receives still present"
					, Level.WARNING);
			}
		}
		catch (Exception e)
		{
			LogService.log(
				"!EXPN. REQT:"+getRequestTopic()+", REST:"+getResponseTopic()
				+", err:"+e.getMessage(), Level.SEVERE);
		}
		finally
		{
			try { sendResponse(); }
			catch (Exception e) {}
		}
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. A separator is appended to
	 * the base, so /data/src2/run.sh is not taken as inside /data/src.
	 */
	private static boolean isInsideFolder(File folder, File file)
		throws IOException
	{
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return path.startsWith(base);
	}

	protected final void handleResponse()
	{
	}

	protected final String getRequestTopic()
	{
		return "3031.1";
	}

	protected final String getResponseTopic()
	{
		return "3031.2";
	}
}
