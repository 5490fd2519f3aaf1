// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import com.eldanex.base.service.EventService;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.Space;
import com.eldanex.base.xml.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;

/** Spaces of a core in memory: fields, members, options and files per space id. */
public class Spaces implements ISpace {
    private final Map<String, Map<String, String>> spaces = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> members = new HashMap<>();
    private final Map<String, Map<String, String>> options = new HashMap<>();
    private final Map<String, Map<String, Map<String, String>>> files = new HashMap<>();

    Spaces() {
    }

    /** Adds (or replaces) a space; a null or empty spaceId gets a new id. Returns the id. */
    public String addSpace(String parentSpaceId, String spaceId, String owner, String subject, String description,
        Collection<Map<String, String>> members, List<Map<String, String>> files, Map<String, String> options,
        byte type, long created, boolean emailNewMessage, boolean webPickupSkinny) {
        String id = spaceId == null || spaceId.isEmpty() ? UUID.randomUUID().toString() : spaceId;
        synchronized (this) {
            Map<String, String> fields = new HashMap<>();
            fields.put(SPACEID, id);
            if (parentSpaceId != null) {
                fields.put(PARENTSPACEID, parentSpaceId);
            }
            fields.put(OWNER, owner);
            fields.put(SUBJECT, subject);
            fields.put(DESCRIPTION, description);
            fields.put(TYPE, Byte.toString(type));
            fields.put(CREATED, Long.toString(created));
            fields.put(MODIFIED, Long.toString(System.currentTimeMillis()));
            spaces.put(id, fields);
            this.members.put(id, copies(members));
            Map<String, String> opts = new HashMap<>();
            if (options != null) {
                opts.putAll(options);
            }
            opts.put(SPACE_OPTION_EMAILNEWMESSAGE, Boolean.toString(emailNewMessage));
            opts.put(SPACE_OPTION_WEBPICKUP_SKINNY, Boolean.toString(webPickupSkinny));
            this.options.put(id, opts);
            Map<String, Map<String, String>> spaceFiles = this.files.computeIfAbsent(id, k -> new LinkedHashMap<>());
            if (files != null) {
                for (Map<String, String> file : files) {
                    Map<String, String> copy = new HashMap<>(file);
                    copy.put(SPACEID, id);
                    copy.putIfAbsent(IFile.FILEID, UUID.randomUUID().toString());
                    spaceFiles.put(copy.get(IFile.FILEID), copy);
                }
            }
        }
        EventService.publish(IEvent.EVENT.SPACEADDED, id);
        return id;
    }

    /** Changes subject, members and options of a space; false when there is no such space. */
    synchronized boolean updateSpace(String spaceId, String subject, Collection<Map<String, String>> newMembers,
        Map<String, String> newOptions) {
        Map<String, String> fields = spaces.get(spaceId);
        if (fields == null) {
            return false;
        }
        if (subject != null) {
            fields.put(SUBJECT, subject);
        }
        if (newMembers != null) {
            members.put(spaceId, copies(newMembers));
        }
        if (newOptions != null) {
            options.get(spaceId).putAll(newOptions);
        }
        fields.put(MODIFIED, Long.toString(System.currentTimeMillis()));
        return true;
    }

    /** Removes the files of a space. */
    public synchronized void clearSpace(String spaceId) {
        Map<String, Map<String, String>> spaceFiles = files.get(spaceId);
        if (spaceFiles != null) {
            spaceFiles.clear();
        }
    }

    public void deleteSpace(String spaceId) {
        boolean removed;
        synchronized (this) {
            removed = spaces.remove(spaceId) != null;
            members.remove(spaceId);
            options.remove(spaceId);
            files.remove(spaceId);
        }
        if (removed) {
            EventService.publish(IEvent.EVENT.SPACEDELETED, spaceId);
        }
    }

    /** Copies of the members (empty when none). */
    public synchronized List<Map<String, String>> getMembers(String spaceId) {
        return copies(members.get(spaceId));
    }

    /** The space, or null when there is no such space. */
    public synchronized Space getSpace(String spaceId, boolean includeFiles) {
        Map<String, String> fields = spaces.get(spaceId);
        if (fields == null) {
            return null;
        }
        List<Map<String, String>> fileList = includeFiles ? copies(files.get(spaceId).values()) : null;
        return new Space(fields, members.get(spaceId), options.get(spaceId), fileList);
    }

    /** &lt;space&gt; with fields, &lt;members&gt;, &lt;options&gt; and, if asked, &lt;files&gt;. */
    public synchronized String getSpaceAsXML(String spaceId, boolean includeFiles) {
        Map<String, String> fields = spaces.get(spaceId);
        if (fields == null) {
            throw new IllegalArgumentException("no space " + spaceId);
        }
        StringBuilder xml = new StringBuilder(XMLUtil.xmlStartTag("space"));
        for (Map.Entry<String, String> e : fields.entrySet()) {
            xml.append(XMLUtil.xmlTag(e.getKey(), e.getValue()));
        }
        xml.append(XMLUtil.xmlStartTag("members"));
        for (Map<String, String> member : members.get(spaceId)) {
            xml.append(tags("member", member));
        }
        xml.append(XMLUtil.xmlEndTag("members"));
        xml.append(tags("options", options.get(spaceId)));
        if (includeFiles) {
            xml.append(XMLUtil.xmlStartTag("files"));
            for (Map<String, String> file : files.get(spaceId).values()) {
                xml.append(tags("file", file));
            }
            xml.append(XMLUtil.xmlEndTag("files"));
        }
        return xml.append(XMLUtil.xmlEndTag("space")).toString();
    }

