/*
 * Holds the object class definitions of one metatype source keyed by pid, plus optional per-pid
 * lists of configuration definitions, or else delegates every query to a wrapped MetaTypeProvider
 * set by init. Definitions come from parsed XML in the constructors, from addOCD or from
 * readObject. writeObject emits the binary layout that readObject accepts, and a leading version
 * number decides whether the config section is present. Lookups wrap each stored OCDImpl in a new
 * ObjectClassDefinitionImpl and, when the provider is tied to a bundle id, attach a resource
 * bundle chosen by matching the requested locale against the localization files found in that
 * bundle and its fragments.
 */
package com.zalnoren.mbs.impl.services.metatype;

import com.zalnoren.util.io.PDataStream;
import com.zalnoren.util.propertiesfile.NLS;
import com.zalnoren.util.propertiesfile.ResourceBundle;
import com.zalnoren.util.ref.Log;
import com.zalnoren.util.xml.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.mbs.services.metatype.MetaTypeProviderExtern;
import org.osgi.framework.Bundle;
import org.osgi.service.metatype.MetaTypeProvider;
import org.osgi.service.metatype.ObjectClassDefinition;

public class MetatypeProviderImpl implements MetaTypeProviderExtern {
  public static final String RESOURCE_FILE_CONN = "_";
  
  public static final String RESOURCE_FILE_EXT = ".properties";
  
  public static final char DIRECTORY_SEP = '/';
  
  /**
   * Marker locale: getLocales reports a locale list that holds only this value as no locales.
   */
  public static final String DEFAULT_LOCALE = "*";
  
  /**
   * Serialization versions: -2 adds the configuration section after the definitions and -1 omits
   * it. readObject accepts only these two.
   */
  protected static final int OLD_VERSION = -1;
  
  protected static final int VERSION = -2;
  
  /**
   * Locale suffixes found for the bundle, extracted lazily by getLocales; readObject resets this
   * to null so it is rebuilt.
   */
  protected String[] locales;
  
  public Hashtable pidToOCD;
  
  public Hashtable configs;
  
  /**
   * -1 means the provider is not tied to a bundle: getLocales then returns null, and definitions
   * are returned without localization.
   */
  protected long bundleId = -1L;
  
  /**
   * When non-null, the lookup, locale and config methods delegate to this provider instead of
   * using the local maps.
   */
  private MetaTypeProvider wrapped;
  
  private String provPid;
  
  protected int defaultWriteVersion = -2;
  
  private ResourceBundle rb;
  
  public MetatypeProviderImpl() {}
  
  /**
   * Builds a provider with a single definition, keyed by the definition's own pid.
   */
  public MetatypeProviderImpl(OCDImpl ocd) {
    this.pidToOCD = new Hashtable<Object, Object>(1, 1.0F);
    this.pidToOCD.put(ocd.pid, ocd);
    this.type = 1;
  }
  
  int type = 0;
  
  /**
   * Constructs the provider from metatype XML. Type 1 parses through a PSObjectClassCreator
   * listener, which also collects configurations only when initConfigs is set; any other type goes
   * through ObjectClassCreatorImpl.getOCDs. A parse IOException is logged and leaves the map null,
   * so the final check turns it, like an empty result, into an IllegalArgumentException.
   */
  public MetatypeProviderImpl(InputStream xml, boolean initConfigs, int type) {
    // A Log with no context is created when the Activator has not set one, so parse errors can
    // still be logged.
    if (Activator.log == null)
      Activator.log = new Log(null, false); 
    if (type == 1) {
      PSObjectClassCreator listener = new PSObjectClassCreator();
      if (initConfigs)
        listener.configs = new Hashtable<Object, Object>(10, 1.0F); 
      try {
        XMLParser.parseXML(xml, listener, -1);
        this.pidToOCD = listener.ocds;
        this.configs = listener.configs;
        type = 2;
      } catch (IOException e) {
        Activator.log.error("[MetatypeProviderImpl] Error parsing Metatype XML", e);
      } 
    } else {
      this.pidToOCD = ObjectClassCreatorImpl.getOCDs(xml, type, false);
      type = 3;
    } 
    if (this.pidToOCD == null || this.pidToOCD.size() == 0)
      throw new IllegalArgumentException("[MetatypeProviderImpl] Not a metatype xml."); 
  }
  
