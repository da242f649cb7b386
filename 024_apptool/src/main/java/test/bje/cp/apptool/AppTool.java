package test.bje.cp.apptool;

import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.osgi.framework.BundleContext;

/**
 * PluggableCommands implementation of the "bjea" command group.
 * The commands register and unregister dummy services, application
 * factories and GUI factories, and save them to a file.
 *
 */
public class AppTool implements PluggableCommands {

    public static final String GROUP_NAME = "bjea";

    public static final String HELP        = "This group enabled bje app commands";
    
    /**
     * An instance type is used as an index into this array: 0 prints as ALWAYS_PRESENT, 1 as
     * SINGLETON and 2 as MULTIPLE.
     */
    public static final String[] TYPES = {"ALWAYS_PRESENT", "SINGLETON", "MULTIPLE" };

    private BundleContext bc = null;
    
    /**
     * Entries keep their insertion order. A removal by index shifts the later entries down by one,
     * so indices printed earlier by ls can become stale.
     */
    private ArrayList factories = null;  
    private ArrayList guiFactories = null; 
    private ArrayList services = null; 
    
    /**
     * This is a relative path, so it resolves against the process working directory. Both loading
     * and saving use it.
     */
    String filename = "apptool.apps.txt";

  public AppTool(BundleContext bc) {
      System.out.println("[APPTOOL] dump bje.apptool.dump=" + Logger.dumpOn);
      
    this.bc = bc;
    this.factories = new ArrayList();
    this.guiFactories = new ArrayList();
    this.services = new ArrayList();
    // Loading must come after the three lists are created, because each loaded entry is registered
    // and appended to one of them.
    loadFile();
  }
  
  /**
   * Unregisters everything in the order GUI factories, application factories, services, then
   * empties each list so that a second call does nothing.
   */
  protected void cleanup() {
      
      for (int i=0; i < guiFactories.size(); i++) {
          DummyAPPGUIFactory factory = (DummyAPPGUIFactory) guiFactories.get(i);
          factory.unregister();
      }
      guiFactories.clear();
      
      for (int i=0; i < factories.size(); i++) {
          DummyAPPFactory factory = (DummyAPPFactory) factories.get(i);
          factory.unregister();
      }
      factories.clear();

      for (int i=0; i<services.size(); i++) {
      	  DummyService service = (DummyService)services.get(i); 
      	  service.unregister();
      }
      services.clear(); 
  }


  /**
   * The interface method
   *
   * @param command - the name of the command
   * @param args - the array with the rest of the typed values
   * @param out - The output stream to write the result
   */
  public void executeCommand(String command, String [] args, PrintStream out) {
    // Any exception from a handler is caught here and reported on out with its stack trace,
    // including a NumberFormatException from a non-numeric index or priority. The tool stays
    // usable afterwards.
    try {
      if (command.equals("ls")) {
    	  list(args,out);
      } else if ("regs".equals(command)) {
          registerService(args,out);
      } else if ("unregs".equals(command)) {
          unregisterService(args,out);
      } else if ("rega".equals(command)) {
          registerApplicationFactory(args,out);
      } else if ("unrega".equals(command)) {
          unregisterApplicationFactory(args,out);
      } else if ("regg".equals(command)) {
          registerGUIFactory(args,out);
      } else if ("unregg".equals(command)) {
          unregisterGUIFactory(args,out);
      } else if ("save".equals(command)) {
          saveFile(args,out);
      } else {
    	  out.println("unknown command");
      }
      
    } catch(Exception e) {
    	out.println("ERROR: " + e.getMessage());
    	e.printStackTrace(out);
    }
  }

