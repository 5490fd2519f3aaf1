/*
 * Converts collections of string property maps (spaces, members, devices, options, files) and
 * transfer records to XML text and back, using the start, end and element helpers inherited from
 * XMLUtil. Writers emit one plural root element, with one item element per map and one child per
 * map key, in the map's own key iteration order. Readers take parsed Node objects and collect each
 * node's properties map, skipping any node whose conversion throws instead of failing the batch.
 * Transfers use a fixed set of field names, and xmlToTransfers reads back the same names
 * transfersToXml writes. All methods are static and share no state.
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
import java.util.logging.Level;

/**
 * Static helpers only; the unqualified xmlStartTag, xmlTag and xmlEndTag calls resolve to the
 * XMLUtil superclass.
 */
public final class XmlConverter extends XMLUtil {

   

    /**
     * Unlike membersToXml and devicesToXml there is no null guard here, so a null collection
     * throws NullPointerException from the for-each, while an empty one yields just the spaces
     * start and end tags.
     */
    public static String spacesToXml(Collection<Map<String,String>> spaceProperties){
        StringBuilder x = new StringBuilder();
        x.append(xmlStartTag("spaces"));
        for(Map<String,String> mySpaceProperties : spaceProperties){
            x.append(xmlStartTag("space"));
            // Child order follows the map's keySet order, so a HashMap gives no stable order while
            // a LinkedHashMap keeps insertion order.
            for(String name : mySpaceProperties.keySet()){
                x.append(xmlTag(name, mySpaceProperties.get(name)));
            }
            x.append(xmlEndTag("space"));
        }
        x.append(xmlEndTag("spaces"));
        return x.toString();
    }

    /**
     * Each node's getProperties result is added as returned; a node that throws is silently left
     * out, so the result can be shorter than the input.
     */
    public static List<Map<String,String>> spaceNodesToProperties(Collection<Node> spaceNodes){
        List<Map<String,String>> spaceProperties = new ArrayList();
        for(Node spaceNode : spaceNodes){
            try{
                spaceProperties.add(spaceNode.getProperties());
            }
            catch(Exception e){

            }
        }
        return spaceProperties;
    }

    /**
     * A null or empty collection gives only the members start and end tags, with no member
     * elements.
     */
    public static String membersToXml(Collection<Map<String,String>> memberProperties){
        StringBuilder x = new StringBuilder();
        x.append(xmlStartTag("members"));

        if(memberProperties!=null && !memberProperties.isEmpty()){

            for(Map<String,String> myMemberProperties : memberProperties){

                // An exception while writing one member is swallowed and the loop goes on to the
                // next member.
                try{
                    x.append(xmlStartTag("member"));
                    for(String name : myMemberProperties.keySet()){
                        x.append(xmlTag(name, myMemberProperties.get(name)));
                    }
                    x.append(xmlEndTag("member"));
                }
                catch(Exception e){

                }
            }
        }
        x.append(xmlEndTag("members"));
        return x.toString();
    }

    /**
     * Same per-node skipping as spaceNodesToProperties, applied to member nodes.
     */
    public static List<Map<String,String>> memberNodesToProperties(Collection<Node> memberNodes){
        List<Map<String,String>> memberProperties = new ArrayList();
        for(Node memberNode : memberNodes){
            try{
                memberProperties.add(memberNode.getProperties());
            }
            catch(Exception e){

            }
        }
        return memberProperties;
    }

    /**
     * Same shape as membersToXml, writing device elements under a devices root.
     */
    public static String devicesToXml(Collection<Map<String,String>> deviceProperties){
        StringBuilder x = new StringBuilder();
        x.append(xmlStartTag("devices"));

        if(deviceProperties!=null && !deviceProperties.isEmpty()){

            for(Map<String,String> myDeviceProperties : deviceProperties){

                try{
                    x.append(xmlStartTag("device"));
                    for(String name : myDeviceProperties.keySet()){
                        x.append(xmlTag(name, myDeviceProperties.get(name)));
                    }
                    x.append(xmlEndTag("device"));
                }
                catch(Exception e){

                }
            }
        }
        x.append(xmlEndTag("devices"));
        return x.toString();
    }

    /**
     * Failing device nodes are dropped silently, so callers cannot tell how many were skipped.
     */
    public static List<Map<String,String>> deviceNodesToProperties(Collection<Node> deviceNodes){
        List<Map<String,String>> deviceProperties = new ArrayList();
        for(Node deviceNode : deviceNodes){
            try{
                deviceProperties.add(deviceNode.getProperties());
            }
            catch(Exception e){

            }
        }
        return deviceProperties;
    }

    /**
     * Options are a single map, so each entry becomes a direct child of options with no per-item
     * wrapper element.
     */
    public static String optionsToXml(Map<String,String> myOptions){
        StringBuilder x = new StringBuilder();
        x.append(xmlStartTag("options"));

        if(myOptions!=null && !myOptions.isEmpty()){

            for(String name : myOptions.keySet()){
                x.append(xmlTag(name, myOptions.get(name)));
            }
        }
        x.append(xmlEndTag("options"));
        return x.toString();
    }
    
