/*
 * Handles an incoming request to run a space's script job and reports the outcome back to the
 * requesting user and device. Progress is kept in the space option
 * SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS, which moves from pending to in progress to complete. A run
 * waits until no file receives from the requester are pending. The command string is split into
 * arguments, the first of which is resolved inside the space's source folder. The process output
 * is captured and written to script-job.log, and the result is sent through
 * LocalScriptJobService.sendMessageScriptJobCompleted. Once the status is complete, each later
 * request only resends that log, and every request ends with a response.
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

public final class ScriptJobExecuteProtocol extends AProtocol {
  /**
   * A new instance is created at the start of each handleRequest; it is used to look up the script
   * job path and to send the completion message.
   */
  private LocalScriptJobService scriptJobService;
  /**
   * Guards against a second run starting while one is still in progress; since it is an instance
   * field, it only blocks runs that go through this same protocol instance.
   */
  private final AtomicBoolean running = new AtomicBoolean(false);

  /**
   * Constructor used for the protocol handler.
   * 
   * @param service
   */
  public ScriptJobExecuteProtocol(IService service) {
    // Used on the receiving side, where handleRequest reads the space, user and device from the
    // request data.
    super(service);
  }

  /**
   * Constructor used for sending a request.
   * 
   * @param remoteUserId
   * @param remoteDeviceId
   * @param service
   */
  public ScriptJobExecuteProtocol(String remoteUserId, String remoteDeviceId, IService service) {
    // Used on the sending side; LocalScriptJobService builds the request this way and sends it
    // without blocking.
    super(remoteUserId, remoteDeviceId, service);
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.core.protocol.AProtocol#getRequestTopic()
   */
  @Override protected String getRequestTopic() {
    // The topic strings also appear in the error log lines written by handleRequest.
    return "3031.1";
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.core.protocol.AProtocol#getResponseTopic()
   */
  @Override protected String getResponseTopic() {
    return "3031.2";
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.core.protocol.AProtocol#handleRequest()
   */
  @Override protected void handleRequest() {
    try {
      // The requester's user and device IDs are where the completion message is sent.
      scriptJobService = new LocalScriptJobService(service);
      String spaceId = getRequestData(ISpace.SPACEID);
      String remoteUserId = getRequestData(IUser.USERID);
      String remoteDeviceId = getRequestData(IUser.DEVICEID);
      // While receives from the requester are still pending, nothing runs and no status changes,
      // but the finally block still sends a response.
      if (!service.getFilesService().hasNextPendingReceive(spaceId, remoteUserId, remoteDeviceId)) {
        String spaceOptionValue = service.getSpaceService().getSpaceOption(spaceId, "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS");
        // A missing or blank status counts as pending and is saved, so the first request for a
        // space starts a run.
        if (spaceOptionValue == null || spaceOptionValue.trim().equals("")) {
          service.getSpaceService().updateSpaceOption(spaceId,
                                                      "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS",
                                                      "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_PENDING");
          spaceOptionValue = "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_PENDING";
        }
        // Comparison ignores case. An in-progress status matches neither branch, so a request that
        // arrives mid-run only gets the response.
        if (spaceOptionValue.equalsIgnoreCase("SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_PENDING")) {
          // execute script job
          // only attempt to give it 1 chance at a time
          if (!running.get() && scriptJobService.hasScriptJob(spaceId)) {
            // The check above and this set are separate steps, not one atomic operation.
            running.set(true);
            try {
              String spaceFolder = service.getSpaceService().getSpaceOptions(spaceId).get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER);
              if (spaceFolder != null) {
                // This throws NullPointerException if the option has become empty since
                // hasScriptJob; the catch below then marks the job complete and sends a failure.
                String scriptJobPath = scriptJobService.getScriptJobPath(spaceId);
                String[] cmds = null;
                try {
                  List<String> matchList = new ArrayList<String>();
                  // Splits on single spaces and lets single quotes group words, e.g. "run.sh 'my
                  // dir' -v" gives the tokens run.sh'my, dir', -v and then the arguments [run.sh,
                  // my dir, -v]. Empty tokens from repeated spaces are dropped outside quotes, but
                  // inside quotes they are kept as extra spaces.
                  String[] toks = scriptJobPath.split(" ");
                  for (int j = 0; j < toks.length; j++) {
                    if (toks[j].startsWith("'")) {
                      if (toks[j].length() == 1 || !toks[j].endsWith("'")) {
                        // join tokens up to the closing quote, or to the end when it is not closed
                        String tmp = toks[j].substring(1);
                        // Letting k reach toks.length handles an unclosed quote, e.g. "'a b" gives
                        // the single argument "a b". A lone "'" token starts tmp as empty, so the
                        // joined argument begins with a space.
                        for (int k = j + 1; k <= toks.length; k++) {
                          if (k == toks.length) {
                            matchList.add(tmp);
                            j = k;
                            break;
                          }
                          if (!toks[k].endsWith("'")) {
                            tmp = tmp + " " + toks[k];
                            continue;
                          }
                          matchList.add(tmp + " " + toks[k].substring(0, toks[k].length() - 1));
                          j = k;
                          break;
                        }
                      } else {
                        // Strips the quotes from a token that is quoted by itself, e.g. 'x' gives
                        // x; the token '' gives an empty argument.
                        matchList.add(toks[j].substring(1, toks[j].length() - 1));
                      }
                    } else if (!toks[j].isEmpty()) matchList.add(toks[j]);
                  }
                  String[] tokens = new String[matchList.size()];
                  for (int j = 0; j < tokens.length; j++) {
                    tokens[j] = matchList.get(j);
                  }
                  cmds = tokens;
                } catch (Exception e) {
                  LogService.log("Command " + scriptJobPath + " could not be parsed, execution will fail", Level.SEVERE);
                  // After a parse failure, the run goes on with the command "source", which is
                  // then looked up in the space folder.
                  cmds = new String[] { "source" };
                }
                // A path made only of spaces passes getScriptJobPath but yields no arguments, so
                // cmds[0] throws and the outer catch reports the failure.
                File scriptJobFile = new File(spaceFolder, cmds[0]);
                if (scriptJobFile.exists()) {
                  // mark as in progress
                  LogService.log("SJ.Status setting " + spaceId + " to SCRIPT_JOB_STATUS_INPROGRESS", Level.SEVERE);
                  service.getSpaceService().updateSpaceOption(spaceId,
                                                              "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS",
                                                              "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_INPROGRESS");
                  // The relative first token is replaced with the absolute path, so the process
                  // starts with the script inside the space folder.
                  cmds[0] = scriptJobFile.getAbsolutePath();
                  LogService.log("SJ.Status " + spaceId + " script job intialising cmd:" + cmds[0], Level.WARNING);
                  ProcessBuilder pb = new ProcessBuilder(cmds);
                  pb.directory(new File(spaceFolder));
                  // Output goes to temporary files and not to pipes, so the process is not held up
                  // by unread output while waitFor blocks.
                  File outFile = Files.createTempFile("script-job", ".out").toFile();
                  File errFile = Files.createTempFile("script-job", ".err").toFile();
                  pb.redirectOutput(outFile);
                  pb.redirectError(errFile);
                  Process p = pb.start();
                  // After 15 minutes the process is destroyed and the temp files are deleted. The
                  // IOException then reaches the catch below, which marks the job complete and
                  // sends a failure.
                  if (!p.waitFor(15L, TimeUnit.MINUTES)) {
                    p.destroy();
                    outFile.delete();
                    errFile.delete();
                    throw new IOException("Script job did not finish within 15 minutes");
                  }
                  int exitCode = p.exitValue();
                  LogService.log("SJ.Status, " + spaceId + " finished with status: " + exitCode, Level.WARNING);
                  StringBuilder output = new StringBuilder();
                  // The exit code is recorded only when it is non-zero, e.g. exit 2 with stdout
                  // "ok" gives "Exit code: 2. Result:\nok .". A non-zero exit is still reported
                  // with success true.
                  if (exitCode != 0) {
                    output.append("Exit code: ").append(exitCode).append(".");
                  }
                  // get the result
                  try {
                    BufferedReader stdInput = new BufferedReader(new InputStreamReader(new FileInputStream(outFile)));
                    StringBuilder stdOutput = new StringBuilder();
                    String str = null;
                    while ((str = stdInput.readLine()) != null) {
                      // Lines are joined with spaces, so the line breaks from the script are not
                      // kept.
                      stdOutput.append(str).append(" ");
                    }
                    if (stdOutput.length() > 0) output.append(" Result:\n").append(stdOutput).append(".");
                    BufferedReader stdError = new BufferedReader(new InputStreamReader(new FileInputStream(errFile)));
                    StringBuilder stdErrorOutput = new StringBuilder();
                    while ((str = stdError.readLine()) != null) {
                      stdErrorOutput.append(str).append(" ");
                    }
                    if (stdErrorOutput.length() > 0) output.append(" Errors:\n").append(stdErrorOutput);
                    // cleanup
                    stdInput.close();
                    stdError.close();
                  } catch (Exception e) {
                    // output could not be read, continue without it
                  }
                  // These deletes run whether or not the output could be read.
                  outFile.delete();
                  errFile.delete();
                  // mark as completed in status
                  LogService.log("SJ.Status setting " + spaceId + " to SCRIPT_JOB_STATUS_COMPLETE", Level.SEVERE);
                  service.getSpaceService().updateSpaceOption(spaceId,
                                                              "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS",
                                                              "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_COMPLETE");
                  // When there is no output, no log is written and an empty description is sent.
                  if (output.length() > 0) {
                    // write the result to a file
                    File file = new File(spaceFolder + File.separator + "script-job.log");
                    IOService.writeStringToFile(output.toString(), file);
                    // Logs over 12800 bytes are cut down to their last 100 lines before sending;
                    // smaller logs are sent whole.
                    if (file.length() > 12800L) {
                      scriptJobService.sendMessageScriptJobCompleted(spaceId, remoteUserId, remoteDeviceId, true, FileService.readLastNLines(null, file, 100));
                    } else {
                      scriptJobService.sendMessageScriptJobCompleted(spaceId, remoteUserId, remoteDeviceId, true, IOService.readFileIntoString(file));
                    }
                  } else {
                    scriptJobService.sendMessageScriptJobCompleted(spaceId, remoteUserId, remoteDeviceId, true, "");
                  }
                } else {
                  // A missing script still moves the status to complete, so later requests take
                  // the resend branch.
                  LogService.log("SJ.EXPN for " + spaceId + ", script file does not exist: " + scriptJobFile.getAbsolutePath(), Level.SEVERE);
                  service.getSpaceService().updateSpaceOption(spaceId,
                                                              "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS",
                                                              "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_COMPLETE");
                  scriptJobService.sendMessageScriptJobCompleted(spaceId, remoteUserId, remoteDeviceId, false, "Script file does not exist: " + scriptJobFile.getAbsolutePath());
                }
              } else {
                LogService.log("SJ.EXPN could not determine sj location for " + spaceId, Level.SEVERE);
                service.getSpaceService().updateSpaceOption(spaceId,
                                                            "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS",
                                                            "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_COMPLETE");
                scriptJobService.sendMessageScriptJobCompleted(spaceId, remoteUserId, remoteDeviceId, false, "Could not determine SJ location");
              }
            } catch (Exception e) {
              // Any failure during a run marks the job complete and sends a failure with the
              // exception message as the description.
              LogService.log(new StringBuilder().append("!EXPN. REQT:").append(getRequestTopic()).append(", REST:").append(getResponseTopic()).append(", err:").append(e.getMessage()).toString(),
                             Level.SEVERE);
              service.getSpaceService().updateSpaceOption(spaceId,
                                                          "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS",
                                                          "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_COMPLETE");
              scriptJobService.sendMessageScriptJobCompleted(spaceId, remoteUserId, remoteDeviceId, false, e.getMessage());
            }
            // Cleared after both the success and the caught-failure paths, so a later request can
            // start another run.
            running.set(false);
          } else {
            LogService.log("SJ.Status, Ignoring run because previous run still executing", Level.SEVERE);
          }
        } else if (spaceOptionValue.equalsIgnoreCase("SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_COMPLETE")) {
          // send the server log now
          String spaceFolder = service.getSpaceService().getSpaceOptions(spaceId).get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER);
          // Each request after completion resends the stored log, using the same 12800-byte and
          // 100-line rule as the run.
          File file = new File(spaceFolder + File.separator + "script-job.log");
          if (file.length() > 12800L) {
            scriptJobService.sendMessageScriptJobCompleted(spaceId, remoteUserId, remoteDeviceId, true, FileService.readLastNLines(null, file, 100));
          } else {
            scriptJobService.sendMessageScriptJobCompleted(spaceId, remoteUserId, remoteDeviceId, true, IOService.readFileIntoString(file));
          }
        }
      } else {
        // Logged at WARNING because the run is only postponed; the requester can ask again.
        LogService.log(new StringBuilder().append("SJ.Status, Ignoring ").append(spaceId).append(" script job, pending receives still present").toString(), Level.WARNING);
      }
    } catch (Exception e) {
      // Catches failures outside a run, such as status lookups or the resend branch; no completion
      // message is sent from here.
      LogService.log(new StringBuilder().append("!EXPN. REQT:").append(getRequestTopic()).append(", REST:").append(getResponseTopic()).append(", err:").append(e.getMessage()).toString(),
                     Level.SEVERE);
    } finally {
      // The response goes out on every path, and a failure to send it is ignored.
      try {
        // send response even if there was an error
        sendResponse();
      } catch (Exception ignore) {
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.core.protocol.AProtocol#handleResponse()
   */
  @Override protected void handleResponse() {
    // not required
  }
}