  /**
   * Extracts locales once, while the field is still null. An empty result, or one holding only
   * "*", is kept in the field but reported as null, so later calls return null without scanning
   * again.
   */
  public String[] getLocales() {
    if (this.wrapped != null)
      return this.wrapped.getLocales(); 
    if (this.bundleId == -1L)
      return null; 
    if (this.locales == null || this.locales.length == 0 || (this.locales.length == 1 && "*".equals(this.locales[0]))) {
      if (this.locales == null) {
        Enumeration ocds = this.pidToOCD.elements();
        this.locales = extractLocales(ocds, this.bundleId);
      } 
      if (this.locales == null || this.locales.length == 0 || (this.locales.length == 1 && "*".equals(this.locales[0])))
        return null; 
      return this.locales;
    } 
    return this.locales;
  }
  
  /**
   * Collects each distinct localization base name of the given definitions, or the default
   * "OSGI-INF/l10n/bundle" when none names one. It then lists the entries in that base name's
   * directory across the bundle and its fragments. For "OSGI-INF/l10n/bundle" the directory is
   * "OSGI-INF/l10n" and the prefix is "OSGI-INF/l10n/bundle_", so the entry
   * "OSGI-INF/l10n/bundle_de_AT.properties" yields "de_AT". Entries without the prefix are
   * skipped, and the suffix test ignores case.
   */
  static String[] extractLocales(Enumeration ocds, long bID) {
    Vector localizationFiles = new Vector(3);
    while (ocds.hasMoreElements()) {
      OCDImpl ocd = (OCDImpl)ocds.nextElement();
      if (ocd.localization == null || localizationFiles.contains(ocd.localization))
        continue; 
      localizationFiles.addElement(ocd.localization);
    } 
    if (localizationFiles.size() == 0)
      localizationFiles.addElement("OSGI-INF/l10n/bundle"); 
    Vector locs = new Vector(3);
    Enumeration eLocalizationFiles = localizationFiles.elements();
    while (eLocalizationFiles.hasMoreElements()) {
      String baseDir;
      String localizationFile = (String)eLocalizationFiles.nextElement();
      int iSlash = localizationFile.lastIndexOf('/');
      if (iSlash < 0) {
        baseDir = "";
      } else {
        baseDir = localizationFile.substring(0, iSlash);
      } 
      String baseFileName = localizationFile + "_";
      Enumeration resources = findEntryPaths(Activator.bCtx.getBundle(bID), baseDir);
      if (resources != null)
        while (resources.hasMoreElements()) {
          String resource = (String)resources.nextElement();
          if (resource.startsWith(baseFileName) && resource.toLowerCase().endsWith(".properties"))
            locs.addElement(resource.substring(baseFileName.length(), resource.length() - ".properties".length())); 
        }  
    } 
    String[] locales = new String[locs.size()];
    locs.copyInto(locales);
    return locales;
  }
  
  /**
   * Merges the entry paths of the bundle and, when PackageAdmin is available, of its attached
   * fragments, dropping duplicate paths. It returns null when nothing is found.
   */
  private static Enumeration findEntryPaths(Bundle bundle, String path) {
    Bundle[] fragments = (MetaDataManagerImpl.packageAdmin == null) ? null : MetaDataManagerImpl.packageAdmin.getFragments(bundle);
    Vector result = new Vector();
    addEntryPaths(bundle.getEntryPaths(path), result);
    if (fragments != null)
      for (int i = 0; i < fragments.length; i++)
        addEntryPaths(fragments[i].getEntryPaths(path), result);  
    return (result.size() == 0) ? null : result.elements();
  }
  
  private static void addEntryPaths(Enumeration ePaths, Vector pathList) {
    if (ePaths == null)
      return; 
    while (ePaths.hasMoreElements()) {
      Object path = ePaths.nextElement();
      if (!pathList.contains(path))
        pathList.addElement(path); 
    } 
  }
  
  /**
   * Each call wraps the stored OCDImpl objects in new ObjectClassDefinitionImpl instances. It
   * returns null for a null or unknown pid, when no configs were collected, or when a wrapped
   * provider is not a MetaTypeProviderExtern.
   */
  public ObjectClassDefinition[] getConfigurationObjects(String pid) {
    if (this.wrapped == null) {
      if (this.configs != null && pid != null) {
        Vector objectVec = (Vector)this.configs.get(pid);
        if (objectVec != null) {
          ObjectClassDefinition[] objects = new ObjectClassDefinition[objectVec.size()];
          for (int i = 0; i < objects.length; i++)
            objects[i] = new ObjectClassDefinitionImpl((OCDImpl)objectVec.elementAt(i)); 
          return objects;
        } 
      } 
    } else if (this.wrapped instanceof MetaTypeProviderExtern) {
      return ((MetaTypeProviderExtern)this.wrapped).getConfigurationObjects(pid);
    } 
    return null;
  }
  
