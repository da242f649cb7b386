package com.zennotec.cp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * socket:// connections opened with the GCF Connector reach 005's factory through the IO
 * ConnectorService of the running framework.
 */
public class SocketConnectionTest {

	@BeforeClass
	public static void start() throws Exception {
		Panel.start();
	}

	@Test(timeout = 30000)
	public void serverAndClientPassBytesBothWays() throws Exception {
		int port = freePort();
		final StreamConnectionNotifier server = (StreamConnectionNotifier) Connector.open("socket://:" + port);
		assertTrue(server.getClass().getName(), server.getClass().getName().startsWith("com.zalnoren.mbs.impl.services.io.socket."));
		final StreamConnection[] accepted = new StreamConnection[1];
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					accepted[0] = server.acceptAndOpen();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		StreamConnection client = (StreamConnection) Connector.open("socket://localhost:" + port);
		t.join();

		OutputStream out = client.openOutputStream();
		out.write(new byte[] {1, 2, 3});
		out.flush();
		InputStream in = accepted[0].openInputStream();
		assertEquals(1, in.read());
		assertEquals(2, in.read());
		assertEquals(3, in.read());

		accepted[0].openOutputStream().write(42);
		assertEquals(42, client.openInputStream().read());

		client.close();
		assertEquals(-1, in.read());
		server.close();
	}

	@Test(timeout = 30000)
	public void acceptEndsAfterTheTimeoutParameter() throws Exception {
		StreamConnectionNotifier server = (StreamConnectionNotifier) Connector.open("socket://:" + freePort() + ";timeout=200");
		try {
			server.acceptAndOpen();
			fail("accepted without a client");
		} catch (InterruptedIOException e) {
		} finally {
			server.close();
		}
	}

	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}
}
