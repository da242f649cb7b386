package com.zalnoren.mbs.impl.services.metatype;

import com.zalnoren.util.io.PDataStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.osgi.service.metatype.ObjectClassDefinition;

/**
 * The raw object class definition of one pid. ads holds the attribute categories 1 (REQUIRED), 2
 * (OPTIONAL), 3 and 4.
 */
public class OCDImpl {
  String name;
  
  String id;
  
  String description;
  
  ADImpl[][] ads = new ADImpl[4][];
  
  OCDImpl[] nested;
  
  String pid;
  
  boolean factory;
  
  String localization;
  
  Hashtable modifiers;
  
  long bundleID = -1L;
  
  /**
   * A null pid is the id. The nested definitions are ObjectClassDefinitionImpl objects.
   */
  public OCDImpl(String name, String id, String description, ADImpl[] required, ADImpl[] optional, ADImpl[] cat3, ADImpl[] cat4, String pid, String localization, ObjectClassDefinition[] nested, Hashtable modifiers, long bundleID) {
    this.name = name;
    this.id = id;
    this.description = description;
    this.ads = new ADImpl[][] { required, optional, cat3, cat4 };
    this.pid = (pid != null) ? pid : id;
    this.localization = localization;
    if (nested != null) {
      this.nested = new OCDImpl[nested.length];
      for (int i = 0; i < nested.length; i++)
        this.nested[i] = ((ObjectClassDefinitionImpl)nested[i]).rawOcd; 
    } 
    this.modifiers = modifiers;
    this.bundleID = bundleID;
  }
  
  /**
   * Reads what ObjectClassDefinitionImpl.writeObject wrote.
   */
  public OCDImpl(long bundleId, InputStream in, int version) throws IOException {
    bundleID = bundleId;
    name = readString(in);
    id = readString(in);
    description = readString(in);
    pid = readString(in);
    factory = PDataStream.readInt(in) != 0;
    localization = readString(in);
    int n = PDataStream.readInt(in);
    if (n >= 0) {
      modifiers = new Hashtable(n + 1);
      while (n-- > 0)
        modifiers.put(readString(in), readString(in)); 
    } 
    for (int c = 0; c < ads.length; c++) {
      n = PDataStream.readInt(in);
      if (n >= 0) {
        ads[c] = new ADImpl[n];
        for (int i = 0; i < n; i++)
          ads[c][i] = new ADImpl(in); 
      } 
    } 
    nested = readArray(in, version);
  }
  
  public static OCDImpl[] readArray(InputStream in, int version) throws IOException {
    int n = PDataStream.readInt(in);
    if (n < 0)
      return null; 
    OCDImpl[] ocds = new OCDImpl[n];
    for (int i = 0; i < n; i++)
      ocds[i] = new OCDImpl(-1L, in, version); 
    return ocds;
  }
  
  static void writeModifiers(OutputStream out, Hashtable modifiers) throws IOException {
    PDataStream.writeInt((modifiers == null) ? -1 : modifiers.size(), out);
    if (modifiers != null)
      for (Enumeration e = modifiers.keys(); e.hasMoreElements(); ) {
        Object key = e.nextElement();
        writeString(key.toString(), out);
        writeString(String.valueOf(modifiers.get(key)), out);
      }  
  }
  
  static void writeString(String s, OutputStream out) throws IOException {
    PDataStream.writeInt((s == null) ? 0 : 1, out);
    if (s != null)
      PDataStream.writeUTF(s, out); 
  }
  
  static String readString(InputStream in) throws IOException {
    return (PDataStream.readInt(in) == 0) ? null : PDataStream.readUTF(in);
  }
  
  public String toString() {
    return "OCD {pid=" + pid + ", id=" + id + ", name=" + name + (factory ? ", factory}" : "}");
  }
}
