package com.zalnoren.mbs.impl.services.metatype;

import com.zalnoren.util.io.PDataStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.mbs.services.metatype.ObjectClassDefinitionEx;
import org.osgi.service.metatype.AttributeDefinition;
import org.osgi.service.metatype.ObjectClassDefinition;

/**
 * An OCDImpl as seen through the resource bundle of one locale.
 */
public class ObjectClassDefinitionImpl extends LocalizationElement implements ObjectClassDefinitionEx {
  OCDImpl rawOcd;
  
  public ObjectClassDefinitionImpl(OCDImpl ocd) {
    rawOcd = ocd;
  }
  
  public String getName() {
    return localize(rawOcd.name);
  }
  
  public String getID() {
    return rawOcd.id;
  }
  
  public String getDescription() {
    return localize(rawOcd.description);
  }
  
  public String getPID() {
    return rawOcd.pid;
  }
  
  /**
   * filter is 1 (REQUIRED), 2 (OPTIONAL), 3, 4 or -1 (ALL). Returns null when none matches.
   */
  public AttributeDefinition[] getAttributeDefinitions(int filter) {
    Vector v = new Vector(5);
    for (int c = 0; c < rawOcd.ads.length; c++) {
      ADImpl[] ads = rawOcd.ads[c];
      if (ads == null || (filter != ALL && filter != c + 1))
        continue; 
      for (int i = 0; i < ads.length; i++)
        v.addElement(localize(ads[i])); 
    } 
    if (v.size() == 0)
      return null; 
    AttributeDefinition[] result = new AttributeDefinition[v.size()];
    v.copyInto(result);
    return result;
  }
  
  private ADImpl localize(ADImpl ad) {
    if (rawData || rb == null)
      return ad; 
    ADImpl copy = new ADImpl(ad);
    copy.name = localize(ad.name);
    copy.description = localize(ad.description);
    if (ad.optionLabels != null) {
      copy.optionLabels = new String[ad.optionLabels.length];
      for (int i = 0; i < copy.optionLabels.length; i++)
        copy.optionLabels[i] = localize(ad.optionLabels[i]); 
    } 
    return copy;
  }
  
  public InputStream getIcon(int size) throws IOException {
    return null;
  }
  
  public ObjectClassDefinition[] getObjectClassDefinitions() {
    if (rawOcd.nested == null)
      return null; 
    ObjectClassDefinition[] result = new ObjectClassDefinition[rawOcd.nested.length];
    for (int i = 0; i < result.length; i++) {
      ObjectClassDefinitionImpl ocd = new ObjectClassDefinitionImpl(rawOcd.nested[i]);
      ocd.rb = rb;
      ocd.rawData = rawData;
      result[i] = ocd;
    } 
    return result;
  }
  
  /**
   * Layout read by OCDImpl(long, InputStream, int): name, id, description, pid, factory,
   * localization, modifiers, the four attribute categories, then the nested OCDs as by writeArray.
   */
  public static void writeObject(OutputStream out, ObjectClassDefinition ocd, int version) throws IOException {
    OCDImpl raw = (ocd instanceof ObjectClassDefinitionImpl) ? ((ObjectClassDefinitionImpl)ocd).rawOcd : null;
    OCDImpl.writeString(ocd.getName(), out);
    OCDImpl.writeString(ocd.getID(), out);
    OCDImpl.writeString(ocd.getDescription(), out);
    OCDImpl.writeString((raw != null) ? raw.pid : ocd.getID(), out);
    PDataStream.writeInt((raw != null && raw.factory) ? 1 : 0, out);
    OCDImpl.writeString((raw != null) ? raw.localization : null, out);
    OCDImpl.writeModifiers(out, (raw != null) ? raw.modifiers : null);
    for (int c = 1; c <= 4; c++) {
      AttributeDefinition[] ads = (c <= 2 || ocd instanceof ObjectClassDefinitionEx) ? ocd.getAttributeDefinitions(c) : null;
      PDataStream.writeInt((ads == null) ? -1 : ads.length, out);
      for (int i = 0; ads != null && i < ads.length; i++)
        ADImpl.writeObject(out, ads[i]); 
    } 
    writeArray(out, (ocd instanceof ObjectClassDefinitionEx) ? ((ObjectClassDefinitionEx)ocd).getObjectClassDefinitions() : null, version);
  }
  
  public static void writeArray(OutputStream out, ObjectClassDefinition[] ocds, int version) throws IOException {
    PDataStream.writeInt((ocds == null) ? -1 : ocds.length, out);
    for (int i = 0; ocds != null && i < ocds.length; i++)
      writeObject(out, ocds[i], version); 
  }
  
  public String toString() {
    return "ObjectClassDefinition " + rawOcd;
  }
}