  /**
   * This is mandatory interface method
   *
   * @return information for all commands
   */
  public CommandInfo [] getCommandsInfo() {
    // The array size must equal the number of entries filled in below, otherwise the assignment
    // overflows or trailing slots are left null.
    CommandInfo [] commands = new CommandInfo [8];
    int i=0;
    commands[i++] = new CommandInfo(new String[]{"ls"}, "List topics", new String [0]);
    commands[i++] = new CommandInfo(new String[]{"regg"}, "Register ApplicationGUIFactory", new String[] {"apptype","application type"});
    commands[i++] = new CommandInfo(new String[]{"unregg"}, "Unegister ApplicationGUIFactory", new String[] {"index", "ApplicationGUIFactory index"});
    commands[i++] = new CommandInfo(new String[]{"rega"}, "Register ApplicationFactory", new String[] {"apptype","application type","instanceType","0-ALWAYS_PRESENT {def}, 1-SINGLETON, 2-MULTIPLE",
    		                                                               "priority", "configuration priority"});
    commands[i++] = new CommandInfo(new String[]{"unrega"}, "Unegister ApplicationFactory", new String[] {"index", "ApplicationFactory index"});
    commands[i++] = new CommandInfo(new String[]{"regs"}, "Register CPConfigurable service", new String[] {"apptype","application type","priority","configuration priority"});
    commands[i++] = new CommandInfo(new String[]{"unregs"}, "Unegister CPConfigurable service", new String[] {"index", "Service index"});
    commands[i++] = new CommandInfo(new String[]{"save"}, "Save apps file", new String [0]);
    return commands;
  }
  

  /**
   * This is mandatory interface method
   * Returns the help message of the command group
   */
  public String getGroupHelpMessage() {
      return HELP;
  }

  /**
   * This is mandatory interface method
   * Returns the name of the command group
   */
  public String getGroupName() {
      return GROUP_NAME;
  }
  
  /*
   * Command processing methods
   */

  private void saveFile(String[] args, PrintStream out)
  {
	  File file = new File(filename);
	  PrintWriter fout = null;
	  try{
          out.println("Saving apps file: " + file.getAbsolutePath());
		  fout = new PrintWriter(new FileWriter(file));
		  
		  DummyService service = null;
		  DummyAPPFactory appFactory = null;
		  DummyAPPGUIFactory guiFactory = null;

		  // Each section starts with a bracketed header and a '#' comment line describing its
		  // fields, and ends with a ':' line. loadFile relies on these markers to find where each
		  // section begins and ends.
		  fout.println("[service]");
		  fout.println("# <service type>;<prio>");
		  for (int i =0; i<services.size(); i++)
		  {
			  service = (DummyService)services.get(i);
			  // The cast requires every entry in services to be a DummyService, otherwise
			  // the save fails and only the message below is printed.
			  fout.println(service.getType() + ";" + service.getConfigurationPriority());
		  }
		  fout.println(":");
		  fout.println("");
		  fout.println("[appfactory]");
		  fout.println("# <factory app type>;<factory instance type [0-always; 1-singleton, 2-multiple]>;<prio>");
		  for (int i = 0; i< factories.size(); i++)
		  {
			  appFactory = (DummyAPPFactory)factories.get(i);
			  // The priority is taken from getConfigurationPriority. In DummyAPPFactory that
			  // method returns the stored priority whatever type is passed in.
			  fout.println(appFactory.getDappType() + ";" + appFactory.getDinstanceType() + ";" + appFactory.getConfigurationPriority(appFactory.getDappType()));
		  }
		  fout.println(":");
		  fout.println("");
		  fout.println("[guifactory]");
		  fout.println("# <factory gui type>");
		  for (int i = 0; i< guiFactories.size(); i++)
		  {
			  guiFactory = (DummyAPPGUIFactory)guiFactories.get(i);
			  fout.println(guiFactory.getDappType());
		  }
		  fout.println(":");
		  fout.println("");
		  // PrintWriter does not throw on write failures; it only sets an error flag. Flushing and
		  // then calling checkError is the only way a disk error shows up here.
		  fout.flush();
		  if (fout.checkError()) {
			  out.println("FAILED to save apps file: " + file.getAbsolutePath() + ".Reason: write error");
		  }
	  }
	  catch(Exception e)
	  {
          // This catches failures such as an unwritable path from the FileWriter constructor. A
          // ClassCastException from an unexpected list entry also ends up here.
          out.println("FAILED to save apps file: " + file.getAbsolutePath() + ".Reason: " + e.getMessage());
	  }
	  finally
	  {
		  if (fout != null)
			try{fout.close();}catch(Exception e){}          
	  }
  }

