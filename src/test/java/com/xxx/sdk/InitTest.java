package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xxx.sdk.service.SdkManager;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void sampleGameStartsAndInitSucceeds() {
        startGame();
        assertTrue(isShown(game, "R.id.button_login"));
        assertTrue(isShown(game, "R.id.button_pay"));
        assertFalse(hasLog("init sdk fail"));
        assertFalse(SdkManager.getInstance().getSdkConfig().initFail());
        assertEquals("400-000-0000", SdkManager.getInstance().getSdkConfig().getFindpwdCfg().split(";")[1]);
    }
}
