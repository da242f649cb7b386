package com.zalnoren.mbs.services.security;

import java.security.Provider;
import java.security.Security;

/**
 * A provider of one key manager factory and one trust manager factory algorithm. When it is the
 * default, that algorithm becomes the default of KeyManagerFactory and TrustManagerFactory
 * until unregister() is called.
 */
public abstract class AbstractKeyTrustManagerProvider extends Provider {

	private static final String KMF_PROPERTY = "ssl.KeyManagerFactory.algorithm";
	private static final String TMF_PROPERTY = "ssl.TrustManagerFactory.algorithm";

	private String oldKmfAlgorithm;
	private String oldTmfAlgorithm;

	protected AbstractKeyTrustManagerProvider(String name, double version, String info) {
		super(name, Double.toString(version), info);
		put("KeyManagerFactory." + getAlgorithmName(), getKeyManagerFactoryClass());
		put("TrustManagerFactory." + getAlgorithmName(), getTrustManagerFactoryClass());
		if (isDefault()) {
			oldKmfAlgorithm = Security.getProperty(KMF_PROPERTY);
			oldTmfAlgorithm = Security.getProperty(TMF_PROPERTY);
			Security.setProperty(KMF_PROPERTY, getAlgorithmName());
			Security.setProperty(TMF_PROPERTY, getAlgorithmName());
		}
	}

	public void unregister() {
		if (isDefault()) {
			if (oldKmfAlgorithm != null) {
				Security.setProperty(KMF_PROPERTY, oldKmfAlgorithm);
			}
			if (oldTmfAlgorithm != null) {
				Security.setProperty(TMF_PROPERTY, oldTmfAlgorithm);
			}
		}
		remove("KeyManagerFactory." + getAlgorithmName());
		remove("TrustManagerFactory." + getAlgorithmName());
	}

	protected abstract String getAlgorithmName();

	protected abstract String getKeyManagerFactoryClass();

	protected abstract String getTrustManagerFactoryClass();

	protected abstract boolean isDefault();
}