  /**
   * Narrows the requested locale to one the bundle actually has, then loads the resource bundle
   * for the definition's localization base name, or for the default base name. The bundle is
   * loaded through the manager's loader when its security flag is set, and directly otherwise. A
   * locale with no match becomes null and then the empty string. The bundle is kept in a field and
   * also attached to the definition.
   */
  void setLocale(ObjectClassDefinitionImpl ocd, String locale) {
    if (locale != null)
      locale = getExistingLocale(locale, getLocales()); 
    String lz = ocd.rawOcd.localization;
    this.rb = Activator.mdManager.security ? 
      Activator.mdManager.getBundle((lz != null) ? lz : "OSGI-INF/l10n/bundle", (locale == null) ? "" : locale, Activator.bCtx.getBundle(this.bundleId)) : 
      ResourceBundle.getBundle((lz != null) ? lz : "OSGI-INF/l10n/bundle", (locale == null) ? "" : locale, Activator.bCtx.getBundle(this.bundleId));
    ((LocalizationElement)ocd).rb = this.rb;
  }
  
  /**
   * The pid must be a key of the map, or IllegalArgumentException is thrown. The stored OCDImpl is
   * stamped with this provider's bundle id, and localization is applied only when that id is set.
   */
  public ObjectClassDefinition getObjectClassDefinition(String pid, String locale) {
    ObjectClassDefinition ocd = null;
    if (this.wrapped == null) {
      if (pid == null || !this.pidToOCD.containsKey(pid))
        throw new IllegalArgumentException(NLS.fmt("[MetatypeProviderImpl] Invalid OCD pid: {0}", pid)); 
      OCDImpl ocdImpl = null;
      ObjectClassDefinitionImpl ocdDef = null;
      if (this.pidToOCD != null && !this.pidToOCD.isEmpty()) {
        ocdImpl = (OCDImpl)this.pidToOCD.get(pid);
        ocdDef = new ObjectClassDefinitionImpl(ocdImpl);
        ocd = ocdDef;
        ocdImpl.bundleID = this.bundleId;
      } 
      if (this.bundleId != -1L)
        setLocale(ocdDef, locale); 
    } else {
      ocd = this.wrapped.getObjectClassDefinition(pid, locale);
    } 
    return ocd;
  }
  
  public void writeObject(OutputStream out) throws IOException {
    writeObject(out, this.defaultWriteVersion);
  }
  
  /**
   * Captured once when the class loads, so later changes to the JVM default locale do not affect
   * it.
   */
  static String defLocale = Locale.getDefault().getLanguage();
  
  boolean rawData = false;
  
  /**
   * Layout: the version as an int, the bundle id as a long and the pid count as an int. Then, for
   * each pid, its UTF name and its definition; for version -2 this is followed by a config count
   * and each pid with its definition array.
   */
  protected void writeObject(OutputStream out, int version) throws IOException {
    PDataStream.writeInt(version, out);
    PDataStream.writeLong(this.bundleId, out);
    // A wrapped provider is written as a single definition for provPid, fetched with no locale.
    // The trailing zero sits where readObject expects the config count.
    if (this.wrapped != null && this.provPid != null) {
      ObjectClassDefinition ocd = this.wrapped.getObjectClassDefinition(this.provPid, null);
      PDataStream.writeInt(1, out);
      PDataStream.writeUTF(this.provPid, out);
      ObjectClassDefinitionImpl.writeObject(out, ocd, version);
      PDataStream.writeInt(0, out);
    } else {
      int size = this.pidToOCD.size();
      PDataStream.writeInt(size, out);
      Enumeration keys = this.pidToOCD.keys();
      Enumeration values = this.pidToOCD.elements();
      ObjectClassDefinitionImpl ocd;
      // The loop's update clause does the writing: after the body writes the pid and builds the
      // wrapper, the update copies rawData onto the wrapper and writes it. Pids and definitions
      // come from keys() and elements() walked side by side, and both enumerate the unchanged
      // table in the same order.
      for (int i = size; i-- > 0; ((LocalizationElement)ocd).rawData = this.rawData, ObjectClassDefinitionImpl.writeObject(out, ocd, version)) {
        Object pid = keys.nextElement();
        PDataStream.writeUTF(pid.toString(), out);
        ocd = new ObjectClassDefinitionImpl((OCDImpl)values.nextElement());
        // Unless rawData is set, each definition is localized to the JVM default language before
        // it is written.
        if (!this.rawData)
          setLocale(ocd, defLocale); 
      } 
      // Output for version -1 stops after the definitions; version -2 always writes a config
      // count, which is zero when there are none.
      if (version <= -2)
        if (this.configs != null && !this.configs.isEmpty()) {
          size = this.configs.size();
          PDataStream.writeInt(size, out);
          Enumeration configKeys = this.configs.keys();
          while (size-- > 0) {
            String pid = configKeys.nextElement().toString();
            // getConfigurationObjects returns the wrapped definitions for this pid, and writeArray
            // then serializes them.
            writeConfigs(out, pid, getConfigurationObjects(pid), version);
          } 
        } else {
          PDataStream.writeInt(0, out);
        }  
    } 
  }
  