  private void loadFile()
  {
      File file = new File(filename);
      // A missing file is not an error; the tool simply starts with empty lists.
      if (file.exists()==false) return;
      
      System.out.println("Loading apps file: " + file.getAbsolutePath());
      BufferedReader fin = null;
      // next is set when a section ends with ':'. The outer loop then reads a fresh line for the
      // next header instead of testing the ':' line against the other section headers.
      boolean next = false;
      try{
          fin = new BufferedReader(new FileReader(file));
          String line = null;
          while ( (line = fin.readLine()) != null) {
              next = false;
              line = line.trim();
              System.out.println(line);
              if (line.length() == 0) continue; // empty line
              if (line.startsWith("#")) continue; // comment
              // Sections may come in any order. If a header is not [service], control falls
              // through to the [appfactory] and [guifactory] tests on the same line.
              if (line.startsWith("[service]")) {
                  // read services lines
                  while( (line = fin.readLine()) != null){ // read service line
                      line = line.trim();
                      if (line.length()==0) continue; // empty line
                      if (line.startsWith("#")) continue; // comment
                      if (line.startsWith(":")) {
                          next = true;
                          break; // next section
                      }
                      StringTokenizer st = new StringTokenizer(line, ";");
                      // A line needs at least two ';'-separated fields, and any fields after the
                      // second are ignored. For example, "mail;500" registers type mail with
                      // priority 500, while "mail" alone is reported and skipped.
                      if (st.countTokens() < 2) {
                          System.out.println(" WRONG serivce line\r\n " + line);
                          continue;
                      }
                      String serviceType = st.nextToken();
                      // A non-numeric priority throws NumberFormatException, which ends the whole
                      // load at the catch below. Entries registered before that point stay
                      // registered.
                      int prio = Integer.parseInt(st.nextToken());
                      System.out.println(" Register service: "  + serviceType +" prio: " + prio);
                      // registerService0 skips types that are already present, so duplicate lines
                      // in the file register only once.
                      registerService0(serviceType, prio);
                  }
              }
              // A null line here means the inner loop reached the end of the file without finding
              // ':', so nothing is left to parse.
              if (line == null) break;
              if (next) continue;
              if (line.startsWith("[appfactory]")) {
                  // read appfactory lines
                  while( (line = fin.readLine()) != null){ // read app factory line
                      line = line.trim();
                      if (line.length()==0) continue; // empty line
                      if (line.startsWith("#")) continue; // comment
                      if (line.startsWith(":")) {
                          next = true;
                          break; // next section
                      }
                      StringTokenizer st = new StringTokenizer(line, ";");
                      // Example: "voice;2;500" gives appType voice, instanceType 2 (MULTIPLE) and
                      // priority 500. Lines with fewer than three fields are skipped.
                      if (st.countTokens() < 3) {
                          System.out.println(" WRONG app factory line\r\n " + line);
                          continue;
                      }
                      String appType = st.nextToken();
                      // Unlike the rega command, this path does not check that the instance type
                      // is within 0..2.
                      int instanceType = Integer.parseInt(st.nextToken());
                      int prio = Integer.parseInt(st.nextToken());
                      System.out.println(" Register ApplicationFactory: "  + appType + " instance: " + instanceType + " prio: " + prio);
                      registerApplicationFactory0(appType, instanceType, prio);
                  }
              }
              if (line == null) break;
              if (next) continue;
              if (line.startsWith("[guifactory]")) {
                  // read guifactory lines
                  while( (line = fin.readLine()) != null){ // read gui factory line
                      line = line.trim();
                      if (line.length()==0) continue; // empty line
                      if (line.startsWith("#")) continue; // comment
                      if (line.startsWith(":")) {
                          next = true;
                          break; // next section
                      }
                      StringTokenizer st = new StringTokenizer(line, ";");
                      // Only a line with no non-';' text, such as ";", has zero tokens. Any other
                      // text registers a GUI factory for its first field.
                      if (st.countTokens() < 1) {
                          System.out.println(" WRONG gui factory line\r\n " + line);
                          continue;
                      }
                      String guiType = st.nextToken();
                      System.out.println(" Register GUIFactory: "  + guiType);
                      registerGUIFactory0(guiType);
                  }
              }
              // This also falls through for lines that match no section header, so stray text
              // between sections is ignored.
              if (line == null) break;
              
          }
      }catch(Exception e){
          System.out.println("FAILED to load apps file: " + file.getAbsolutePath() + ".Reason: " + e.getMessage());
          e.printStackTrace();
      }
      finally {
          if (fin != null) {
              try{fin.close();}catch(Exception e){}
          }
      }
  }
  /**
   * Lists the registered services, application factories and GUI factories.
   */
  private void list(String[] args, PrintStream out) {
	  out.println("");
	  out.println("CPConfigurable service");
	  out.println("------------------");
	  for (int i=0; i<services.size(); i++) {
		  DummyService service = (DummyService)services.get(i);
		  // The bracketed number is the list index that unregs expects.
		  out.println("[" + i + "]\t" + service.getType() + " prio: " + service.getConfigurationPriority());
	  }
	  out.println("");
      out.println("ApplicationFactory");
      out.println("------------------");
      for (int i=0; i<factories.size(); i++) {
      	  DummyAPPFactory factory = (DummyAPPFactory)factories.get(i); 
      	  // The stored instance type selects the label from TYPES; for example, 1 prints
      	  // "[SINGLETON]".
      	  out.println("[" + i + "]\t" + factory.getDappType() + " [" + TYPES[factory.getDinstanceType()] + "] prio: " + factory.getConfigurationPriority(factory.getDappType()));
      }
      out.println("");
      out.println("ApplicationGUIFactory");
      out.println("------------------");
      for (int i=0; i<guiFactories.size(); i++) {
          DummyAPPGUIFactory factory = (DummyAPPGUIFactory)guiFactories.get(i); 
          out.println("[" + i + "]\t" + factory.getDappType());
      }

  }
  
