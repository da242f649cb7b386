package com.zennotec.cp.tests;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * With bje.cp.rtc.libsim=true the RTC application runs on its console simulator instead of the
 * native library.
 */
public class RtcSimulatorTest {

	@Test(timeout = 60000)
	public void simulatorSendChangesTheControllersDataPoint() throws Exception {
		System.setProperty("bje.cp.rtc.libsim", "true");
		Panel.start();
		Panel.waitFor("FINISHED inital project import", 0);
		PanelCoreTest.bc = Panel.context();
		Object rtc = PanelCoreTest.app("CP-RTC", 1);
		Panel.type("rtc1.send RIO_EXTENDED_OPMODE 3");
		for (int i = 0; i < 50 && !Integer.valueOf(3).equals(Panel.call(rtc, "getHeatingMode")); i++) {
			Thread.sleep(100);
		}
		assertEquals(3, Panel.call(rtc, "getHeatingMode"));
	}
}
