package com.zennotec.cp.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

/**
 * The provider that 004 installs gives key and trust managers over the key material in its bundle.
 */
public class X509ProviderTest {

	@Test(timeout = 60000)
	public void managersUseTheBundledKeyAndCertificates() throws Exception {
		Panel.start();

		KeyManagerFactory kmf = KeyManagerFactory.getInstance("ZalnorenX509");
		kmf.init(null, null);
		X509KeyManager km = (X509KeyManager) kmf.getKeyManagers()[0];
		// read back through the provider's bundle
		Class<?> bundled = kmf.getProvider().getClass();
		assertArrayEquals(read(bundled, "/device/key.der"), km.getPrivateKey("device").getEncoded());
		X509Certificate[] chain = km.getCertificateChain("device");
		assertEquals(2, chain.length);
		assertArrayEquals(read(bundled, "/device/cert.der"), chain[0].getEncoded());
		assertArrayEquals(read(bundled, "/device/ca.der"), chain[1].getEncoded());

		TrustManagerFactory tmf = TrustManagerFactory.getInstance("ZalnorenX509");
		tmf.init((KeyStore) null);
		X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];
		X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(bundled.getResourceAsStream("/tc/ca.der"));
		assertEquals(ca, tm.getAcceptedIssuers()[0]);
		tm.checkServerTrusted(chain, "RSA");
	}

	private static byte[] read(Class<?> c, String name) throws Exception {
		InputStream in = c.getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
