package com.zalnoren.mbs.impl.services.metatype;

import com.zalnoren.util.io.PDataStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.osgi.service.metatype.AttributeDefinition;

/**
 * The raw attribute definition; names, descriptions and labels may be '%' keys.
 */
public class ADImpl implements AttributeDefinition {
  String id;
  
  String name;
  
  String description;
  
  int type = STRING;
  
  int cardinality;
  
  String[] optionValues;
  
  String[] optionLabels;
  
  String[] defaultValue;
  
  ADImpl() {}
  
  public ADImpl(AttributeDefinition ad) {
    id = ad.getID();
    name = ad.getName();
    description = ad.getDescription();
    type = ad.getType();
    cardinality = ad.getCardinality();
    optionValues = ad.getOptionValues();
    optionLabels = ad.getOptionLabels();
    defaultValue = ad.getDefaultValue();
  }
  
  ADImpl(InputStream in) throws IOException {
    id = OCDImpl.readString(in);
    name = OCDImpl.readString(in);
    description = OCDImpl.readString(in);
    type = PDataStream.readInt(in);
    cardinality = PDataStream.readInt(in);
    optionValues = readStrings(in);
    optionLabels = readStrings(in);
    defaultValue = readStrings(in);
  }
  
  static void writeObject(OutputStream out, AttributeDefinition ad) throws IOException {
    OCDImpl.writeString(ad.getID(), out);
    OCDImpl.writeString(ad.getName(), out);
    OCDImpl.writeString(ad.getDescription(), out);
    PDataStream.writeInt(ad.getType(), out);
    PDataStream.writeInt(ad.getCardinality(), out);
    writeStrings(out, ad.getOptionValues());
    writeStrings(out, ad.getOptionLabels());
    writeStrings(out, ad.getDefaultValue());
  }
  
  static void writeStrings(OutputStream out, String[] values) throws IOException {
    PDataStream.writeInt((values == null) ? -1 : values.length, out);
    for (int i = 0; values != null && i < values.length; i++)
      OCDImpl.writeString(values[i], out); 
  }
  
  static String[] readStrings(InputStream in) throws IOException {
    int n = PDataStream.readInt(in);
    if (n < 0)
      return null; 
    String[] values = new String[n];
    for (int i = 0; i < n; i++)
      values[i] = OCDImpl.readString(in); 
    return values;
  }
  
  public String getID() {
    return id;
  }
  
  public String getName() {
    return name;
  }
  
  public String getDescription() {
    return description;
  }
  
  public int getType() {
    return type;
  }
  
  public int getCardinality() {
    return cardinality;
  }
  
  public String[] getOptionValues() {
    return optionValues;
  }
  
  public String[] getOptionLabels() {
    return optionLabels;
  }
  
  public String[] getDefaultValue() {
    return defaultValue;
  }
  
  /**
   * No validation is done.
   */
  public String validate(String value) {
    return null;
  }
  
  public String toString() {
    return "AD {id=" + id + ", type=" + type + ", name=" + name + "}";
  }
}
