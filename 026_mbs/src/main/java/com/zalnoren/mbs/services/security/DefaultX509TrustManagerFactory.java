package com.zalnoren.mbs.services.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;

/**
 * X.509 trust managers of the JDK (PKIX) over a trust store, or over the certificates of
 * X509TrustManagerParams put into an in-memory key store.
 */
public class DefaultX509TrustManagerFactory extends TrustManagerFactorySpi {

	private TrustManagerFactory factory;

	protected void engineInit(ManagerFactoryParameters p) throws InvalidAlgorithmParameterException {
		if (!(p instanceof X509TrustManagerParams)) {
			throw new InvalidAlgorithmParameterException("X509TrustManagerParams expected");
		}
		X509TrustManagerParams params = (X509TrustManagerParams)p;
		try {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			for (int i = 0; i < params.certs.size(); i++) {
				ks.setCertificateEntry("tc" + i, (Certificate)params.certs.elementAt(i));
			}
			init(ks);
		} catch (Exception ex) {
			throw new InvalidAlgorithmParameterException(ex.getClass().getName() + ":" + ex.getMessage());
		}
	}

	protected void engineInit(KeyStore ks) throws KeyStoreException {
		init(ks);
	}

	private void init(KeyStore ks) throws KeyStoreException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
			tmf.init(ks);
			factory = tmf;
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyStoreException(ex);
		}
	}

	protected TrustManager[] engineGetTrustManagers() {
		if (factory == null) {
			throw new IllegalStateException("not initialized");
		}
		return factory.getTrustManagers();
	}
}
