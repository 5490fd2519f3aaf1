// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import com.eldanex.base.service.FileService;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.SchedulerService;
import com.eldanex.base.util.Rule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Sync rules: spaces of type SPACE_TYPE_SYNC whose option SPACE_OPTION_SYNC_SOURCEFOLDER names a folder.
 * Processing a rule queues the new or changed files of its folder as pending send in its space.
 */
public class Sync {
    private final Core core;
    private final Map<String, Long> lastRuns = new ConcurrentHashMap<>();

    Sync(Core core) {
        this.core = core;
    }

    public void addRule(String owner, String name, List<Map<String, String>> recipients, Map<String, String> options) {
        core.getSpaceService().addSpace(null, null, owner, name, "", recipients, null, options, ISpace.SPACE_TYPE_SYNC,
            System.currentTimeMillis(), false, false);
    }

    /** Sets the recipients and options of the owner's rule with that subject (both parts call it so). */
    public void updateRule(String owner, String subject, Collection<Map<String, String>> devices,
        Map<String, String> options) {
        for (Map<String, String> rule : core.getSpaceService().<Map<String, String>>getSpaces(owner, ISpace.SPACE_TYPE_SYNC)) {
            if (rule.get(ISpace.SUBJECT).equals(subject)) {
                core.getSpaceService().updateSpace(rule.get(ISpace.SPACEID), null, devices, options);
                return;
            }
        }
        throw new IllegalArgumentException("no rule " + subject + " of " + owner);
    }

    /** The rule, or null when there is no sync space with that id. */
    public Rule getRule(String spaceId) {
        Spaces spaces = core.getSpaceService();
        @SuppressWarnings("unchecked")
        Map<String, String> fields = spaces.getSpaceById(spaceId);
        if (fields == null || !Byte.toString(ISpace.SPACE_TYPE_SYNC).equals(fields.get(ISpace.TYPE))) {
            return null;
        }
        return new Rule(fields, spaces.getMembers(spaceId), spaces.getSpaceOptions(spaceId));
    }

    public List<Rule> getRules() {
        return getAllRules(null);
    }

    /** All rules matching the filter keyword (all when null). */
    public List<Rule> getAllRules(String filter) {
        List<Rule> rules = new ArrayList<>();
        List<Map<String, String>> maps = core.getSpaceService().getSpaces(null, ISpace.SPACE_TYPE_SYNC);
        for (Map<String, String> fields : maps) {
            Rule rule = getRule(fields.get(ISpace.SPACEID));
            if (rule != null && rule.matchesKeyword(filter)) {
                rules.add(rule);
            }
        }
        return rules;
    }

    public void deleteRule(String spaceId) {
        core.getSpaceService().deleteSpace(spaceId);
        lastRuns.remove(spaceId);
    }

    public boolean isRuleEnabled(String spaceId) {
        return core.getSpaceService().isEnabled(spaceId);
    }

    public void setRuleEnabled(String spaceId, boolean enabled) {
        setRuleOption(spaceId, ISpace.SPACE_OPTION_ENABLED, Boolean.toString(enabled));
    }

    public void setRuleOption(String spaceId, String key, String value) {
        core.getSpaceService().updateSpaceOption(spaceId, key, value);
    }

    /** Minutes between automatic syncs (preference SYNCSCHEDULEMINS, 10 when not set). */
    public int getPollTime() {
        return Integer.parseInt(core.getPreferencesService().getPref(IPreferences.SYNCSCHEDULEMINS, "10"));
    }

    /** Stores the poll time and runs sync() every that many minutes. */
    public void setPollTime(int minutes) {
        if (minutes <= 0) {
            throw new IllegalArgumentException("poll time must be positive: " + minutes);
        }
        core.getPreferencesService().setPref(IPreferences.SYNCSCHEDULEMINS, Integer.toString(minutes));
        SchedulerService.getInstance().scheduleWork(workName(), this::sync, null, minutes, TimeUnit.MINUTES);
    }

    /** Queues the new or changed files of the rule's folder (skipped when disabled and not forced). */
    public void processRule(String spaceId, boolean force) throws IOException {
        Rule rule = getRule(spaceId);
        if (rule == null) {
            throw new IllegalArgumentException("no rule " + spaceId);
        }
        if (!force && !isRuleEnabled(spaceId)) {
            LogService.log("rule " + spaceId + " is disabled, not processed", Level.INFO);
            return;
        }
        int queued = 0;
        String folder = rule.getFolder();
        if (folder != null && new File(folder).isDirectory()) {
            List<File> found;
            try (Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(new File(folder).toPath())) {
                found = walk.filter(java.nio.file.Files::isRegularFile).map(java.nio.file.Path::toFile).collect(Collectors.toList());
            }
            String self = core.getUserService().getSelfID();
            for (File file : found) {
                Map<String, String> digest = FileService.getFileInfoDigest(self, FileService.relativePath(new File(folder), file), file);
                Map<String, String> known = core.getFilesService().getFile(spaceId, IFile.FILEID, digest.get(IFile.FILEID));
                if (!Long.toString(file.lastModified()).equals(known.get(IFile.MODIFIED))) {
                    core.getFilesService().addFile(spaceId, digest.get(IFile.FILEID), digest.get(IFile.FILENAME), file.length(),
                        digest.get(IFile.URI), FileService.getFileCreationTime(file), file.lastModified(), self,
                        core.getNetworkService().getSelfDeviceID(), IFile.FILE_STATUS_PENDING_SEND);
                    queued++;
                }
            }
        } else {
            LogService.log("rule " + spaceId + " has no source folder: " + folder, Level.WARNING);
        }
        lastRuns.put(spaceId, System.currentTimeMillis());
        LogService.log("rule " + spaceId + " processed, " + queued + " files queued", Level.INFO);
    }

    /** Processes every enabled rule. */
    public void sync() {
        for (Rule rule : getRules()) {
            try {
                processRule(rule.getSpaceID(), false);
            } catch (IOException | RuntimeException e) {
                LogService.log("sync of rule " + rule.getSpaceID() + " failed: " + e.getMessage(), Level.SEVERE);
            }
        }
    }

    /** When the rule was last processed (millis), 0 when never. */
    public long getLastRun(String spaceId) {
        return lastRuns.getOrDefault(spaceId, 0L);
    }

    void close() {
        SchedulerService.getInstance().cancelWork(workName());
    }

    private String workName() {
        return "SYNC-" + core.getUserService().getSelfID() + "#" + core.getNetworkService().getSelfDeviceID();
    }
}
