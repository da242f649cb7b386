package com.zalnoren.mbs.services.security;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Hashtable;

import javax.net.ssl.ManagerFactoryParameters;

/**
 * Own private keys (PKCS#8 DER) and their certificate chains (DER or PEM, own certificate
 * first), by alias.
 */
public class X509KeyManagerParams implements ManagerFactoryParameters {

	Hashtable keys = new Hashtable();
	Hashtable chains = new Hashtable();

	public X509KeyManagerParams() {
	}

	public void registerOwnKeyPair(String alias, byte[] keyFile) {
		keys.put(alias, keyFile);
	}

	public void registerOwnCertificateChain(String alias, InputStream[] certs) throws CertificateException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		Certificate[] chain = new Certificate[certs.length];
		for (int i = 0; i < certs.length; i++) {
			chain[i] = cf.generateCertificate(certs[i]);
		}
		chains.put(alias, chain);
	}
}
