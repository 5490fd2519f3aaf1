/*
 * Checks the peer's report service both locally and remotely: the recent-transfer list and its
 * clearing, the transfer log query with filters and paging, monthly usage, sent counts and the
 * overall sent count. Recent transfers are put straight into the TransfersService singleton, and
 * log rows go straight into the peer core's files service. Each test works under a fresh space id,
 * so rows from other runs do not mix into the filtered totals. Clearing from the remote side is
 * polled, while clearing locally is checked remotely at once.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IReport;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.TransfersService;
import com.eldanex.base.util.TransferBean;
import com.eldanex.base.util.Xfer;
import com.eldanex.core.service.Core;
import com.eldanex.service.ext.reports.IReportService;
import org.junit.Test;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: transfer reports of the peer, through its own report service (LOCAL) and from the other device (REMOTE). */
public class TransferReportsTest {

    /**
     * The first recent transfer of this space id, empty when none is listed.
     */
    private static Optional<TransferBean> recent(IReportService reports, String spaceId) throws Exception {
        return reports.getRecentTransfers().stream().filter(t -> spaceId.equals(t.getXfer().spaceId)).findFirst();
    }

    /**
     * Adds one sent transfer of a file r.txt to the TransfersService singleton and returns its
     * fresh space id; the recipient name embeds that id, so the remote check can tell the full
     * Xfer came through.
     */
    private static String addRecent() {
        String spaceId = "s8-" + UUID.randomUUID();
        TransfersService.getInstance().add(new TransferBean(new Xfer("bob", "server", "Bob", "carol", "phone",
            "Carol " + spaceId, "report", spaceId, "r.txt", new File("r.txt"), 100, 0, IFile.FILE_STATUS_SENT, false, 0)));
        return spaceId;
    }

    /**
     * Adds one transfer log row of 100 bytes for a file whose id doubles as its name; the
     * recipient device is always "phone".
     */
    private static void addLog(Core core, String space, String fileId, long created, byte status, String to, String ip) {
        Map<String, String> log = new HashMap<>(Map.of(ISpace.SPACEID, space, IFile.FILEID, fileId, IFile.FILENAME, fileId,
            IFile.SIZE, "100", IFile.STATUS, Byte.toString(status), IUser.CREATED, Long.toString(created)));
        log.putAll(Map.of(IUser.TOUSERID, to, IUser.TODEVICEID, "phone", IUser.TOIP, ip));
        core.getFilesService().addXferLog(log);
    }

    /**
     * File ids in the order the query returned them, so assertions also check ordering.
     */
    private static List<String> fileIds(List<Map<String, String>> logs) {
        return logs.stream().map(l -> l.get(IFile.FILEID)).collect(Collectors.toList());
    }

    @Test
    public void reportsLocalAndRemote() throws Exception {
        IReportService local = Devices.peer().eldanexService.getReportService();
        IReportService remote = Devices.remote().getReportService();

        String first = addRecent();
        assertTrue(recent(local, first).isPresent());
        // get() throws if the remote list lacks the transfer, failing the test there.
        Xfer seen = recent(remote, first).get().getXfer();
        assertEquals("Carol " + first, seen.toName);
        assertEquals("r.txt", seen.filename);
        remote.clearTransferReport();
        long end = System.currentTimeMillis() + 10_000; // sent without waiting
        // Polls for up to 10 seconds; the assertion after the loop tells a timeout apart from
        // success.
        while (recent(local, first).isPresent() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertFalse(recent(local, first).isPresent());
        String second = addRecent();
        local.clearTransferReport();
        // Clearing through the local service takes effect before it returns, so the remote view is
        // checked without waiting.
        assertFalse(recent(remote, second).isPresent());

        Core core = Devices.peer().core;
        String space = "s8-" + UUID.randomUUID();
        // A fixed past day at local start of day; the offsets of one to three seconds keep all
        // rows on that same day for the monthly usage.
        long day = LocalDate.of(1987, 6, 23).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        addLog(core, space, "f1", day + 1000, IFile.FILE_STATUS_SENT, "carol", "10.0.0.7");
        addLog(core, space, "f2", day + 2000, IFile.FILE_STATUS_SENT, "dave", "10.0.0.8");
        // This row has a status other than sent, so it is left out of the sent queries but still
        // counted in usage.
        addLog(core, space, "f3", day + 3000, (byte) 4, "carol", "10.0.0.7");
        // Filtering on sent at page 0 gives f1 and f2 in creation order; naming file id f2 narrows
        // the remote query to one row.
        assertEquals(List.of("f1", "f2"), fileIds(local.getXferLogs(null, space, null, null, null, IFile.FILE_STATUS_SENT, 0)));
        assertEquals(List.of("f2"), fileIds(remote.getXferLogs(null, space, "f2", null, null, IFile.FILE_STATUS_SENT, 0)));

        for (IReportService reports : List.of(local, remote)) {
            Map<String, String> usage = reports.getMonthlyDataUsage(LocalDate.of(1987, 6, 1)).stream()
                .filter(d -> "1987-06-23".equals(d.get(IFile.CREATED))).findFirst().get();
            // Usage counts every row of the day regardless of status: 3 rows of 100 bytes give
            // size 300 and count 3.
            assertEquals(List.of("300", "3"), List.of(usage.get(IFile.SIZE), usage.get(IFile.COUNT)));

            Map<String, String> sent = reports.getSentCounts(null, space, "carol", "phone", "10.0.0.8");
            // Of the two sent rows, one went to user carol and one to the queried IP, so the user
            // and IP counts are 1 while the total is 2.
            assertEquals("2", sent.get(IReport.COUNT_PROPS.COUNT_TOTAL.name()));
            assertEquals("1", sent.get(IReport.COUNT_PROPS.COUNT_USER.name()));
            assertEquals("2", sent.get(IReport.COUNT_PROPS.COUNT_VISITORID.name()));
            assertEquals("1", sent.get(IReport.COUNT_PROPS.COUNT_IP.name()));
        }

        // The sent count covers all spaces, so the check is relative to the value read before
        // adding f4 rather than an absolute number.
        int sentBefore = Integer.parseInt(local.getTransferCounts().get(IFile.COUNTSENT));
        addLog(core, space, "f4", day + 4000, IFile.FILE_STATUS_SENT, "erin", "10.0.0.9");
        assertEquals(Integer.toString(sentBefore + 1), remote.getTransferCounts().get(IFile.COUNTSENT));
        assertEquals(Integer.toString(sentBefore + 1), local.getTransferCounts().get(IFile.COUNTSENT));
    }

    @Test
    public void pastTheLastPageAndUnknownSpaceGiveNothing() throws Exception {
        String space = "s8-" + UUID.randomUUID();
        addLog(Devices.peer().core, space, "f1", System.currentTimeMillis(), IFile.FILE_STATUS_SENT, "carol", "10.0.0.7");
        for (IReportService reports : List.of(Devices.peer().eldanexService.getReportService(), Devices.remote().getReportService())) {
            assertEquals(List.of("f1"), fileIds(reports.getXferLogs(null, space, null, null, null, IFile.FILE_STATUS_SENT, 0)));
            // Page 1 lies past the single row and is empty; an unknown space gives a total of "0",
            // not a missing key.
            assertTrue(reports.getXferLogs(null, space, null, null, null, IFile.FILE_STATUS_SENT, 1).isEmpty());
            assertEquals("0", reports.getSentCounts(null, "s8-" + UUID.randomUUID(), "carol", "phone", "10.0.0.7")
                .get(IReport.COUNT_PROPS.COUNT_TOTAL.name()));
        }
    }
}
