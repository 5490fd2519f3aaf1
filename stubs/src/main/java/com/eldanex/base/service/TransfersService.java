// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

import com.eldanex.base.util.TransferBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/** The newest transfers of the process, up to a capacity. */
public class TransfersService {
    private static TransfersService instance;
    private final LinkedList<TransferBean> transfers = new LinkedList<>();
    private int capacity = 500;
    private boolean running;

    public static synchronized TransfersService getInstance() {
        if (instance == null) {
            instance = new TransfersService();
        }
        return instance;
    }

    public synchronized void init(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void start() {
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }

    public synchronized void clear() {
        transfers.clear();
    }

    /** Records a transfer while started (the transfer engine calls this; tests may too). */
    public synchronized void add(TransferBean transfer) {
        if (!running) {
            LogService.log("transfer not recorded, transfers service is stopped", java.util.logging.Level.FINE);
            return;
        }
        transfers.addLast(transfer);
        while (transfers.size() > capacity) {
            transfers.removeFirst();
        }
    }

    /** Newest first. */
    public synchronized Collection<TransferBean> getReverse() {
        ArrayList<TransferBean> list = new ArrayList<>(transfers);
        java.util.Collections.reverse(list);
        return list;
    }
}
