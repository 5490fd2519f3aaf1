/*
 * Reads network details and pings, locally and on bob through the remote service, then sends a
 * NetworkInfoProtocol request directly and expects the same map that the remote service returned.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.IUser;
import com.eldanex.service.ext.network.INetworkService;
import com.eldanex.service.ext.network.NetworkInfoProtocol;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 19: network details and ping, LOCAL and REMOTE (platform details protocol and 3108.1). */
public class NetworkTest {

    @Test
    public void detailsAndPingLocalAndRemote() throws Exception {
        INetworkService local = Devices.local().eldanexService.getNetworkService();
        Map<String, String> mine = local.getNetworkDetails();
        // Local details carry the device's own user and device ids.
        assertEquals("alice", mine.get(IUser.USERID));
        assertEquals("laptop", mine.get(IUser.DEVICEID));
        assertTrue(local.ping());

        INetworkService remote = Devices.remote().getNetworkService();
        // The remote details carry bob's ids, showing bob answered.
        Map<String, String> bobs = remote.getNetworkDetails();
        assertEquals("bob", bobs.get(IUser.USERID));
        assertEquals("server", bobs.get(IUser.DEVICEID));
        assertTrue(remote.ping());

        NetworkInfoProtocol info = new NetworkInfoProtocol("bob", "server", Devices.local().core);
        info.sendRequest();
        // Map equality compares all entries, so the direct request and the service must return the
        // same keys and values.
        assertEquals(bobs, info.getResponseData());
    }
}
