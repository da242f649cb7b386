package com.zennotec.cp.tests;

import org.junit.Test;

/**
 * The console on the started panel's standard input.
 */
public class ConsoleTest {

	@Test(timeout = 60000)
	public void typedCommandsAnswer() throws Exception {
		Panel.start();
		Panel.waitFor("gc\truns the garbage collector", Panel.type("help"));
		Panel.waitFor(" KB free", Panel.type("gc"));
		Panel.waitFor("Unknown command: nosuch.cmd", Panel.type("nosuch.cmd 1"));
	}
}
