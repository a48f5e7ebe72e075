package com.xm.ddz.xiaomi.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xm.ddz.AppHarness;

import org.junit.Test;

public class GameScreenTest extends AppHarness {

	@Test
	public void startSendsDeviceModel() throws Exception {
		launch(XMDdz.class);
		waitFor(() -> engine().contains("SendMessageToNativeI(18, 0)"));
		assertTrue(engine().contains("SendMessageToNativeI(18, 0)"));
	}

	@Test
	public void destroyAllExits() throws Exception {
		XMDdz game = launch(XMDdz.class);
		try {
			game.destroyAll();
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		}
	}
}