  private void writeConfigs(OutputStream out, String pid, ObjectClassDefinition[] configs, int version) throws IOException {
    PDataStream.writeUTF(pid, out);
    ObjectClassDefinitionImpl.writeArray(out, configs, version);
  }
  
  /**
   * Reads one pid and its definition array and stores them as a Vector under that pid; a null
   * array stores nothing.
   */
  private void readConfigs(InputStream in, int version, Hashtable where) throws IOException {
    String pid = PDataStream.readUTF(in);
    OCDImpl[] configs = OCDImpl.readArray(in, version);
    if (configs != null) {
      Vector<OCDImpl> v = new Vector(configs.length);
      for (int i = 0; i < configs.length; i++)
        v.addElement(configs[i]); 
      where.put(pid, v);
    } 
  }
  
  /**
   * Reverses writeObject: any version other than -1 or -2 fails with IOException. Configs stay
   * null unless a -2 stream has a positive config count.
   */
  public void readObject(InputStream in) throws IOException {
    int version = PDataStream.readInt(in);
    if (version == -2 || version == -1) {
      this.bundleId = PDataStream.readLong(in);
      int length = PDataStream.readInt(in);
      this.pidToOCD = new Hashtable<Object, Object>(length, 1.0F);
      this.locales = null;
      for (int i = 0; i < length; i++) {
        String pid = PDataStream.readUTF(in);
        this.pidToOCD.put(pid, new OCDImpl(this.bundleId, in, version));
      } 
      this.configs = null;
      if (version <= -2) {
        length = PDataStream.readInt(in);
        if (length > 0) {
          this.configs = new Hashtable<Object, Object>();
          while (length-- > 0)
            readConfigs(in, version, this.configs); 
        } 
      } 
    } else {
      throw new IOException("Unsupported version " + version);
    } 
  }
  
  /**
   * Tries the locale itself, then repeatedly drops the part after its last underscore. With
   * locales {"de"}, "de_AT_var" tries "de_AT" and then matches "de". It returns null when nothing
   * matches or when no locale list exists.
   */
  private static String getExistingLocale(String locale, String[] locales) {
    if (locales != null)
      for (int i = 0; i < locales.length; i++) {
        if (locales[i].equals(locale))
          return locale; 
      }  
    if (locales != null) {
      int index = locale.lastIndexOf('_');
      if (index > -1)
        return getExistingLocale(locale.substring(0, index), locales); 
    } 
    return null;
  }
  
  public String toString() {
    StringBuffer buffer = new StringBuffer(300);
    buffer.append("MetatypeProvider {bundleId=").append(this.bundleId);
    if (this.wrapped != null) {
      buffer.append(", wrapped=").append(this.wrapped);
    } else {
      buffer.append(", pid-ocd map=").append(this.pidToOCD);
      buffer.append(", configs=").append(this.configs);
    } 
    buffer.append('}');
    return buffer.toString();
  }
  
  /**
   * Turns this into a delegating provider; provPid is the one pid that writeObject writes out for
   * it.
   */
  protected void init(MetaTypeProvider wrappedProvider, String providedPid) {
    this.wrapped = wrappedProvider;
    this.provPid = providedPid;
  }
  
  Enumeration getProvidedPids() {
    return this.pidToOCD.keys();
  }
  
  /**
   * Creates the map on first use, and rejects a null definition or a pid already present with
   * IllegalArgumentException.
   */
  void addOCD(OCDImpl ocd) {
    if (this.pidToOCD == null)
      this.pidToOCD = new Hashtable<Object, Object>(1, 1.0F); 
    if (ocd != null && !this.pidToOCD.containsKey(ocd.pid)) {
      this.pidToOCD.put(ocd.pid, ocd);
    } else {
      throw new IllegalArgumentException("[MetatypeProviderImpl::addOCD] NULL OCD or Duplicate PID.");
    } 
  }
}
