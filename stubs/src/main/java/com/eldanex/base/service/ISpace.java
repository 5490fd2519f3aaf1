// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

/** Space keys and constants; also the type of the core's space service and the supertype of Space/Rule. */
public interface ISpace {
    String SPACEID = "SPACEID";
    String PARENTSPACEID = "PARENTSPACEID";
    String OWNER = "OWNER";
    String SUBJECT = "SUBJECT";
    String DESCRIPTION = "DESCRIPTION";
    String TYPE = "TYPE";
    String STATUS = "STATUS";
    String CREATED = "CREATED";
    String MODIFIED = "MODIFIED";
    String SPACE_OPTION_EMAILNEWMESSAGE = "SPACE_OPTION_EMAILNEWMESSAGE";
    String SPACE_OPTION_ENABLED = "SPACE_OPTION_ENABLED";
    String SPACE_OPTION_SYNC_MANUAL = "SPACE_OPTION_SYNC_MANUAL";
    String SPACE_OPTION_SYNC_SOURCEFOLDER = "SPACE_OPTION_SYNC_SOURCEFOLDER";
    String SPACE_OPTION_WEBPICKUP_SKINNY = "SPACE_OPTION_WEBPICKUP_SKINNY";

    byte SPACE_TYPE_FILEUPLOAD = 1;
    byte SPACE_TYPE_SENT = 2;
    byte SPACE_TYPE_SYNC = 3;

    default String getSubject() {
        throw new UnsupportedOperationException("getSubject");
    }

    default String getSpaceOption(String spaceId, String optionKey) {
        throw new UnsupportedOperationException("getSpaceOption");
    }

    default void deleteMember(String spaceId, String userId, String deviceId) {
        throw new UnsupportedOperationException("deleteMember");
    }
}
