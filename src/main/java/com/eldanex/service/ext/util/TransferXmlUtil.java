/*
 * Converts between in-memory maps or TransferBean objects and XML strings, building text with the
 * inherited XMLUtil tag helpers and reading back from parsed Node collections. Each ...ToXml
 * method wraps every map in an element and writes one child tag per key, in the map's own
 * iteration order, so a HashMap gives no fixed child order. The ...NodesToMaps methods take each
 * node's property map, logging and skipping any node that throws. transfersToXml and
 * xmlToTransfers form a pair: the tag names written by one are the keys the other reads.
 */
package com.eldanex.service.ext.util;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.TransferBean;
import com.eldanex.base.util.Xfer;
import com.eldanex.base.xml.Node;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.base.xml.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public final class TransferXmlUtil extends XMLUtil
{
	/**
	 * An empty collection yields only the start and end tags. A null collection throws
	 * NullPointerException at the loop.
	 */
	public static String spacesToXml(Collection<Map<String, String>> spaces)
	{
		StringBuilder xml = new StringBuilder();

		xml.append(XMLUtil.xmlStartTag("spaces"));

		for(Map<String, String> space : spaces)
		{
			xml.append(XMLUtil.xmlStartTag("space"));

			Set<String> keys = space.keySet();

			for (String key : keys)
			{
				xml.append(XMLUtil.xmlTag(key, space.get(key)));
			}

			xml.append(XMLUtil.xmlEndTag("space"));
		}

		xml.append(XMLUtil.xmlEndTag("spaces"));

		return xml.toString();
	}

	public static List<Map<String, String>> spaceNodesToMaps(Collection<Node> spaceNodes)
	{
		List<Map<String, String>> spaces = new ArrayList<Map<String, String>>();

		for(Node spaceNode : spaceNodes)
		{
			try
			{
				// Adds the map that getProperties returns as is, unlike nodeToMap, which copies it
				// into a new HashMap.
				spaces.add(spaceNode.getProperties());
			}
			catch (Exception e)
			{
				LogService.log("expn. while adding space to map during processResponse(), msg:" + e.getMessage(), Level.SEVERE);
				
				e.printStackTrace();
			}
		}

		return spaces;
	}
	
	public static String membersToXml(Collection<Map<String, String>> members)
	{
		StringBuilder xml = new StringBuilder();

		xml.append(XMLUtil.xmlStartTag("members"));

		// Null or empty members produce only the wrapping members tags.
		if(members != null && !members.isEmpty())
		{
			for (Map<String, String> spaceUser: members)
			{
				// Each member has its own try, so an exception is logged and the loop moves on to
				// the next member.
				try
				{
					xml.append(XMLUtil.xmlStartTag("member"));
	
					Set<String> keys = spaceUser.keySet();
	
					for (String key : keys)
					{
						xml.append(XMLUtil.xmlTag(key, spaceUser.get(key)));
					}
	
					xml.append(XMLUtil.xmlEndTag("member"));
				}
				catch(Exception e)
				{
					LogService.log("expn. msg:" + e.getMessage(),Level.SEVERE);
				
					e.printStackTrace();
				}
			}
		}

		xml.append(XMLUtil.xmlEndTag("members"));

		return xml.toString();
	}

	public static List<Map<String, String>> memberNodesToMaps(Collection<Node> memberNodes)
	{
		List<Map<String, String>> members = new ArrayList<Map<String, String>>();

		for(Node memberNode : memberNodes)
		{
			try
			{
				members.add(memberNode.getProperties());
			}
			catch (Exception e)
			{
				LogService.log("expn. while adding space to map during processResponse(), msg:" + e.getMessage(), Level.SEVERE);
				
				e.printStackTrace();
			}
		}

		return members;
	}

	public static String devicesToXml(Collection<Map<String, String>> devices)
	{
		StringBuilder xml = new StringBuilder();

		xml.append(XMLUtil.xmlStartTag("devices"));

		// Same null and empty handling as membersToXml.
		if(devices != null && !devices.isEmpty())
		{
			for (Map<String, String> device: devices)
			{
				try
				{
					xml.append(XMLUtil.xmlStartTag("device"));
	
					Set<String> keys = device.keySet();
	
					for (String key : keys)
					{
						xml.append(XMLUtil.xmlTag(key, device.get(key)));
					}
	
					xml.append(XMLUtil.xmlEndTag("device"));
				}
				catch(Exception e)
				{
					LogService.log("expn. msg:" + e.getMessage(),Level.SEVERE);
				
					e.printStackTrace();
				}
			}
		}

		xml.append(XMLUtil.xmlEndTag("devices"));

		return xml.toString();
	}

	public static List<Map<String, String>> deviceNodesToMaps(Collection<Node> deviceNodes)
	{
		List<Map<String, String>> devices = new ArrayList<Map<String, String>>();

		for(Node deviceNode : deviceNodes)
		{
			try
			{
				devices.add(deviceNode.getProperties());
			}
			catch (Exception e)
			{
				LogService.log("expn. while adding space to map during processResponse(), msg:" + e.getMessage(), Level.SEVERE);
				
				e.printStackTrace();
			}
		}

		return devices;
	}
	
	public static String optionsToXml(Map<String, String> options)
	{
		StringBuilder xml = new StringBuilder();

		xml.append(XMLUtil.xmlStartTag("options"));

		// Options are written flat, one tag per key, with no wrapper element per entry, unlike the
		// list methods.
		if(options != null && !options.isEmpty())
		{
			Set<String> keys = options.keySet();
			
			for (String key : keys)
			{
				xml.append(XMLUtil.xmlTag(key, options.get(key)));
			}
		}
		
		xml.append(XMLUtil.xmlEndTag("options"));

		return xml.toString();
	}
	
	/**
	 * Copies into a new HashMap, so changing the result leaves the node's own map untouched. A
	 * null node throws.
	 */
	public static Map<String, String> nodeToMap(Node node)
	{
		Map<String, String> properties = new HashMap<String, String>();
		
		properties.putAll(node.getProperties());
		
		return properties;
	}
	
	/**
	 * Same output as fileCollectionToXml, and both tolerate null or empty input.
	 */
	public static String fileMapsToXml(Collection<Map<String, String>> files)
	{
		StringBuilder xml = new StringBuilder();

		xml.append(xmlStartTag("files"));

		if(files != null && !files.isEmpty())
		{
			for (Map<String, String> mapFile : files)
			{
				xml.append(xmlStartTag("file"));
	
				Set<String> keys = mapFile.keySet();
	
				for (String key : keys)
				{
					xml.append(xmlTag(key, mapFile.get(key)));
				}
	
				xml.append(xmlEndTag("file"));
			}
		}

		xml.append(xmlEndTag("files"));

		return xml.toString();
	}

	public static List<Map<String, String>> optionNodesToMaps(Collection<Node> optionNodes)
	{
		List<Map<String, String>> options = new ArrayList<Map<String, String>>();

		for(Node optionNode : optionNodes)
		{
			try
			{
				options.add(optionNode.getProperties());
			}
			catch (Exception e)
			{
				LogService.log("expn. while adding space to map during processResponse(), msg:" + e.getMessage(), Level.SEVERE);
				
				e.printStackTrace();
			}
		}

		return options;
	}
	
	public static String transfersToXml(Collection<TransferBean> transferBeans)
	{
		StringBuilder xml = new StringBuilder();

		// Field order inside each XFER element is fixed, and every tag name here must match the
		// key read in xmlToTransfers.
		xml.append(xmlStartTag("XFERS"));
		
		String tag = "XFER";

		for(TransferBean transferBean: transferBeans)
		{
			xml.append(xmlStartTag(tag));
			xml.append(xmlTag(IFile.FILENAME, transferBean.getFile()));
			// The Xfer's file must be non-null, because getAbsolutePath is called on it.
			xml.append(xmlTag(IFile.FILE, transferBean.getXfer().file.getAbsolutePath()));
			
			xml.append(xmlTag(IFile.SIZE, Long.toString(transferBean.getXfer().size)));
			// Status is written as a signed byte in decimal, so it parses back with
			// Byte.parseByte.
			xml.append(xmlTag(ISpace.STATUS, Byte.toString(transferBean.getXfer().status)));
			xml.append(xmlTag(ISpace.OWNER, transferBean.getOwner()));
			xml.append(xmlTag(ISpace.SUBJECT, transferBean.getSubject()));
			xml.append(xmlTag(ISpace.SPACEID, transferBean.getXfer().spaceId));
			xml.append(xmlTag(INetwork.ENCRYPTED, Boolean.toString(transferBean.getXfer().isEncrypted())));
			xml.append(xmlTag(INetwork.COMPRESSION, Integer.toString(transferBean.getXfer().getCompression())));
			// offset and xfered are separate counters, both written as decimal longs and both
			// required when reading back.
			xml.append(xmlTag("offset", Long.toString(transferBean.getXfer().offset)));
			xml.append(xmlTag(IUser.FROM, transferBean.getXfer().from));
			xml.append(xmlTag(IUser.FROMDEVICEID, transferBean.getXfer().fromDeviceID));
			xml.append(xmlTag(IUser.TO, transferBean.getXfer().to));
			xml.append(xmlTag(IUser.TODEVICEID, transferBean.getXfer().toDeviceID));
			xml.append(xmlTag("FROMNAME", transferBean.getXfer().fromName));
			xml.append(xmlTag("TONAME", transferBean.getXfer().toName));
			xml.append(xmlTag("CONTACTIP", transferBean.getXfer().contactIP));
			xml.append(xmlTag("SELFIP", transferBean.getXfer().selfIP));
			// Speed is written as a double string, and xmlToTransfers reads it with
			// Double.parseDouble.
			xml.append(xmlTag("speedCurrent",Double.toString(transferBean.getXfer().speedKiloBytesPerSecondNet)));
			
			// finishTime is optional. When it is null, the NullPointerException is swallowed and
			// the tag is left out, which xmlToTransfers tolerates.
			try
			{
				xml.append(xmlTag("finishTime",Long.toString(transferBean.getXfer().finishTime.getTime())));
			}
			catch(Exception e2)
			{
				
			}
			
			xml.append(xmlTag("xfered", Long.toString(transferBean.getXfer().getXfered())));
			
			xml.append(xmlEndTag(tag));
		}

		xml.append(xmlEndTag("XFERS"));

		return xml.toString();
	}
	
	/**
	 * Rebuilds one TransferBean per XFER node. OWNER is written by transfersToXml but not read
	 * here, because the bean is built only from the Xfer.
	 */
	public static Collection<TransferBean> xmlToTransfers(Collection<Node> xferNodes)
	{
		List<TransferBean> transfers = new LinkedList<TransferBean>();
		
		for(Node node : xferNodes)
		{
			try
			{
				Map<String, String> properties = node.getProperties();
				
				// SIZE, offset, STATUS and COMPRESSION must be numeric and FILE must be present;
				// otherwise the parse or the File constructor throws and the whole node is
				// skipped. For example, a STATUS of 300 is outside the byte range, so
				// Byte.parseByte fails. ENCRYPTED parses leniently: any value other than true,
				// ignoring case, gives false.
				Xfer xfer = new Xfer(properties.get(IUser.FROM), properties.get(IUser.FROMDEVICEID), properties.get("FROMNAME"), 
						properties.get(IUser.TO), properties.get(IUser.TODEVICEID), properties.get("TONAME"), 
						properties.get(ISpace.SUBJECT), properties.get(ISpace.SPACEID),
						properties.get(IFile.FILENAME), new File(properties.get(IFile.FILE)),
						Long.parseLong(properties.get(IFile.SIZE)), Long.parseLong(properties.get("offset")), 
						Byte.parseByte(properties.get(ISpace.STATUS)), Boolean.parseBoolean(properties.get(INetwork.ENCRYPTED)), 
						Integer.parseInt(properties.get(INetwork.COMPRESSION)));
				
				// xfered is also required, so a missing value throws and drops the node.
				xfer.setXfered(Long.parseLong(properties.get("xfered")));
				
				// finishTime and speedCurrent are optional. On a missing or bad value, the field
				// keeps whatever the Xfer constructor set.
				try
				{
					xfer.finishTime = new Date(Long.parseLong(properties.get("finishTime")));
				}
				catch(Exception e)
				{
					
				}
				
				try
				{
					xfer.speedKiloBytesPerSecondNet = Double.parseDouble(properties.get("speedCurrent"));
				}
				catch(Exception e1)
				{
					
				}
				
				try
				{
					xfer.contactIP = properties.get("CONTACTIP");
					
					xfer.selfIP = properties.get("SELFIP");
				}
				catch(Exception e1)
				{
					
				}
				
				TransferBean transferBean = new TransferBean(xfer); 
				
				transfers.add(transferBean);
			}
			catch(Exception e)
			{
				LogService.log("failed to convers XML to xfer:" + e.getMessage(), Level.SEVERE);
				
				e.printStackTrace();
			}
		}
		
		return transfers;
	}
	
	
	/**
	 * Produces the files/file structure that filesFromXml looks for under a content root.
	 */
	public static String fileCollectionToXml(Collection<Map<String, String>> myFiles)
	{
		StringBuilder xml = new StringBuilder();

		xml.append(xmlStartTag("files"));

		if(myFiles != null && !myFiles.isEmpty())
		{
			for (Map<String, String> mapFile : myFiles)
			{
				xml.append(xmlStartTag("file"));
	
				Set<String> keys = mapFile.keySet();
	
				for (String key : keys)
				{
					xml.append(xmlTag(key, mapFile.get(key)));
				}
	
				xml.append(xmlEndTag("file"));
			}
		}

		xml.append(xmlEndTag("files"));

		return xml.toString();
	}

	public static List<Map<String, String>> fileNodesToMaps(Collection<Node> fileNodes)
	{
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();

		for(Node fileNode : fileNodes)
		{
			try
			{
				files.add(fileNode.getProperties());
			}
			catch (Exception e)
			{
				LogService.log("expn. while adding space to map during processResponse(), msg:" + e.getMessage(), Level.SEVERE);
				
				e.printStackTrace();
			}
		}

		return files;
	}
	
	/**
	 * Unlike fileCollectionToXml, a null list throws instead of yielding an empty files element.
	 */
	public static String filesToXml(List<Map<String, String>> files)
	{
		StringBuilder xml = new StringBuilder();

		xml.append(XMLUtil.xmlStartTag("files"));

		for(Map<String, String> file : files)
		{
			xml.append(XMLUtil.xmlStartTag("file"));

			Set<String> keys = file.keySet();

			for (String key : keys)
			{
				xml.append(XMLUtil.xmlTag(key, file.get(key)));
			}

			xml.append(XMLUtil.xmlEndTag("file"));
		}

		xml.append(XMLUtil.xmlEndTag("files"));

		return xml.toString();
	}
	
	public static List<Map<String, String>> filesFromXml(XMLObject xmlObject)
	{
		List<Map<String, String>> files = new LinkedList<Map<String, String>>();
		
		// The path expects a content root around files/file, and only nodes at this path are read.
		List<Node> fileNodes = xmlObject.getNodes("/content/files/file");
		
		for(Node node : fileNodes)
		{
			try
			{
				files.add(node.getProperties());
			}
			catch (Exception e)
			{
				// Failures are only printed, not logged, and the node is skipped.
				e.printStackTrace();
			}
		}
		
		return files;
	}
}
