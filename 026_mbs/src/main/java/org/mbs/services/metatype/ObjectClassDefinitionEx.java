package org.mbs.services.metatype;

import org.osgi.service.metatype.ObjectClassDefinition;

public interface ObjectClassDefinitionEx extends ObjectClassDefinition {

	/**
	 * @return the nested definitions
	 */
	ObjectClassDefinition[] getObjectClassDefinitions();

	String getPID();
}
