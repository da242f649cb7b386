package org.mbs.services.metatype;

/**
 * Declares metadata types: a service whose <code>MetaData</code> property names them.
 */
public interface MetaDataPlugin {

	/**
	 * @return true when metadata of the type is stored
	 */
	boolean processed(String type);
}
