package org.mbs.services.metatype;

/**
 * Creates object class definitions from metatype XML.
 */
public interface ObjectClassCreator {
}