  private void registerApplicationFactory(String[] args, PrintStream out) throws Exception
  {
	  // Arguments are appType [instanceType [priority]]. Omitted values default to instance type 0
	  // (ALWAYS_PRESENT) and priority 1000.
	  if (args.length<1) {
        out.println("Missing appType");
        return;
	  }
	  String appType = args[0].trim();
	  if (appType.length() == 0) {
		  out.println("Invalid appType");
		  return;
	  }
	  int instanceType = 0;
      if (args.length > 1) {
          instanceType = Integer.parseInt(args[1]);
          // Only 0, 1 and 2 are accepted, which are exactly the indices TYPES covers.
          if (instanceType < 0 || instanceType > 2) {
              out.println("Unsupported instanceType: " + instanceType + ". Must be 0..2");
              return;
          }
      }
      int priority = 1000;
      if (args.length > 2) {
          // The priority has no range check, so any int, including a negative one, is stored.
          priority = Integer.parseInt(args[2]);
      }
      if (registerApplicationFactory0(appType, instanceType, priority) == false) {
			  out.println("Factory appType: " + appType + " already registered");
      }
  }  
  
  private boolean registerApplicationFactory0(String appType, int instanceType, int priority)
  {
	  DummyAPPFactory factory = null; 
      // Uniqueness is by application type string alone. A second rega for the same type is refused
      // even if its instance type or priority differ.
      for (int i=0; i<factories.size(); i++) {
    	  factory = (DummyAPPFactory)factories.get(i); 
    	  
    	  if (factory.getDappType().equals(appType)) {
			  // the factory is already registered
    		  return false;
	      }
	  }
      // The factory is registered with the framework before it is added to the list, so a listed
      // factory always has a registration.
      DummyAPPFactory newFactory = new DummyAPPFactory(bc, appType, instanceType, priority);
      newFactory.register();
      factories.add(newFactory);
      return true;
  }
  
  private void unregisterApplicationFactory(String[] args, PrintStream out) throws Exception {
	  // With no argument, all application factories are unregistered and the list is emptied.
	  if (args.length == 0) {
	      for (int i=0; i<factories.size(); i++) {
	    	  DummyAPPFactory factory = (DummyAPPFactory)factories.get(i); 
	    	  factory.unregister();
	      }
	      factories.clear();
	      return;
      }
      int index = Integer.parseInt(args[0]);
	  // The index must be within 0..size-1. With an empty list, every index is rejected.
	  if (index<0 || index>factories.size()-1) {
          out.println("Invalid app index: " + index);
		  return;
      }
	  // Removing the factory shifts later factories down by one index, and then its registration
	  // is withdrawn.
	  DummyAPPFactory factory = (DummyAPPFactory)factories.remove(index);
      factory.unregister();
	  
  }

