/*
 * Keeps file-system watches on the source folders of real-time sync rules and turns file events
 * there into file-record changes in each rule's space. addFolders rebuilds the watches on
 * construction, after space add or delete events and when real-time sync is switched on, adding
 * rules on a background thread while adding and addAgain fold overlapping requests into one rerun.
 * rulesByFolder, shared by that thread, applyRealTime and fileCallback, maps each watched folder
 * to its rule so an event can be traced to its space.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.EventService;
import com.eldanex.base.service.FileService;
import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.RealTimeService;
import com.eldanex.base.util.Rule;
import com.eldanex.core.service.IService;

import java.io.File;
import java.nio.file.StandardWatchEventKinds;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

final class RealTimeSyncManager extends RealTimeService {

	IService service;

	/**
	 * Builds the initial watch set first, then subscribes spaceCallback to space add and delete
	 * events, and finally passes fileCallback to the base class through init.
	 */
	public RealTimeSyncManager(IService service) throws Exception {
		super();
		this.service = service;
		addFolders();
		EventService.subscribe(IEvent.EVENT.SPACEADDED, spaceCallback);
		EventService.subscribe(IEvent.EVENT.SPACEDELETED, spaceCallback);
		this.init(fileCallback);
	}

	@Override
	public final void close() {
		super.close();
		EventService.unSubscribe(IEvent.EVENT.SPACEADDED, spaceCallback);
		EventService.unSubscribe(IEvent.EVENT.SPACEDELETED, spaceCallback);
	}

	/**
	 * If a rebuild is already running, only addAgain is set and the running thread reruns
	 * addFolders from its finally block, so any number of calls during one run lead to just one
	 * more rebuild. Otherwise the existing watches and mappings are dropped before the preference
	 * and rules are checked.
	 */
	private synchronized void addFolders() {
		if (adding.get()) {
			LogService.log("realtime adding folders in process", Level.WARNING);
			addAgain.set(true);
			return;
		}
		adding.set(true);
		clear();
		rulesByFolder.clear();

		boolean syncFlg = false;
		try {
			// A missing value defaults to false, and any exception while reading it leaves
			// real-time sync off.
			syncFlg = Boolean.parseBoolean(service.getPreferencesService().getPref("REALTIME_SYNC", "false"));
		} catch (Exception e) {
		}
		if (!syncFlg) {
			adding.set(false);
			return;
		}

		final List<Rule> rules;
		if ((rules = service.getSyncService().getAllRules(null)) == null || rules.isEmpty()) {
			adding.set(false);
			return;
		}

		new Thread() {
			@Override
			public final void run() {
				try {
					for (Rule rule : rules) {
						try {
							// don't process the rule if we already have a
							// watch on it
							if (!rulesByFolder.containsValue(rule))
								addRule(rule);
						} catch (Exception ex) {
							LogService.log("real time " + " problem adding rule because:" + ex.getMessage(),
									Level.SEVERE);
						}
					}
				} catch (Exception e) {
				} finally {
					// Taking the same lock as addFolders keeps resetting adding, checking addAgain
					// and starting the rerun from interleaving with a new call.
					synchronized (RealTimeSyncManager.this) {
						adding.set(false);
						if (addAgain.getAndSet(false))
							addFolders();
					}
				}
			}
		}.start();
	}

	/**
	 * A rule's folder is watched only when ISREALTIME parses as true, the manual option does not,
	 * and a source folder is set; that folder path becomes the rulesByFolder key.
	 */
	private void addRule(Rule rule) throws Exception {
		if (rule.getOptions().get("ISREALTIME") == null
				|| !Boolean.valueOf(rule.getOptions().get("ISREALTIME")))
			return;
		if (!isRealTimeRule(rule.getOptions())) {
			LogService.log("RTS processRule returned false, val: " + rule.getOptions(), Level.WARNING);
			return;
		}
		String path;
		if ((path = rule.getOptions().get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER)) == null)
			return;
		if (Boolean.valueOf(rule.getOptions().get(ISpace.SPACE_OPTION_SYNC_MANUAL)))
			return;

		addWatcher(path);
		rulesByFolder.put(path, rule);
	}

	/**
	 * Turning real time on goes through addRule's checks; turning it off removes the watch and the
	 * mapping for the rule's folder, ignoring failures in either step.
	 */
	public final void applyRealTime(Rule rule, boolean isRealTime) throws Exception {
		if (isRealTime)
			addRule(rule);
		else {
			try {
				removeWatcher(rule.getFolder());
			} catch (Exception e) {
			}
			try {
				rulesByFolder.remove(rule.getFolder());
			} catch (Exception e) {
			}
		}
	}

	// hash map is used for looking up which sync rule applies to which file
	Map<String, Rule> rulesByFolder = new ConcurrentHashMap<String, Rule>();

	private ICallback spaceCallback = new ICallback<String, String>() {

		@Override
		public void handleEvent(String changeType, String spaceID) {

			try {
				// Waits five seconds on the event thread, then rebuilds every watch whatever space
				// changed.
				Thread.sleep(5000);
			} catch (Exception e) {
			}
			addFolders();

		}

	};

	private AtomicBoolean adding = new AtomicBoolean(false);

	private AtomicBoolean addAgain = new AtomicBoolean(false);

	private ICallback<String, File> fileCallback = new ICallback<String, File>() {
		@SuppressWarnings("resource")
		@Override
		public void handleEvent(String changeType, File file) {
			try {
				// A deleted path no longer exists, so isFile is false for it; deletes are let
				// through explicitly, while other events on directories are dropped.
				if (file.isFile() || changeType.equalsIgnoreCase(StandardWatchEventKinds.ENTRY_DELETE.name())) {
					// find the rule whose folder contains the file
					Rule rule = null;
					for (Map.Entry<String, Rule> entry : rulesByFolder.entrySet()) {
						if (file.getAbsoluteFile().toPath().startsWith(new File(entry.getKey()).getAbsolutePath())) {
							rule = entry.getValue();
							break;
						}
					}
					if (rule == null)
						return;
					String spaceID = rule.getSpaceID();

					// synchronize
					if (changeType.equalsIgnoreCase(StandardWatchEventKinds.ENTRY_CREATE.name())
							|| changeType.equalsIgnoreCase(StandardWatchEventKinds.ENTRY_MODIFY.name())) {
						String sourceRelativePath = FileService
								.relativePath(new File(rule.getOptions().get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER)),
										file);
						Map<String, String> fileInfoDigest = FileService.getFileInfoDigest(
								service.getUserService().getSelfID(), sourceRelativePath, file);

						// save basic file info to the files service
						service.getFilesService().addFile(spaceID, fileInfoDigest.get(IFile.FILEID),
								fileInfoDigest.get(IFile.FILENAME), file.length(), fileInfoDigest.get(IFile.URI),
								FileService.getFileCreationTime(file), file.lastModified(),
								service.getUserService().getSelfID(), service.getNetworkService().getSelfDeviceID(),
								IFile.FILE_STATUS_PENDING_SEND);

					} else if (changeType.equalsIgnoreCase(StandardWatchEventKinds.ENTRY_DELETE.name())) {

						// The record is found by a name-based UUID of the absolute path's bytes,
						// so the same path always gives the same key.
						Map<String, String> fileRecord = service.getPersistenceService().getFilesService().getFile(spaceID,
								IFile.URIID, UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString());
						service.getFilesService().deleteFile(spaceID, fileRecord.get(IFile.FILEID));
					}
				}
			} catch (Exception e) {
				LogService.log("real time problem syncing " + file + " because:" + e.getMessage(), Level.SEVERE);
			}
		}
	};

	/**
	 * is the rule real time and not manual?
	 */
	private static boolean isRealTimeRule(Map<String, String> options) {
		boolean manual = false;
		try {
			manual = Boolean.valueOf(options.get(ISpace.SPACE_OPTION_SYNC_MANUAL));
		} catch (Exception ex) {
		}
		boolean isRealTime = false;
		try {
			isRealTime = Boolean.valueOf(options.get("ISREALTIME"));
		} catch (Exception ex) {
		}

		// Boolean.valueOf of null or of any string but true (in any case) gives false, so
		// ISREALTIME true with no manual option returns true.
		if (isRealTime && !manual)
			return true;
		return false;
	}

	/**
	 * enables or disables real time synchronization
	 * 
	 * @param enable
	 */
	public final synchronized void setRealTimeSync(boolean enable) {
		// The preference is written before addFolders runs because addFolders reads it and would
		// stop early if it still said false.
		service.getPreferencesService().setPref("REALTIME_SYNC", Boolean.toString(enable));
		if (enable) {
			addFolders();
		} else
			clear();
	}

}
