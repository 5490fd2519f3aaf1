/*
 * Checks the compression-savings service on alice directly and on bob through protocols, then
 * checks paging and the error reply to a non-numeric month. check seeds four records, of which
 * only two match the queried month, user and device. It then compares listed sizes, totals,
 * percentage, cost per MB and the money figures with values worked out from those two records. The
 * cost is set before the money checks and polled for, because the remote setter returns before bob
 * applies it. Ids come from System.nanoTime so records from other tests or runs on the shared
 * booted devices stay out of the queries.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.IFile;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.CompressionSavings;
import com.eldanex.service.ext.compression.AmountSavedProtocol;
import com.eldanex.service.ext.compression.ByMonthProtocol;
import com.eldanex.service.ext.compression.ICompressionService;
import org.junit.Test;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 11: compression savings of a month, LOCAL (alice) and REMOTE (bob's records through the protocols). */
public class CompressionSavingsTest {
    /**
     * Bytes in a megabyte as a double, so size / MB yields fractional megabytes for the money
     * figures.
     */
    private static final double MB = 1024.0 * 1024.0;
    private static final int MONTH = 3;
    private static final int YEAR = 2021;

    /**
     * Builds a timestamp inside the given 1-based month of YEAR, in the default time zone.
     */
    private static long at(int month) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1; noon on the 15th sits well inside the
        // month.
        cal.set(YEAR, month - 1, 15, 12, 0, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void savingsOfAMonthLocalAndRemote() throws Exception {
        // Each service is paired with the core whose records it reads: the local service with
        // alice's core, the remote service with bob's core.
        check(Devices.local().eldanexService.getCompressionService(), Devices.local().core.getCompressionSavingsService(), 0.37);
        check(Devices.remote().getCompressionService(), Devices.peer().core.getCompressionSavingsService(), 0.58);
    }

    private static void check(ICompressionService svc, CompressionSavings records, double cost) throws Exception {
        // Fresh user and device ids keep this call's records apart from anything already stored on
        // the shared devices.
        String user = "cmp" + System.nanoTime();
        String device = "dev" + System.nanoTime();
        // Only this record and the next match month, user and device: size 3,000,000 + 2,000,000 =
        // 5,000,000, compressed 1,000,000 + 1,500,000 = 2,500,000.
        records.addRecord(user, device, at(MONTH), 3_000_000, 1_000_000);
        records.addRecord(user, device, at(MONTH), 2_000_000, 1_500_000);
        records.addRecord(user, device, at(MONTH + 1), 9_000_000, 1_000);          // other month
        records.addRecord(user + "x", device, at(MONTH), 4_000_000, 4_000_000);    // other user
        double size = 5_000_000;
        double compressed = 2_500_000;

        Set<String> sizes = new HashSet<>();
        // Page 0 of the month's rows; each row carries its size as a string under IFile.SIZE.
        for (Map<String, String> row : svc.getByMonth(MONTH, YEAR, user, device, 0)) {
            sizes.add(row.get(IFile.SIZE));
        }
        // Compared as a set, so row order does not matter.
        assertEquals(Set.of("3000000", "2000000"), sizes);
        assertEquals(size, svc.getTotalSize(MONTH, YEAR, user, device), 0);
        // With a null user the other user's 4,000,000 is added, giving 9,000,000; the next month's
        // record still stays out.
        assertEquals(size + 4_000_000, svc.getTotalSize(MONTH, YEAR, null, device), 0);   // no user: every user
        assertEquals(compressed, svc.getTotalCompressedSize(MONTH, YEAR, user, device), 0);
        // (5,000,000 - 2,500,000) * 100 / 5,000,000 = 50 percent.
        assertEquals((size - compressed) * 100 / size, svc.getCompressionPercentage(MONTH, YEAR, user, device), 1e-9);

        svc.setCostPerMB(cost);   // REMOTE sends it without waiting
        // Polls for up to ten seconds until the cost reads back.
        long end = System.currentTimeMillis() + 10_000;
        while (svc.getCostPerMB() != cost && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(cost, svc.getCostPerMB(), 0);
        // Saved bytes are 2,500,000, which is about 2.384 MB, so the amount saved is about 2.384 *
        // cost.
        long saved = (long) (size - compressed);
        assertEquals(saved, svc.getDataSaved(MONTH, YEAR, user, device));
        assertEquals(saved / MB * cost, svc.getAmountSaved(MONTH, YEAR, user, device), 1e-9);
        // The amount spent prices the compressed bytes: 2,500,000 / 1,048,576 * cost.
        assertEquals(compressed / MB * cost, svc.getTotalAmountSpent(MONTH, YEAR, user, device), 1e-9);
    }

    @Test
    public void pagePastTheRecordsIsEmpty() throws Exception {
        String user = "cmp" + System.nanoTime();
        // One record on each device under the same new user, so a listing shows which device
        // answered.
        Devices.local().core.getCompressionSavingsService().addRecord(user, "d", at(MONTH), 10, 5);
        Devices.peer().core.getCompressionSavingsService().addRecord(user, "d", at(MONTH), 10, 5);
        // The remote listing sees only bob's record, so exactly one row.
        assertEquals(1, Devices.remote().getCompressionService().getByMonth(MONTH, YEAR, user, "d", 0).size());
        // Page 1 starts past the single record, so the list is empty rather than an error.
        assertTrue(Devices.local().eldanexService.getCompressionService().getByMonth(MONTH, YEAR, user, "d", 1).isEmpty());
        assertTrue(Devices.remote().getCompressionService().getByMonth(MONTH, YEAR, user, "d", 1).isEmpty());
    }

    @Test
    public void monthThatIsNotANumberIsAnsweredWithAnError() throws Exception {
        // Both protocols are built on alice's core and addressed to bob#server, so bob's handlers
        // parse the fields.
        AmountSavedProtocol amount = new AmountSavedProtocol("bob", "server", Devices.local().core);
        ByMonthProtocol page = new ByMonthProtocol("bob", "server", Devices.local().core);
        // The by-month request also needs a page; the amount request is sent without one.
        page.setRequestData("PAGE", "0");
        for (AProtocol request : List.of(amount, page)) {
            // "For input string" is the message of the NumberFormatException from parsing "March"
            // as an integer, and the reply carries it with status 500.
            request.setRequestData("MONTH", "March");
            request.setRequestData("YEAR", Integer.toString(YEAR));
            try {
                request.sendRequest();
                fail("MONTH March is not a number");
            } catch (ProtocolException expected) {
                // The exception message is passed to assertTrue so a failure shows what came back.
                assertTrue(expected.getMessage(), expected.getMessage().contains("status 500: For input string: \"March\""));
            }
        }
    }
}
