package com.zalnoren.mbs.impl.services.metatype;

import com.zalnoren.util.io.PDataStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.osgi.framework.Bundle;

/**
 * One pid declared by one bundle. Stored as a DB object (type 20); pid, bundleId and bundle come
 * from the node path and are not written.
 */
public class MTPInfo {
  int id = -1;
  
  String pid;
  
  String name;
  
  String version;
  
  String xmlLocation;
  
  String type;
  
  long bundleId;
  
  Bundle bundle;
  
  boolean external;
  
  /**
   * 0 for the OSGi metatype XMLs (types ending in _OSGi), 1 for the XML named by a header.
   */
  int getXMLType() {
    return (type != null && type.endsWith("_OSGi")) ? 0 : 1;
  }
  
  public void writeObject(OutputStream out) throws IOException {
    PDataStream.writeInt(id, out);
    OCDImpl.writeString(type, out);
    OCDImpl.writeString(name, out);
    OCDImpl.writeString(version, out);
    OCDImpl.writeString(xmlLocation, out);
    PDataStream.writeInt(external ? 1 : 0, out);
  }
  
  public void readObject(InputStream in) throws IOException {
    id = PDataStream.readInt(in);
    type = OCDImpl.readString(in);
    if (type != null)
      type = type.intern(); 
    name = OCDImpl.readString(in);
    version = OCDImpl.readString(in);
    xmlLocation = OCDImpl.readString(in);
    external = PDataStream.readInt(in) != 0;
  }
  
  public String toString() {
    return "MTPInfo {pid=" + pid + ", id=" + id + ", type=" + type + ", name=" + name + ", version=" + version + ", xml=" + xmlLocation + ", bundle=" + bundleId + (external ? ", external}" : "}");
  }
}
