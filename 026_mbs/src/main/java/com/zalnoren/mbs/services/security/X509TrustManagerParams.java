package com.zalnoren.mbs.services.security;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Vector;

import javax.net.ssl.ManagerFactoryParameters;

/**
 * Trusted certificates (DER or PEM).
 */
public class X509TrustManagerParams implements ManagerFactoryParameters {

	Vector certs = new Vector();

	public X509TrustManagerParams() {
	}

	public void registerTrustedCertificate(InputStream cert) throws CertificateException {
		certs.addElement(CertificateFactory.getInstance("X.509").generateCertificate(cert));
	}
}
