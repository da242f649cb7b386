package com.zalnoren.mbs.impl.services.metatype;

import com.zalnoren.util.xml.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.mbs.services.metatype.ObjectClassCreator;

public class ObjectClassCreatorImpl implements ObjectClassCreator {
  public ObjectClassCreatorImpl() {}
  
  /**
   * Returns pid => OCDImpl, or null when the XML is not a MetaData document or cannot be parsed.
   * Type 0 is an OSGi metatype XML: each Designate gives its factoryPid (or pid) the OCD it
   * refers to. Any other type is the XML PSObjectClassCreator reads.
   */
  public static Hashtable getOCDs(InputStream xml, int xmlType, boolean initConfigs) {
    PSObjectClassCreator creator = new PSObjectClassCreator();
    try {
      XMLParser.parseXML(xml, creator, -1);
    } catch (IOException e) {
      Activator.log.warning("[ObjectClassCreator] Error parsing metatype XML", e);
      return null;
    } 
    if (!creator.metaData)
      return null; 
    if (xmlType != 0)
      return creator.ocds; 
    Hashtable result = new Hashtable(creator.designates.size() + 1);
    for (int i = 0; i < creator.designates.size(); i++) {
      String[] d = (String[])creator.designates.elementAt(i);
      OCDImpl o = (d[2] == null) ? null : (OCDImpl)creator.ocds.get(d[2]);
      if (o == null || (d[0] == null && d[1] == null))
        continue; 
      OCDImpl ocd = new OCDImpl(o.name, o.id, o.description, o.ads[0], o.ads[1], o.ads[2], o.ads[3], (d[1] != null) ? d[1] : d[0], o.localization, null, null, -1L);
      ocd.nested = o.nested;
      ocd.factory = d[1] != null;
      result.put(ocd.pid, ocd);
    } 
    return result;
  }
}
