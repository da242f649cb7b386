package org.mbs.services.metatype;

/**
 * Helpers over the metadata manager.
 */
public interface MetaTypeUtils {
}
