/*
 * Registers this object as a JCA security provider for the lifetime of the bundle, and supplies
 * the resource-reading helpers that KeyManager and TrustManager use. The static block runs before
 * any instance is built and may override the default flag, the provider name and the algorithm
 * name from the prop.ini resource, so the constructor passes the possibly overridden name to the
 * superclass. start adds the provider to java.security.Security, and stop removes it by that same
 * name.
 */
package com.zalnoren.mbs.impl.services.defX509provider;

import com.zalnoren.mbs.services.security.AbstractKeyTrustManagerProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Security;
import java.util.StringTokenizer;
import java.util.Vector;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/*
 * Default implementation of X509 Manager Factories Provider. It is registered as a
 * security provider when the bundle starts. The certificates and the keys it uses
 * are distributed with the bundle.
 */
public class Provider extends AbstractKeyTrustManagerProvider implements BundleActivator {
	private static boolean	isDefault	= true;
	private static String	algorithmName	= "ZalnorenX509";
	private static String	providerName	= "Zalnoren Key/Trust Manager";


    public Provider() {
        super(providerName,1.0f,"Zalnoren Security Key and Trust Managers Provider");
    }

    private String getProviderName() {
        return providerName;
    }

    public void start(BundleContext bctx) {
        Security.addProvider(this);
    }

    public void stop(BundleContext bctx) {
        super.unregister();
        Security.removeProvider(providerName);
    }

	protected String getAlgorithmName(){
		return(algorithmName);
	}

	protected String getKeyManagerFactoryClass() {
		return (KeyManager.class.getName());
	}

	protected String getTrustManagerFactoryClass() {
		return (TrustManager.class.getName());
	}

	protected boolean isDefault() {
		return(isDefault);
	}

	// static block loads provider properties from the resource "prop.ini"
	static {
		// If prop.ini is missing, readTextFile throws on the null stream; if its first line is
		// empty, lines[0] is out of bounds. Either way the exception is swallowed and the field
		// defaults stay.
		try {
			String[] lines = readTextFile(Provider.class.getResourceAsStream("/prop.ini"));
			String[][] props = decodeProperties(lines[0]);
			for (int i = 0; i < props.length; i++) {
				if (props[i][0].equals("default")) {
					// Any value other than exactly "true" sets the flag to false.
					isDefault = (props[i][1].equals("true"));
				} else if (props[i][0].equals("providerName")) {
					providerName = props[i][1];
				} else if (props[i][0].equals("providerAlias")) {
					algorithmName = props[i][1];
				}
			}
		} catch (Exception ex) {}
	}

	/**
	 * Reads the lines of the stream up to the first empty line into an array.
	 */
	static String[] readTextFile(InputStream is) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		Vector vect = new Vector();
		String line;
		// Reading stops at end of stream or at the first empty line, so "a", "b", "", "c" yields
		// {"a", "b"}.
		while (((line = in.readLine()) != null) && (line.length() != 0)) {
			vect.addElement(line);
		}
		in.close();
		String[] result = new String[vect.size()];
		vect.copyInto(result);

		return result;
	}

	/**
	 * Decodes name-value pairs separated by ',' or ';' in the string.
	 */
	static String[][] decodeProperties(String wrapperProps) {
		Vector splits = new Vector();
		StringTokenizer tokenizer = new StringTokenizer(wrapperProps, ",;");
		try {
			while (tokenizer.hasMoreElements()) {
				// Tokens are taken in pairs: "default,true;providerName,X" gives
				// {{"default","true"},{"providerName","X"}}. With an odd token count, the second
				// nextToken throws, the catch ends the loop, and the lone token is dropped.
				splits.addElement(new String[] {tokenizer.nextToken(),tokenizer.nextToken()});
			}
		} catch (Exception ex) {}
		String[][] result = new String[splits.size()][];
		for (int i = 0; i < splits.size(); i++) {
			result[i] = (String[])splits.elementAt(i);
		}
		return result;
	}

	/**
	 * Reads a resource as byte array.
	 */
	static byte[] toByteArray(String sourcePath) throws IOException {
		InputStream is = Provider.class.getResourceAsStream(sourcePath);
		if (is==null) {
			// A missing resource yields an empty array instead of an exception.
			return (new byte[] {});
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		byte[] tmpBuf = new byte[1024];
		try {
			int tmpLen = is.read(tmpBuf);
			// The loop ends on -1 or 0. A failure on a later read is treated as end of stream and
			// returns the bytes read so far, but a failure on the first read propagates.
			while(tmpLen>0) {
				bOut.write(tmpBuf,0,tmpLen);
				try {
					tmpLen = is.read(tmpBuf);
				} catch (Exception ex) {
					tmpLen=-1;
				}
			}
			return bOut.toByteArray();
		} finally {
			try {
				is.close();
			} catch (IOException ex) {}
		}
	}

}