    /**
     * The entries go into a fresh HashMap, so later changes to the returned map never reach the
     * map getProperties returned. A null node throws, since nothing is caught here.
     */
    public static Map<String,String> copyNodeProperties(Node node){
        Map<String,String> properties = new HashMap();
        properties.putAll(node.getProperties());
        return properties;
    } 

    


    /**
     * Produces the same output as fileEntriesToXml: a null or empty collection gives only the
     * files tags.
     */
    public static String filesToXml(Collection<Map<String,String>> fileProperties){
        StringBuilder x = new StringBuilder();
        x.append(xmlStartTag("files"));
        if(fileProperties!=null && !fileProperties.isEmpty()){
            for(Map<String,String> myFileProperties : fileProperties){
                x.append(xmlStartTag("file"));
                for(String name : myFileProperties.keySet()){
                    x.append(xmlTag(name, myFileProperties.get(name)));
                }
                x.append(xmlEndTag("file"));
            }
        }
        x.append(xmlEndTag("files"));
        return x.toString();
    }
    /**
     * Same per-node skipping as the other readers; fileNodeListToProperties behaves identically.
     */
    public static List<Map<String,String>> fileNodesToProperties(Collection<Node> fileNodes){
        List<Map<String,String>> fileProperties = new ArrayList();
        for(Node fileNode : fileNodes){
            try{
                fileProperties.add(fileNode.getProperties());
            }
            catch(Exception e){

            }
        }
        return fileProperties;
    }

    /**
     * Writes one XFER element per bean with a fixed list of fields; xmlToTransfers depends on
     * these exact tag names, so renaming one here breaks the read side. A null collection throws.
     */
    public static String transfersToXml(Collection<TransferBean> beans){
        StringBuilder x = new StringBuilder();
        x.append(XmlConverter.xmlStartTag("XFERS"));
        for(TransferBean bean : beans){
            x.append(XmlConverter.xmlStartTag("XFER"));
            x.append(XmlConverter.xmlTag(IFile.FILENAME, bean.getFile()));
            x.append(XmlConverter.xmlTag(IFile.FILE, bean.getXfer().file.getAbsolutePath()));
            x.append(XmlConverter.xmlTag(IFile.SIZE, Long.toString(bean.getXfer().size)));
            // Status is written as a signed byte in decimal, and xmlToTransfers parses it back
            // with Byte.parseByte.
            x.append(XmlConverter.xmlTag(ISpace.STATUS, Byte.toString(bean.getXfer().status)));
            x.append(XmlConverter.xmlTag(ISpace.OWNER, bean.getOwner()));
            x.append(XmlConverter.xmlTag(ISpace.SUBJECT, bean.getSubject()));
            x.append(XmlConverter.xmlTag(ISpace.SPACEID, bean.getXfer().spaceId));
            x.append(XmlConverter.xmlTag(INetwork.ENCRYPTED, Boolean.toString(bean.getXfer().isEncrypted())));
            x.append(XmlConverter.xmlTag(INetwork.COMPRESSION, Integer.toString(bean.getXfer().getCompression())));
            x.append(XmlConverter.xmlTag("offset", Long.toString(bean.getXfer().offset)));
            x.append(XmlConverter.xmlTag(IUser.FROM, bean.getXfer().from));
            x.append(XmlConverter.xmlTag(IUser.FROMDEVICEID, bean.getXfer().fromDeviceID));
            x.append(XmlConverter.xmlTag(IUser.TO, bean.getXfer().to));
            x.append(XmlConverter.xmlTag(IUser.TODEVICEID, bean.getXfer().toDeviceID));
            x.append(XmlConverter.xmlTag("FROMNAME", bean.getXfer().fromName));
            x.append(XmlConverter.xmlTag("TONAME", bean.getXfer().toName));
            x.append(XmlConverter.xmlTag("CONTACTIP", bean.getXfer().contactIP));
            x.append(XmlConverter.xmlTag("SELFIP", bean.getXfer().selfIP));
            x.append(XmlConverter.xmlTag("speedCurrent", Double.toString(bean.getXfer().speedKiloBytesPerSecondNet)));
            // When finishTime is null, getTime throws, the exception is caught, and the finishTime
            // element is simply omitted for that transfer.
            try{
                 x.append(XmlConverter.xmlTag("finishTime", Long.toString(bean.getXfer().finishTime.getTime())));
            }catch(Exception e){

            }
            x.append(XmlConverter.xmlTag("xfered", Long.toString(bean.getXfer().getXfered())));
            x.append(XmlConverter.xmlEndTag("XFER"));
        }
        x.append(XmlConverter.xmlEndTag("XFERS"));

        return x.toString();
    }

