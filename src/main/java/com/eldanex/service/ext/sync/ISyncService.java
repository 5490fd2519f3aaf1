/*
 * Declares the operations of a sync service: creating, updating, listing, running, enabling and
 * deleting rules keyed by space ID, clearing a rule's space, the poll interval and the real-time
 * switch.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.util.Rule;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ISyncService {
    boolean addNewRule(String owner, String subject, final List<Map<String, String>> recipients, String folder,
                       final Map<String, String> options) throws Exception;

    /**
     * Unlike addNewRule, update takes no source folder and accepts any Collection of recipient
     * maps.
     */
    void updateRule(String spaceID, String owner, String subject, final Collection<Map<String, String>> recipients,
                    final Map<String, String> options) throws Exception;

    List<Rule> getRules(String owner, String name) throws ProtocolException;

    Rule getRule(String spaceID) throws ProtocolException;

    boolean setPollTime(int time);

    int getPollTime();

    void deleteRule(String spaceID) throws Exception;

    void executeRule(Rule rule) throws Exception;

    void setRuleEnabled(String spaceID, boolean enabled) throws Exception;

    /**
     * Unlike most operations here, clearSyncSpace declares no checked exception.
     */
    void clearSyncSpace(String spaceID);

    void setRuleOption(String spaceID, String option, String value) throws Exception;

    void sync();

    boolean isRuleEnabled(String spaceID);

    void setRealTimeSyncStatus(boolean enable);
}
