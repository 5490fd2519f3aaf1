// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.util;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.xml.Node;
import com.eldanex.base.xml.XMLObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A space: its fields, members, options and files. */
public class Space implements ISpace {
    protected final Map<String, String> fields = new HashMap<>();
    protected final List<Map<String, String>> members = new ArrayList<>();
    protected final Map<String, String> options = new HashMap<>();
    protected final List<Map<String, String>> files = new ArrayList<>();

    /** From space XML: <space> fields, <members><member>, <options>, <files><file> (root or under the root). */
    public Space(XMLObject xml) {
        String base = xml.getNodes("/space").isEmpty() ? "" : "/space";
        fields.putAll(xml.getNode(base.isEmpty() ? "/" : base).getProperties());
        for (Node node : xml.getNodes(base + "/members/member")) {
            members.add(node.getProperties());
        }
        Node optionsNode = xml.getNode(base + "/options");
        if (optionsNode != null) {
            options.putAll(optionsNode.getProperties());
        }
        for (Node node : xml.getNodes(base + "/files/file")) {
            files.add(node.getProperties());
        }
    }

    public Space(Map<String, ?> fields, List<Map<String, String>> members, Map<String, String> options,
        List<Map<String, String>> files) {
        if (fields != null) {
            for (Map.Entry<String, ?> e : fields.entrySet()) {
                this.fields.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
            }
        }
        if (members != null) {
            for (Map<String, String> member : members) {
                this.members.add(new HashMap<>(member));
            }
        }
        if (options != null) {
            this.options.putAll(options);
        }
        if (files != null) {
            for (Map<String, String> file : files) {
                this.files.add(new HashMap<>(file));
            }
        }
    }

    @Override
    public String getSubject() {
        return fields.get(SUBJECT);
    }

    /** The option of this space (spaceId is not looked at). */
    @Override
    public String getSpaceOption(String spaceId, String optionKey) {
        return options.get(optionKey);
    }

    public String getSpaceID() {
        return fields.get(SPACEID);
    }
}