    /**
     * Rebuilds a TransferBean for each XFER node, returned in input order. Node-level failures are
     * logged at SEVERE and that node is dropped.
     */
    public static Collection<TransferBean> xmlToTransfers(Collection<Node> nodes){
        LinkedList<TransferBean> xfers = new LinkedList();
        for(Node node : nodes){
            try{
                Map<String,String> properties = node.getProperties();
                // FILE, SIZE, offset, STATUS, COMPRESSION and xfered are required: a missing FILE
                // makes new File(null) throw, and a missing number makes its parse throw, so the
                // whole node is skipped. A missing ENCRYPTED only parses to false.
                final Xfer xfer = new Xfer(properties.get(IUser.FROM),
                        properties.get(IUser.FROMDEVICEID), properties.get("FROMNAME"), properties.get(IUser.TO),
                        properties.get(IUser.TODEVICEID), properties.get("TONAME"),
                        properties.get(ISpace.SUBJECT), properties.get(ISpace.SPACEID), properties.get(IFile.FILENAME),
                        new File(properties.get(IFile.FILE)), Long.parseLong(properties.get(IFile.SIZE)),
                        Long.parseLong(properties.get("offset")), Byte.parseByte(properties.get(ISpace.STATUS)),
                        Boolean.parseBoolean(properties.get(INetwork.ENCRYPTED)), Integer.parseInt(properties.get(INetwork.COMPRESSION)));
                xfer.setXfered(Long.parseLong(properties.get("xfered")));
                try{
                    // Optional. For a transfer written while finishTime was null, the tag is
                    // absent, Long.parseLong(null) throws NumberFormatException, and finishTime
                    // keeps whatever the Xfer constructor gave it.
                    xfer.finishTime = new Date(Long.parseLong(properties.get("finishTime")));
                }catch(Exception e){

                }
                try{
                    // Optional. A missing speedCurrent makes Double.parseDouble throw, which is
                    // swallowed, so the constructor's speed value stays.
                    xfer.speedKiloBytesPerSecondNet = Double.parseDouble(properties.get("speedCurrent"));
                }catch(Exception e){

                }
                try{
                    // A missing key only assigns null here; the surrounding catch does not change
                    // the outcome for absent values.
                    xfer.contactIP = properties.get("CONTACTIP");
                    xfer.selfIP = properties.get("SELFIP");
                }catch(Exception e){

                }
                // The bean is created and added only after every required field parsed, so a
                // partially built Xfer never reaches the result.
                final TransferBean bean = new TransferBean(xfer);
                xfers.add(bean);
            }
            catch(Exception e){
                LogService.log("failed to convers XML to xfer:"+e.getMessage(), Level.SEVERE);
                    e.printStackTrace();
            }
        }
        return xfers;
    }


    /**
     * Same output as filesToXml, including the null and empty handling.
     */
    public static String fileEntriesToXml(Collection<Map<String,String>> fileProperties){
        StringBuilder x = new StringBuilder();
        x.append(xmlStartTag("files"));
        if(fileProperties!=null && !fileProperties.isEmpty()){
            for(Map<String,String> myFileProperties : fileProperties){
                x.append(xmlStartTag("file"));
                for(String name : myFileProperties.keySet()){
                    x.append(xmlTag(name, myFileProperties.get(name)));
                }
                x.append(xmlEndTag("file"));
            }
        }
        x.append(xmlEndTag("files"));
        return x.toString();
    }

    /**
     * Same behaviour as fileNodesToProperties, collecting file node property maps and skipping
     * nodes that throw.
     */
    public static List<Map<String,String>> fileNodeListToProperties(Collection<Node> fileNodes){
        List<Map<String,String>> fileProperties = new ArrayList();
        for(Node fileNode : fileNodes){
            try{
                fileProperties.add(fileNode.getProperties());
            }
            catch(Exception e){

            }
        }
        return fileProperties;
    }

    /**
     * No null check: a null list throws, while an empty one yields only the files tags.
     */
    public static String fileListToXml(List<Map<String,String>> fileProperties){
        StringBuilder x = new StringBuilder();
        x.append(xmlStartTag("files"));
        for(Map<String,String> myFileProperties : fileProperties){
            x.append(xmlStartTag("file"));
            for(String name : myFileProperties.keySet()){
                x.append(xmlTag(name, myFileProperties.get(name)));
            }
            x.append(xmlEndTag("file"));
        }
        x.append(xmlEndTag("files"));
        return x.toString();
    }

    /**
     * Selects file elements by the path /content/files/file, so the parsed document must nest them
     * under content and then files. Each failing node is printed and skipped, and the result is a
     * LinkedList in document order.
     */
    public static List<Map<String,String>> parseFileProperties(XMLObject files){
        List<Map<String,String>> fileProperties = new LinkedList<Map<String,String>>();
        List<Node> fileNodes = files.getNodes("/content/files/file");
        for(Node fileNode : fileNodes){
            try{
                fileProperties.add(fileNode.getProperties());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return fileProperties;
    }
    
}
