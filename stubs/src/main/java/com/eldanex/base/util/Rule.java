// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.util;

import java.util.List;
import java.util.Map;

/** A sync rule: a space of type SPACE_TYPE_SYNC whose source folder is an option. */
public class Rule extends Space {

    public Rule(Space space) {
        super(space.fields, space.members, space.options, space.files);
    }

    public Rule(Map<String, ?> space, List<Map<String, String>> members, Map<String, String> options) {
        super(space, members, options, null);
    }

    public String getFolder() {
        return options.get(SPACE_OPTION_SYNC_SOURCEFOLDER);
    }

    public long getModified() {
        String modified = fields.get(MODIFIED);
        return modified == null ? 0L : Long.parseLong(modified);
    }

    /** The live options map of this rule. */
    public Map<String, String> getOptions() {
        return options;
    }

    /** True when keyword is null or empty, or the subject, folder, id or owner contains it (ignoring case). */
    public boolean matchesKeyword(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return true;
        }
        String k = keyword.toLowerCase();
        for (String value : new String[] {getSubject(), getFolder(), getSpaceID(), fields.get(OWNER)}) {
            if (value != null && value.toLowerCase().contains(k)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Rule && java.util.Objects.equals(((Rule) o).getSpaceID(), getSpaceID());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(getSpaceID());
    }
}
