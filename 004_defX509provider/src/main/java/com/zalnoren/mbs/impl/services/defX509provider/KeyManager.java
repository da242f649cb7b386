package com.zalnoren.mbs.impl.services.defX509provider;

import com.zalnoren.mbs.services.security.DefaultX509KeyManagerFactory;
import com.zalnoren.mbs.services.security.X509KeyManagerParams;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.ManagerFactoryParameters;

public class KeyManager extends DefaultX509KeyManagerFactory {

	/**
	 * Creates KeyManager which uses a set of keys from files and
	 * registered for specified aliases. Key files are included in the bundle.
	 */
	protected void engineInit(ManagerFactoryParameters p) throws InvalidAlgorithmParameterException {
		if (p != null) {
			super.engineInit(p);
		} else {
			try {
				// tries to load key and certificate files from the provider's bundle resources
				X509KeyManagerParams params = new X509KeyManagerParams();
				String[] ownAliases = Provider.readTextFile(this.getClass().getResourceAsStream("/own.ini"));
				for (int i = 0; i < ownAliases.length; i++) {
					String[] fileNames = Provider.readTextFile(this.getClass().getResourceAsStream("/"+ownAliases[i]+"/chain.ini"));
					// The first line of chain.ini names the key file and the remaining lines name
					// the certificates. An empty chain.ini throws here and is reported by the
					// catch below. A missing key file is registered as an empty byte array.
					params.registerOwnKeyPair(ownAliases[i], Provider.toByteArray("/"+ownAliases[i]+"/"+fileNames[0]));
					// One slot per certificate line. For example, a chain.ini of 3 lines holds 1
					// key file and 2 certificates.
					InputStream[] certFiles = new InputStream[fileNames.length-1];
					for (int j = 1; j < fileNames.length; j++) {
						certFiles[j-1] = this.getClass().getResourceAsStream("/"+ownAliases[i]+"/"+fileNames[j]);
					}
					params.registerOwnCertificateChain(ownAliases[i], certFiles);
				}
				super.engineInit(params);
			} catch (Exception ex) {
				// Any failure becomes this exception with the cause's class name and message,
				// including a missing own.ini.
				throw new InvalidAlgorithmParameterException("Cannot initialize! Exception caught: "+ex.getClass().getName()+":"+ex.getMessage());
			}
		}
	}


	/**
	 * Uses the given key store, or, if it is null, the set of keys from files
	 * included in the bundle and registered for specified aliases.
	 */
	protected void engineInit(KeyStore ks, char[] password) throws KeyStoreException {
		if (ks != null) {
			super.engineInit(ks, password);
		} else {
			try {
				// A null key store falls back to the bundle files, and the password is not used.
				this.engineInit((ManagerFactoryParameters)null);
			} catch (GeneralSecurityException ex) {
				throw new KeyStoreException("GeneralSecurityException: "+ex.getClass()+":"+ex.getMessage());
			}
		}
	}

}
