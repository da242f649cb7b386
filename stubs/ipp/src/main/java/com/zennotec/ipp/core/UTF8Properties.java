// Stand-in for the IPP designer's properties read as UTF-8.
package com.zennotec.ipp.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class UTF8Properties extends Properties {
	@Override
	public synchronized void load(InputStream in) throws IOException {
		load(new InputStreamReader(in, StandardCharsets.UTF_8));
	}
}
