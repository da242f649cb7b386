package gnu.java.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.zalnoren.mbs.impl.services.tls.util.SecurityWrapper;

public class TlsLoggingTest {

	@Test
	public void measureIsLoggedAndPrintedPerTlsProperties() throws Exception {
		File storage = Files.createTempDirectory("storage").toFile();
		System.setProperty("mbs.storage.root", storage.getPath());
		System.setProperty("tls.measureOn", "true");
		System.setProperty("tls.printOn", "true");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(printed, true));
		Activator activator = new Activator();
		try {
			activator.start(null);
			Logger.measure("handshake 12 ms");
			System.setProperty("tls.printOn", "false");
			Logger.measure("hidden");
			activator.stop(null);
			Logger.info("after stop");
		} finally {
			System.setOut(console);
		}
		assertEquals("[TLS] handshake 12 ms", printed.toString().trim());
		String log = new String(Files.readAllBytes(new File(storage, "mbs.log").toPath()));
		assertTrue(log, log.contains("##### handshake 12 ms") && log.contains("##### hidden"));
		assertFalse(log, log.contains("after stop"));
	}

	@Test
	public void ownProvidersComeFirstInTheirOrder() {
		Provider own = new Provider("Zalnoren Test", 1.0, "test") {
		};
		Security.addProvider(own);
		try {
			List before = new Vector(Arrays.asList(Security.getProviders()));
			List after = Arrays.asList(SecurityWrapper.getProviders());
			assertEquals(own, after.get(0));
			before.remove(own);
			assertEquals(before, after.subList(1, after.size()));
		} finally {
			Security.removeProvider("Zalnoren Test");
		}
	}
}
