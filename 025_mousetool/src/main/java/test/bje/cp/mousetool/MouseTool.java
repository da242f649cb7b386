/*
 * Shell command group that records mouse events to files, plays them back, merges two recordings
 * and reports status, all driven through executeCommand. The constructor builds one event manager,
 * player and recorder that every command shares. It also opens an OSGi ServiceTracker whose
 * callbacks hand the current ShellGUI service to the event manager and, when that service goes
 * away, stop any playback or recording. Playing and recording exclude each other: each start path
 * refuses while either one is active. cleanup closes the tracker and the three components and then
 * sets their fields to null.
 */
package test.bje.cp.mousetool;

import com.zennotec.cp.app.guimodel.spi.ShellGUI;
import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class MouseTool implements PluggableCommands, ServiceTrackerCustomizer, IMouseEventListener
{

    public final static String GROUP_NAME = "bjem";
    public final static String HELP = "This group enabled bje mouse commands";
    
    /**
     * LDAP filter built once at class load, giving "(|(objectClass=<ShellGUI class name>))". It
     * loads the class by name through loadClass, which turns a missing class into
     * NoClassDefFoundError, so class initialization fails when ShellGUI is not visible.
     * shellGUIClass is declared below with no initializer, so the value stored here is kept.
     */
    private static final String FILTER = "(|" + "(objectClass="
                                         + (MouseTool.shellGUIClass == null
                                            ? (MouseTool.shellGUIClass = loadClass("com.zennotec.cp.app.guimodel.spi.ShellGUI"))
                                            : MouseTool.shellGUIClass).getName() + ')' + ')';
    
    private BundleContext bc = null;
    private ServiceTracker tracker;
    
    private MousePlayer player = null;
    private MouseRecorder recorder = null;
    private IMouseEventManager eventManager = null;
    
    /**
     * Root for stored files, taken from the mbs.storage.root system property or "storage" relative
     * to the working directory; read once when the object is built.
     */
    private File storageDir = new File(System.getProperty("mbs.storage.root", "storage"));
    /**
     * Set lazily by getMouseDir.
     */
    private File mouseDir = null;
    
    
    public MouseTool(BundleContext bc) 
    {
        this.bc = bc;
        eventManager = new IMouseEventManager();
        player = new MousePlayer(this);
        recorder = new MouseRecorder(this, eventManager);
        
        // The tracker is opened last because open reports already-registered ShellGUI services
        // through addingService straight away, and that path needs eventManager set. Any exception
        // here, such as from createFilter, is dropped and leaves tracker null, so no ShellGUI
        // reaches the event manager.
        try {
            tracker = new ServiceTracker(bc, bc.createFilter(FILTER), this);
            tracker.open();
        }catch(Exception ex) {}
    }
    
    protected String getDisplaySize() 
    {
        return System.getProperty("cp.display.size", "9");
    }
    
    protected File getStorageDir()
    {
        return storageDir;
    }
    
    /**
     * Returns <storage>/mouserecords, creating the directories on any call where they do not
     * exist; combine writes its result file here.
     */
    protected File getMouseDir()
    {
        if (mouseDir == null)
        {
            mouseDir = new File(getStorageDir(), "mouserecords");
        }
        
        if (!mouseDir.exists()) {
            mouseDir.mkdirs();
        }
        return mouseDir;
    }
    
    /**
     * Closes the tracker first: closing it calls removedService for each tracked ShellGUI, and
     * handleRemovedShellGUI then uses eventManager, player and recorder, which must still be set.
     * The fields are nulled only after everything is closed.
     */
    protected void cleanup()
    {
        if (tracker != null) {
            tracker.close();
        }
        if (player != null) {
            player.close();
        }
        if (recorder != null) {
            recorder.close();
        }
        if (eventManager != null) {
            eventManager.close();
        }
        
        tracker = null;
        eventManager = null;
        recorder = null;
        player = null;
    }
    
    // implementing PluggableCommands
    
    public void executeCommand(String command, String[] args, PrintStream out) 
    {
        // Dispatches on the exact, case-sensitive command name. Any exception from a handler, such
        // as a NumberFormatException from bad play arguments or the wrapped write error from
        // combine, is printed with its stack trace to out instead of reaching the shell.
        try
        {
            if (command.equals("add")) 
            {
                addMouseListener(args, out);
            }
            else if (command.equals("remove")) 
            {
                removeMouseListener(args, out);
            }
            else if (command.equals("play")) 
            {
                play(args, out);
            }
            else if (command.equals("stop")) 
            {
                stop(args, out);
            }
            else if (command.equals("record")) 
            {
                record(args, out);
            }
            else if (command.equals("debug")) 
            {
                debug(args, out);
            }
            else if (command.equals("status")) 
            {
                status(args, out);
            }
            else if (command.equals("combine")) 
            {
                combine(args, out);
            }
            else
            {
                out.println("unknown command");
            }
        }
        catch(Exception e) 
        {
            out.println("ERROR: " + e.getMessage()); 
            e.printStackTrace(out);
        }
    }

    public CommandInfo[] getCommandsInfo() 
    {
        // The array size must match the eight entries filled below; adding a command without
        // growing it throws ArrayIndexOutOfBoundsException. Each argument array lists name and
        // description pairs; bracketed names are optional and braces in a description give the
        // default the handler uses.
        CommandInfo[] cis = new CommandInfo[8];
        int i = 0;
        
        cis[i++] = new CommandInfo(new String[] {"status"}, "Current status", new String[]{});
        cis[i++] = new CommandInfo(new String[] {"debug"}, "Set debug on/off", new String[]{"[debugOn]", "set debug true|false"});
        cis[i++] = new CommandInfo(new String[] {"add"}, "Add mouse listener", new String[]{});
        cis[i++] = new CommandInfo(new String[] {"remove"}, "Remove mouse listener", new String[]{});
        cis[i++] = new CommandInfo(new String[] {"play"}, "Play mouse events", new String[]{"[filename]", "filename for play {mouse_events.txt}",
                                                                                            "[cycles]", "number of cycles: {1},  0 means until stop",
                                                                                            "[cycleWait]", "wait after each cycle in mils {1000}",
                                                                                            "[gcCall]", "number of GC calls after each cycle {0}",
                                                                                            "[callSnapshot]", "to create snapshot after each cycle {false}"});

        cis[i++] = new CommandInfo(new String[] {"record"}, "Record mouse events", new String[]{"[filename]", "filename for record {mouse_events.txt}"});
        cis[i++] = new CommandInfo(new String[] {"stop"}, "Stop play/record mouse events", new String[]{});
        
        cis[i++] = new CommandInfo(new String[] {"combine"}, "Combine 2 files", new String[]{"file1", "File1 path", 
                                                                                            "file2", "File2 path",
                                                                                            "[result]", "Result filename {combined.txt}"});
        
        return cis;
    }
    

    public String getGroupHelpMessage() 
    {
        return HELP;
    }
    
    public String getGroupName() 
    {
        return GROUP_NAME;
    }
    
    // implementing ServiceTrackerCustomizer

    public Object addingService(ServiceReference sr) 
    {
        // The object returned here is what the tracker later passes back to removedService.
        Object res = bc.getService(sr);
        
        if (res instanceof ShellGUI) 
        {
            handleAddedShellGUI((ShellGUI) res);
        }
        
        return res;
    }

    public void removedService(ServiceReference sr, Object res) 
    {
        if (res instanceof ShellGUI) 
        {
            handleRemovedShellGUI();
        }
        // Releases the reference taken by bc.getService in addingService.
        bc.ungetService(sr);
    }

    public void modifiedService(ServiceReference sr, Object res) 
    {
    }

    
    /**
     * Receives events only after the add command has registered this object; each one is printed
     * to standard output.
     */
    public void handleIMouseEvent(IMouseEvent evt)
    {
        dump("" + evt);
    }

    
    /**
     * Each of these three helpers returns false once cleanup has cleared eventManager, and
     * otherwise returns the manager's result.
     */
    protected boolean addIMouseEventListener(IMouseEventListener l) 
    {
        if (eventManager == null) {
            return false;
        }
        
        return eventManager.addIMouseEventListener(l);
    }
    
    protected boolean removeIMouseEventListener(IMouseEventListener l) 
    {
        if (eventManager == null) {
            return false;
        }
        
        return eventManager.removeIMouseEventListener(l);
    }
    
    protected boolean sendIMouseEvent(IMouseEvent evt) 
    {
        if (eventManager == null) {
            return false;
        }
        
        return eventManager.sendIMouseEvent(evt);
    }
    
    protected boolean startPlay(String filename) throws Exception
    {
        // Plays once with a 1000 ms wait, no GC calls and no snapshot, the same defaults play uses
        // when arguments are left out.
        return startPlay(filename, 1, 1000, 0, false);
    }
    
    protected boolean startPlay(String filename, int cycles, long cycleWait, int gcCalls, boolean callSnapshot) throws Exception
    {
        // Refuses while recording or playing, returning false without touching the player's
        // settings.
        if (recorder.isRecording()) {
            return false;
        }
        
        if (player.isPlaying()) {
            // player is busy
            return false;
        }
        
        // The settings go onto the shared player before play because play takes only the filename;
        // any exception is printed to standard error and reported as false.
        try {
            player.setCycles(cycles);
            player.setCycleWait(cycleWait);
            player.setGCCalls(gcCalls);
            player.setCallSnapshot(callSnapshot);
            return player.play(filename);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
      
    }
    
    protected boolean startRecord(String filename)
    {
        // Same exclusion as startPlay, checked in the opposite order; false means busy or that
        // recorder.record threw.
        if (player.isPlaying()) {
            // player is busy
            return false;
        }
        
        if (recorder.isRecording()) {
            // already recording
            return false;
        }
        
        try 
        {
            recorder.record(filename);
            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
    * @return recording file if recorder was recording, otherwise null. 
    */
    protected File stopRecord() 
    {
        if (recorder.isRecording()) {
            // Takes the file before calling stop so the caller can print which recording ended.
            File f = recorder.getRecordingFile();
            recorder.stop();
            return f;
        }
        return null;
    }

    /**
    * @return playing file if player was playing, otherwise null. 
    */
    protected File stopPlay() 
    {
        if (player.isPlaying()) {
            File f = player.getPlayingFile();
            player.stop();
            return f;
        }
        
        return null;
    }
    
    
    protected MouseRecorder getRecorder() 
    { 
        return recorder; 
    }
    
    protected MousePlayer getPlayer() 
    { 
        return player; 
    }
    
    
    private void handleAddedShellGUI(ShellGUI shellGUI) 
    { 
        if (eventManager != null) {
            eventManager.setShellGUI(shellGUI); 
        }
    }
    
    /**
     * Called when the ShellGUI service goes away: the event manager loses its GUI, then any
     * playback and recording are stopped, each reported on standard output since no command stream
     * is at hand.
     */
    private void handleRemovedShellGUI()
    { 
        if (eventManager != null) {
            eventManager.setShellGUI(null); 
        }
        File recordFile = stopPlay();
        
        if (recordFile != null) {
            System.out.println("stop playing: " + recordFile.getAbsolutePath());
        }
        
        recordFile = stopRecord();
        if (recordFile != null) {
            System.out.println("stop recording: " + recordFile.getAbsolutePath());
        }
    }
    
    private void debug(String[] args, PrintStream out) throws Exception
    {
        // With no argument it only prints the flag; any value other than exactly "true" turns
        // debug off.
        if (args.length < 1)
        {
            out.println("DebugOn: " + Logger.debugOn);
            return;
        }
        
        boolean f = args[0].equals("true");
        out.println("Set DebugOn: " + f);
        Logger.debugOn = f;
    }
    
    private void status(String[] args, PrintStream out) throws Exception
    {
        // Playback is checked first, so only one state is printed even if both report active.
        if (player.isPlaying()) {
            out.println("Playing: " + player.getPlayingFile().getAbsolutePath()
                        +"\r\n Current Cycle: " + player.getCurrentCycle()
                        +"\r\n Current Event index: " + player.getCurrentEventIndex()
                        ); 
        }
        else if (recorder.isRecording()) {
            out.println("Recording: " + recorder.getRecordingFile().getAbsolutePath()
                        + "\r\n Current Event index: " + recorder.getCurrentEventIndex()
                        ); 
        }
        else {
            out.println("Idle"); 
        }
        
    }
    
    /**
     * Merges two recordings into one file in the mouse directory: file1's events unchanged, then
     * file2's events shifted in time so file2 starts 5 seconds after file1's last event.
     */
    private void combine(String[] args, PrintStream out) throws Exception
    {
        if (args.length < 2) {
            out.println("Missing arguments"); 
            return;
        }
        
        // Input paths resolve against the working directory, while the result name resolves
        // against getMouseDir.
        File file1 = new File(args[0]);
        
        if (!file1.exists())
        {
            out.println("Missing file1: " + file1.getAbsolutePath() ); 
            return;
        }
        
        File file2 = new File(args[1]);
        
        if (!file2.exists())
        {
            out.println("Missing file2: " + file2.getAbsolutePath() ); 
            return; 
        }
        
        String resultFilename = "combined.txt";
        if (args.length > 2) {
            resultFilename = args[2];
        } 
        
        File resultFile = new File(getMouseDir(), resultFilename);
        out.println("combine "+file1.getAbsolutePath()+" with "+file2.getAbsolutePath() );
        ArrayList events1 = Utils.parseMouseEvents(file1);
        out.println(" parsed events1: " + events1.size());
        
        
        if (events1.size() == 0) {
            out.println("No events in file1"); 
            return; 
        }
        
        ArrayList events2 = Utils.parseMouseEvents(file2);
        out.println(" parsed events2: " + events2.size());
        
        if (events2.size()==0) {
            out.println("No events in file2"); 
            return; 
        }
        
        //combine
        ArrayList combinedList = new ArrayList();
        combinedList.addAll(events1);
        
        //set gap 5 secs
        IMouseEvent lastFile1Event = (IMouseEvent)events1.get(events1.size()-1);
        IMouseEvent firstFile2Event = (IMouseEvent)events2.get(0);
        // Example: file1 ends at 10000 and file2 starts at 50000, so delta = 50000 - (10000 +
        // 5000) = 35000 and file2's first event becomes 15000. If file2 starts before that point,
        // delta is negative and its events move later. Gaps between file2's own events stay the
        // same.
        long delta = firstFile2Event.getTimestamp() - (lastFile1Event.getTimestamp() + 5000);
        out.println("delta: "+delta); 
        
        IMouseEvent iMouseEvent = null;
        
        for (int i=0; i < events2.size(); i++) 
        {
            iMouseEvent = (IMouseEvent)events2.get(i);
            // Shifts the parsed event objects in place; these same objects are then written out.
            iMouseEvent.setTimestamp(iMouseEvent.getTimestamp() - delta);
            combinedList.add(iMouseEvent);
        }
        
        BufferedWriter fout = null;
        
        
        try {
            // Header lines start with '#', which parseMouseEvents skips, so the result can itself
            // be combined again.
            String date = Activator.dateFormmater.format(new Date());
            fout = new BufferedWriter(new FileWriter(resultFile));
            fout.write("# File1: " + file1.getAbsolutePath() + "\r\n");
            fout.write("# File2: " + file2.getAbsolutePath() + "\r\n");
            fout.write("# Saved: " + date + "\r\n");
            fout.flush();
            
            for (int i=0; i < combinedList.size(); i++)
            {
                iMouseEvent = (IMouseEvent)combinedList.get(i);
                Utils.saveMouseEvent(fout, iMouseEvent);
            }
            
            out.println("stored "+resultFile.getAbsolutePath()); 
        }
        catch(Exception ex)
        {
            // Any write failure is rethrown with the result path so executeCommand prints it; the
            // finally block still closes the writer.
            throw new Exception("IO Error opening file: " + resultFile.getAbsolutePath() + ". Reason: " + ex.getMessage()); 
        }
        finally {
            if (fout != null) {
                try {fout.close(); } catch(Exception ex) {}
            }
        }
        
        
    }
    
    private void addMouseListener(String[] args, PrintStream out) throws Exception
    {
        boolean res = addIMouseEventListener(this);
        out.println("MouseListener added: " + res); 
    }
    
    private void removeMouseListener(String[] args, PrintStream out) throws Exception
    {
        boolean res = removeIMouseEventListener(this);
        out.println("MouseListener removed: " + res); 
    }
    
    
     /**
      * Positional arguments are filename, cycles, cycleWait in ms, gcCalls and callSnapshot, and
      * each one left out keeps its default; for example "play a.txt 3" uses a.txt, 3 cycles and a
      * 1000 ms wait. These busy checks give specific messages before startPlay repeats them.
      */
     private void play(String[] args, PrintStream out) throws Exception
     {
         if (recorder.isRecording()) {
            out.println("currently recording"); 
            return;
         }
        
         if (player.isPlaying()) {
             // player is busy
            out.println("currently playing"); 
            return;  
         }
         
         String filename = "mouse_events.txt";
         if (args.length > 0) {
            filename = args[0];
         }
         int cycles = 1;
         
         if (args.length > 1) {
             cycles = Integer.parseInt(args[1]);
         }
    
         long cycleWait = 1000;
         if (args.length > 2) {
              cycleWait = Long.parseLong(args[2]);
         }
         
         int gcCalls = 0;
         if (args.length > 3)
         {
             gcCalls = Integer.parseInt(args[3]);
         }
         
         boolean callSnapshot = false;
         if (args.length> 4) {
            callSnapshot = args[4].equals("true");
         }
         
         boolean res =  startPlay(filename, cycles, cycleWait, gcCalls, callSnapshot);
         if (!res) {
            out.println("play not started"); 
         }
     }
     
     /**
      * Defaults to mouse_events.txt; on success the path printed is the recorder's own file, not
      * the raw argument.
      */
     private void record(String[] args, PrintStream out) throws Exception
     {
         if (player.isPlaying()) {
             // player is busy
            out.println("currently playing"); 
            return; 
         }
         
         if (recorder.isRecording()) {
             // already recording
            out.println("currently recording"); 
            return; 
         }
         
        
         String filename = "mouse_events.txt";
         if (args.length > 0) {
            filename = args[0];
         }
         boolean res =  startRecord(filename);
         if (res) {
            out.println("start recording: " + recorder.getRecordingFile().getAbsolutePath()); 
         }
         else {
             out.println("record not started"); 
         }
     }
     
     /**
      * Stops whichever of playback and recording is active and prints nothing for one that was
      * idle.
      */
     private void stop(String[] args, PrintStream out) throws Exception
     {
        File recordFile = stopPlay();
        if (recordFile != null) {
            out.println("stop playing: " + recordFile.getAbsolutePath()); 
        }
        
        recordFile = stopRecord();
        if (recordFile != null) {
            out.println("stop recording: " + recordFile.getAbsolutePath()); 
        }
     }
     
    private void dump(String msg) {
        System.out.println("[mousetool] "+msg); 
    } 
    /**
     * Holds the ShellGUI class used by FILTER; filled during static initialization.
     */
    static Class shellGUIClass;
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, which is unchecked, so the call fits
     * in a static field initializer.
     */
    static Class loadClass(String className )
    {
        try
        {
            return Class.forName( className );
 
        }
        catch( ClassNotFoundException ex )
        {
            throw new NoClassDefFoundError( ex.getMessage() );
        }
    }
}