    /** A copy of the space fields, or null when there is no such space. */
    @SuppressWarnings("rawtypes")
    public synchronized Map getSpaceById(String spaceId) {
        Map<String, String> fields = spaces.get(spaceId);
        return fields == null ? null : new HashMap<>(fields);
    }

    /** A copy of the options (empty when none). */
    public synchronized Map<String, String> getSpaceOptions(String spaceId) {
        Map<String, String> opts = options.get(spaceId);
        return opts == null ? new HashMap<>() : new HashMap<>(opts);
    }

    /** Copies of the fields of the spaces of that type. */
    public synchronized List<Map<String, String>> getSpaces(byte type) {
        return getSpaces(null, type);
    }

    /** Copies of the fields of the spaces of that type owned by owner (any owner when null or empty). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public synchronized <M extends Map> List<M> getSpaces(String owner, byte type) {
        List list = new ArrayList<>();
        for (Map<String, String> fields : spaces.values()) {
            if (fields.get(TYPE).equals(Byte.toString(type))
                && (owner == null || owner.isEmpty() || owner.equals(fields.get(OWNER)))) {
                list.add(new HashMap<>(fields));
            }
        }
        return list;
    }

    /** The option SPACE_OPTION_ENABLED, true when not set. */
    public synchronized boolean isEnabled(String spaceId) {
        String enabled = getSpaceOptions(spaceId).get(SPACE_OPTION_ENABLED);
        return enabled == null || Boolean.parseBoolean(enabled);
    }

    /** True when a member has that user id (and device id, unless deviceId is null). */
    public synchronized boolean isMember(String spaceId, String userId, String deviceId) {
        for (Map<String, String> member : getMembers(spaceId)) {
            if (Objects.equals(userId, member.get(IUser.USERID))
                && (deviceId == null || deviceId.equals(member.get(IUser.DEVICEID)))) {
                return true;
            }
        }
        return false;
    }

    public synchronized void updateSpaceOption(String spaceId, String optionKey, String value) {
        Map<String, String> opts = options.get(spaceId);
        if (opts == null) {
            LogService.log("option " + optionKey + " not set: no space " + spaceId, Level.WARNING);
            return;
        }
        opts.put(optionKey, value);
        spaces.get(spaceId).put(MODIFIED, Long.toString(System.currentTimeMillis()));
    }

    @Override
    public synchronized String getSpaceOption(String spaceId, String optionKey) {
        return getSpaceOptions(spaceId).get(optionKey);
    }

    @Override
    public synchronized void deleteMember(String spaceId, String userId, String deviceId) {
        List<Map<String, String>> list = members.get(spaceId);
        if (list != null) {
            list.removeIf(m -> Objects.equals(userId, m.get(IUser.USERID))
                && (deviceId == null || deviceId.equals(m.get(IUser.DEVICEID))));
        }
    }

    // files of the spaces, used by Files

    synchronized boolean putFile(String spaceId, Map<String, String> file) {
        Map<String, Map<String, String>> spaceFiles = files.get(spaceId);
        if (spaceFiles == null) {
            return false;
        }
        spaceFiles.put(file.get(IFile.FILEID), file);
        return true;
    }

    synchronized void removeFile(String spaceId, String fileId) {
        Map<String, Map<String, String>> spaceFiles = files.get(spaceId);
        if (spaceFiles != null) {
            spaceFiles.remove(fileId);
        }
    }

    /** Copies of the files of a space, or of all spaces when spaceId is null. */
    synchronized List<Map<String, String>> files(String spaceId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, String>>> e : files.entrySet()) {
            if (spaceId == null || spaceId.equals(e.getKey())) {
                list.addAll(copies(e.getValue().values()));
            }
        }
        return list;
    }

    synchronized int count(String kind) {
        int n = 0;
        for (String id : spaces.keySet()) {
            if (kind.equals("SPACES")) {
                n++;
            } else if (kind.equals("RULES")) {
                n += spaces.get(id).get(TYPE).equals(Byte.toString(SPACE_TYPE_SYNC)) ? 1 : 0;
            } else if (kind.equals("MEMBERS")) {
                n += members.get(id).size();
            } else if (kind.equals("OPTIONS")) {
                n += options.get(id).size();
            } else if (kind.equals("FILES")) {
                n += files.get(id).size();
            }
        }
        return n;
    }

    private static List<Map<String, String>> copies(Collection<Map<String, String>> maps) {
        List<Map<String, String>> list = new ArrayList<>();
        if (maps != null) {
            for (Map<String, String> map : maps) {
                list.add(new HashMap<>(map));
            }
        }
        return list;
    }

    private static String tags(String wrapper, Map<String, String> map) {
        StringBuilder xml = new StringBuilder(XMLUtil.xmlStartTag(wrapper));
        for (Map.Entry<String, String> e : map.entrySet()) {
            xml.append(XMLUtil.xmlTag(e.getKey(), e.getValue()));
        }
        return xml.append(XMLUtil.xmlEndTag(wrapper)).toString();
    }
}
