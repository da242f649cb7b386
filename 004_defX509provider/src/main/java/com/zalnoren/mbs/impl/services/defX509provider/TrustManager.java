package com.zalnoren.mbs.impl.services.defX509provider;

import com.zalnoren.mbs.services.security.DefaultX509TrustManagerFactory;
import com.zalnoren.mbs.services.security.X509TrustManagerParams;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.ManagerFactoryParameters;

public class TrustManager extends DefaultX509TrustManagerFactory {

	/**
	 * Creates TrustManager which is based on the trust entities from the files
	 * included in the bundle.
	 */
	protected void engineInit(ManagerFactoryParameters p) throws InvalidAlgorithmParameterException {
		if (p != null) {
			super.engineInit(p);
		} else {
			try {
				// tries to load certificate files
				X509TrustManagerParams params = new X509TrustManagerParams();
				// Each line names a certificate file under /tc/, up to the first blank line.
				String[] certNames = Provider.readTextFile(this.getClass().getResourceAsStream("/tc.ini"));
				for (int i = 0; i < certNames.length; i++) {
					params.registerTrustedCertificate(this.getClass().getResourceAsStream("/tc/"+certNames[i]));
				}
				super.engineInit(params);
			} catch (Exception ex) {
				// Any failure becomes this exception with the cause's class name and message,
				// including a missing tc.ini.
				throw new InvalidAlgorithmParameterException("Cannot initialize! Exception caught: "+ex.getClass().getName()+":"+ex.getMessage());
			}
		}
	}

	/**
	 * Uses the given trust store, or, if it is null, the trusted certificate files
	 * located in the bundle resources.
	 */
	protected void engineInit(KeyStore trustStore) throws KeyStoreException {
		// A null trust store falls back to the certificates bundled as resources.
		if (trustStore != null) {
			super.engineInit(trustStore);
		} else {
			try {
				// passes null as parameter to force loading of the trusted certificate files from the class path
				this.engineInit((ManagerFactoryParameters)null);
			} catch (InvalidAlgorithmParameterException ex) {
				// Only the message is carried over, not the cause's class name.
				throw new KeyStoreException("InvalidAlgorithmParameterException: "+ex.getMessage());
			}
		}
	}

}
