package com.eldanex.service.ext;

import com.eldanex.service.ext.service.EldanexService;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void bootedDeviceIsReachableAndUnknownIsNot() throws Exception {
        assertTrue(Devices.remote().isRemoteConnected());
        assertFalse(new EldanexService(Devices.local().core, 2L, "carol", "phone").isRemoteConnected());
    }
}