  /**
   * 
   * @param args - appType [priority]
   * @throws Exception
   */
  private void registerService(String [] args, PrintStream out) throws Exception 
  {
	  if (args.length<1) {
        out.println("Missing appType");
        return;
	  }
	  String appType = args[0].trim();
	  if (appType.length() == 0) {
		  out.println("Invalid appType");
		  return;
	  }
      int priority = 1000;
      if (args.length > 1) {
          priority = Integer.parseInt(args[1]);
      }
      if (registerService0(appType,priority) == false) {
			  out.println("Service appType: " + appType + " already registered");
      }
  }  
  private boolean registerService0(String appType, int priority)
  {
	  DummyService service = null; 
      for (int i=0; i<services.size(); i++) {
    	  service = (DummyService)services.get(i); 
    	  
    	  // Only the type is compared, so re-registering a type with a different priority is
    	  // refused rather than updating the priority.
    	  if (service.getType().equals(appType)) {
			  // the service is already registered
    		  return false;
	      }
	  }
      DummyService newService = new DummyService(bc, appType, priority);
      newService.register();
      services.add(newService);
      return true;
  }
  
  private void unregisterService(String [] args, PrintStream out) throws Exception {
	  // With no index, every service is unregistered and the list cleared, which matches unrega
	  // and unregg.
	  if (args.length<1) {
	      for (int i=0; i<services.size(); i++) {
	    	  DummyService service = (DummyService)services.get(i); 
	    	  service.unregister();
	      }
	      services.clear();
	      return;
      }
      int index = Integer.parseInt(args[0]);
	  // The bounds check mirrors the factory case; for example, with 2 services only 0 and 1 are
	  // valid.
	  if (index<0 || index>services.size()-1) {
          out.println("Invalid service index: " + index);
		  return;
      }
	  DummyService service = (DummyService)services.remove(index);
      service.unregister();
	  
  }

  private void registerGUIFactory(String[] args, PrintStream out) throws Exception
  {
	  if (args.length<1) {
        out.println("Missing appType");
        return;
	  }
	  String appType = args[0].trim();
	  if (appType.length() == 0) {
		  out.println("Invalid appType");
		  return;
	  }
	  // GUI factories carry only a type, so the duplicate check is the only thing that can refuse
	  // a registration.
	  if (registerGUIFactory0(appType) == false) {
	      out.println("GUIFactory appType: " + appType + " already registered");
	  }
  }
  private boolean registerGUIFactory0(String appType)
  {
      for ( int i=0; i<guiFactories.size(); i++) {
          DummyAPPGUIFactory factory = (DummyAPPGUIFactory)guiFactories.get(i);
          if (factory.getDappType().equals(appType)) {
              return false;
          }
      }
      DummyAPPGUIFactory newFactory = new DummyAPPGUIFactory(bc, appType);
      newFactory.register();
      guiFactories.add(newFactory);
      return true;
  }

  private void unregisterGUIFactory(String [] args, PrintStream out) throws Exception {
      // No argument means every GUI factory is removed.
      if (args.length == 0) {
          for (int i=0; i< guiFactories.size(); i++) {
              DummyAPPGUIFactory guiFactory = (DummyAPPGUIFactory)guiFactories.get(i);
              guiFactory.unregister();
          }
          guiFactories.clear();
          return;
      }
      int index = Integer.parseInt(args[0]);
      if (index<0 || index > guiFactories.size()-1) {
          out.println("Invalid gui index: " + index);
          return;
      }
      // Later GUI factories move down one index after this removal.
      DummyAPPGUIFactory factory = (DummyAPPGUIFactory)guiFactories.remove(index);
      factory.unregister();
      
  }
  
  private void dump(String msg) {
      Logger.dump("[APPTOOL] " + msg);
  }
}
