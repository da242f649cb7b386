package com.zalnoren.mbs.impl.services.metatype;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the XML a header names (type 1): the OSGi metatype elements, without a namespace, and the
 * id of a top-level OCD is its pid:
 * <pre>
 * &lt;MetaData localization="OSGI-INF/l10n/bundle"&gt;
 *   &lt;OCD id="my.pid" name="%name" description="%description"&gt;
 *     &lt;AD id="port" name="%port" type="Integer" cardinality="0" default="80" required="true"&gt;
 *       &lt;Option value="80" label="%http"/&gt;
 *     &lt;/AD&gt;
 *     &lt;OCD id="nested.pid" name="..."/&gt;
 *   &lt;/OCD&gt;
 *   &lt;OCD id="x" name="..." config="my.pid"/&gt;
 * &lt;/MetaData&gt;
 * </pre>
 * An AD goes to category 1 (REQUIRED) or, with required="false", 2 (OPTIONAL); category="3" or "4"
 * names another. default holds comma-separated values unless cardinality is 0. An OCD inside an
 * OCD is nested; a top-level OCD with config="pid" is a configuration object of that pid, kept
 * only when configs is set. localization may also be given on an OCD. The OSGi Designate/Object
 * elements are collected in designates for ObjectClassCreatorImpl.
 */
public class PSObjectClassCreator extends DefaultHandler {
  Hashtable ocds = new Hashtable(5);
  
  Hashtable configs;
  
  /** {pid, factoryPid, ocdref} per Designate. */
  Vector designates = new Vector(3);
  
  boolean metaData = false;
  
  private String localization;
  
  private Vector frames = new Vector(3);
  
  private ADImpl ad;
  
  private int adCategory;
  
  private Vector options;
  
  private String[] designate;
  
  static final String[] TYPES = { "String", "Long", "Integer", "Short", "Character", "Byte", "Double", "Float", "BigInteger", "BigDecimal", "Boolean", "Password" };
  
  public PSObjectClassCreator() {}
  
  public void startElement(String uri, String localName, String qName, Attributes attrs) {
    String name = (localName != null && localName.length() > 0) ? localName : qName;
    if (name.equals("MetaData")) {
      metaData = true;
      localization = attrs.getValue("localization");
    } else if (name.equals("OCD")) {
      Frame f = new Frame();
      f.name = attrs.getValue("name");
      f.id = attrs.getValue("id");
      f.description = attrs.getValue("description");
      f.config = attrs.getValue("config");
      f.localization = (attrs.getValue("localization") != null) ? attrs.getValue("localization") : localization;
      frames.addElement(f);
    } else if (name.equals("AD")) {
      ad = new ADImpl();
      ad.id = attrs.getValue("id");
      ad.name = attrs.getValue("name");
      ad.description = attrs.getValue("description");
      for (int i = 0; i < TYPES.length; i++) {
        if (TYPES[i].equals(attrs.getValue("type")))
          ad.type = i + 1; 
      } 
      String x = attrs.getValue("cardinality");
      ad.cardinality = (x != null) ? Integer.parseInt(x.trim()) : 0;
      x = attrs.getValue("default");
      if (x != null && ad.cardinality == 0) {
        ad.defaultValue = new String[] { x };
      } else if (x != null) {
        StringTokenizer st = new StringTokenizer(x, ",");
        ad.defaultValue = new String[st.countTokens()];
        for (int i = 0; i < ad.defaultValue.length; i++)
          ad.defaultValue[i] = st.nextToken().trim(); 
      } 
      x = attrs.getValue("category");
      adCategory = (x != null) ? Integer.parseInt(x.trim()) : ("false".equals(attrs.getValue("required")) ? 2 : 1);
      options = new Vector(3);
    } else if (name.equals("Option") && ad != null) {
      options.addElement(new String[] { attrs.getValue("value"), attrs.getValue("label") });
    } else if (name.equals("Designate")) {
      designate = new String[] { attrs.getValue("pid"), attrs.getValue("factoryPid"), null };
    } else if (name.equals("Object") && designate != null) {
      designate[2] = attrs.getValue("ocdref");
      designates.addElement(designate);
    } 
  }
  
  public void endElement(String uri, String localName, String qName) {
    String name = (localName != null && localName.length() > 0) ? localName : qName;
    if (name.equals("AD") && ad != null) {
      if (options.size() > 0) {
        ad.optionValues = new String[options.size()];
        ad.optionLabels = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
          ad.optionValues[i] = ((String[])options.elementAt(i))[0];
          ad.optionLabels[i] = ((String[])options.elementAt(i))[1];
        } 
      } 
      ((Frame)frames.lastElement()).ads[adCategory - 1].addElement(ad);
      ad = null;
    } else if (name.equals("OCD")) {
      Frame f = (Frame)frames.lastElement();
      frames.removeElementAt(frames.size() - 1);
      OCDImpl ocd = new OCDImpl(f.name, f.id, f.description, ads(f.ads[0]), ads(f.ads[1]), ads(f.ads[2]), ads(f.ads[3]), null, f.localization, null, null, -1L);
      if (f.nested.size() > 0) {
        ocd.nested = new OCDImpl[f.nested.size()];
        f.nested.copyInto(ocd.nested);
      } 
      if (frames.size() > 0) {
        ((Frame)frames.lastElement()).nested.addElement(ocd);
      } else if (f.config == null) {
        ocds.put(ocd.pid, ocd);
      } else if (configs != null) {
        Vector objects = (Vector)configs.get(f.config);
        if (objects == null)
          configs.put(f.config, objects = new Vector(3)); 
        objects.addElement(ocd);
      } 
    } else if (name.equals("Designate")) {
      designate = null;
    } 
  }
  
  private static class Frame {
    String name;
    
    String id;
    
    String description;
    
    String config;
    
    String localization;
    
    Vector[] ads = { new Vector(), new Vector(), new Vector(), new Vector() };
    
    Vector nested = new Vector(1);
  }
  
  private static ADImpl[] ads(Vector v) {
    if (v.size() == 0)
      return null; 
    ADImpl[] result = new ADImpl[v.size()];
    v.copyInto(result);
    return result;
  }
}
