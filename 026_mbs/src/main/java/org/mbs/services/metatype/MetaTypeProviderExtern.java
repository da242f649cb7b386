package org.mbs.services.metatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.osgi.service.metatype.MetaTypeProvider;
import org.osgi.service.metatype.ObjectClassDefinition;

public interface MetaTypeProviderExtern extends MetaTypeProvider {

	ObjectClassDefinition[] getConfigurationObjects(String pid);

	void writeObject(OutputStream out) throws IOException;

	void readObject(InputStream in) throws IOException;
}
