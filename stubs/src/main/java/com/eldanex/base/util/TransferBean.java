// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.util;

/** A transfer as shown in the transfer list. */
public class TransferBean {
    private final Xfer xfer;

    public TransferBean(Xfer xfer) {
        this.xfer = xfer;
    }

    public Xfer getXfer() {
        return xfer;
    }

    /** The file name of the transfer. */
    public String getFile() {
        return xfer.filename;
    }

    public String getOwner() {
        return xfer.from;
    }

    public String getSubject() {
        return xfer.subject;
    }
}
