// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.util;

import java.io.File;
import java.util.Date;

/** One file transfer. */
public class Xfer {
    public String from;
    public String fromDeviceID;
    public String fromName;
    public String to;
    public String toDeviceID;
    public String toName;
    public String subject;
    public String spaceId;
    public String filename;
    public File file;
    public long size;
    public long offset;
    public byte status;
    public String contactIP;
    public String selfIP;
    public double speedKiloBytesPerSecondNet;
    public Date finishTime;
    private final boolean encrypted;
    private final int compression;
    private long xfered;

    public Xfer(String from, String fromDeviceID, String fromName, String to, String toDeviceID, String toName,
        String subject, String spaceId, String filename, File file, long size, long offset, byte status,
        boolean encrypted, int compression) {
        this.from = from;
        this.fromDeviceID = fromDeviceID;
        this.fromName = fromName;
        this.to = to;
        this.toDeviceID = toDeviceID;
        this.toName = toName;
        this.subject = subject;
        this.spaceId = spaceId;
        this.filename = filename;
        this.file = file;
        this.size = size;
        this.offset = offset;
        this.status = status;
        this.encrypted = encrypted;
        this.compression = compression;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public int getCompression() {
        return compression;
    }

    public long getXfered() {
        return xfered;
    }

    public void setXfered(long xfered) {
        this.xfered = xfered;
    }
}
