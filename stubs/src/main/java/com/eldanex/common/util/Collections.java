// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.common.util;

import java.util.ArrayList;
import java.util.Collection;

/** CSV helpers. */
public class Collections {

    public static Collection<String> CSVToCollection(String csv) {
        Collection<String> values = new ArrayList<>();
        if (csv != null) {
            for (String part : csv.split(",")) {
                if (!part.trim().isEmpty()) {
                    values.add(part.trim());
                }
            }
        }
        return values;
    }

    public static String collectionToCSV(Collection<String> values) {
        return values == null ? "" : String.join(",", values);
    }
}
