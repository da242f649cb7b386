package com.zalnoren.mbs.services.security;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;

/**
 * X.509 key managers of the JDK (SunX509) over a key store, or over the keys of
 * X509KeyManagerParams put into an in-memory key store.
 */
public class DefaultX509KeyManagerFactory extends KeyManagerFactorySpi {

	private static final char[] PASSWORD = "key".toCharArray();

	private KeyManagerFactory factory;

	protected void engineInit(ManagerFactoryParameters p) throws InvalidAlgorithmParameterException {
		if (!(p instanceof X509KeyManagerParams)) {
			throw new InvalidAlgorithmParameterException("X509KeyManagerParams expected");
		}
		X509KeyManagerParams params = (X509KeyManagerParams)p;
		try {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			for (Enumeration e = params.keys.keys(); e.hasMoreElements();) {
				String alias = (String)e.nextElement();
				Certificate[] chain = (Certificate[])params.chains.get(alias);
				KeyFactory kf = KeyFactory.getInstance(chain[0].getPublicKey().getAlgorithm());
				PrivateKey key = kf.generatePrivate(new PKCS8EncodedKeySpec((byte[])params.keys.get(alias)));
				ks.setKeyEntry(alias, key, PASSWORD, chain);
			}
			init(ks, PASSWORD);
		} catch (Exception ex) {
			throw new InvalidAlgorithmParameterException(ex.getClass().getName() + ":" + ex.getMessage());
		}
	}

	protected void engineInit(KeyStore ks, char[] password) throws KeyStoreException {
		init(ks, password);
	}

	private void init(KeyStore ks, char[] password) throws KeyStoreException {
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, password);
			factory = kmf;
		} catch (KeyStoreException ex) {
			throw ex;
		} catch (GeneralSecurityException ex) {
			throw new KeyStoreException(ex);
		}
	}

	protected KeyManager[] engineGetKeyManagers() {
		if (factory == null) {
			throw new IllegalStateException("not initialized");
		}
		return factory.getKeyManagers();
	}
}
