package com.eldanex.service.ext.space;

import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.util.Space;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Implemented by DirectSpaceService, which the protocol handlers in this package use.
 */
public interface ISpaceService
{
    /**
     * Adds a space
     * 
     * @param parentSpaceId
     * @param spaceId
     * @param owner
     * @param subject
     * @param description
     * @param members
     * @param files
     * @param spaceOptions
     * @param spaceType
     * @param created
     * @param spaceOptionEmailNewMessage
     * @param spaceOptionWebPickupSkinny
     * @return new space id
     * @throws Exception
     */
    public String addSpace(final String parentSpaceId, final String spaceId,
            final String owner, final String subject, final String description,
            final Collection<Map<String, String>> members,
            final List<Map<String, String>> files, final Map<String, String> spaceOptions,
            final byte spaceType, final long created,
            final boolean spaceOptionEmailNewMessage,
        final boolean spaceOptionWebPickupSkinny) throws Exception;
    
    /**
     * @Used when: To fetch spaces by type
     * @param userId
     * @param type
     * @return
     * @throws ProtocolException
     */
    public List<Map<String, String>> getSpaceByType(final String userId,
        final byte type) throws ProtocolException;
    
    public Space getSpace(final String spaceId, final boolean includeFiles)
        throws ProtocolException;
        
    /**
     * DirectSpaceService returns an empty map on failure instead of throwing.
     */
    public Map<String, String> getSpaceOptions(final String spaceId)
        throws ProtocolException;
        
    /**
     * May return null; DirectSpaceService does so when the lookup fails.
     */
    public File getDownloadSpaceFolder(final String ownerId,
        final String subject, final String spaceId);
        
    @Deprecated
    public Map<String, String> getSpaceByID(final String spaceId)
        throws ProtocolException;
        
    public boolean isMember(final String spaceId, final String userId,
        final String deviceId);
        
    /**
     * DirectSpaceService logs failures instead of throwing, so a normal return does not prove the
     * space was removed.
     */
    public void deleteSpace(final String spaceId) throws ProtocolException;
    
	public void updateSpaceOption(String spaceId, String key, String value);
	
	/**
	 * In DirectSpaceService, each member map carries ISONLINE, defaulting to "false", and an empty
	 * list is returned on failure.
	 */
	public List<Map<String, String>> getMembers(String spaceId);

	public boolean isEnabled(String spaceId);
}
