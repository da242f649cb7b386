/*
 * Records mouse events to a text file while registered as a listener on the event manager. record
 * opens the file under the tool's mouse directory, writes three header comment lines and then
 * registers itself; handleIMouseEvent then appends each event until stop unregisters and closes
 * the writer. storeMouseFile separately copies the events parsed from an existing file into a new
 * file whose name is prefixed with a display size.
 */
package test.bje.cp.mousetool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class MouseRecorder implements IMouseEventListener {
	private boolean recording;
	private BufferedWriter out = null;
	private IMouseEventManager eventManager = null;
	private File recordFile = null;
	private MouseTool tool = null;
	private int currentEventIndex;
	
	public MouseRecorder(MouseTool tool, IMouseEventManager eventManager) {
		this.tool = tool;
		this.eventManager = eventManager;
		recording = false;
		currentEventIndex = -1;
	}
	
	/**
	 * Events arriving before record or after stop are ignored; the first saved event brings the
	 * index from -1 to 0.
	 */
	public void handleIMouseEvent(IMouseEvent iMouseEvent) {
		if (!recording) {
			return;
		}
		debug("save " + iMouseEvent);
		currentEventIndex++;
		Utils.saveMouseEvent(out, iMouseEvent);
	}
	
	protected int getCurrentEventIndex() {
		if (!recording) {
			return -1;
		}
		return currentEventIndex;
	}
	
	protected void close() {
		debug("close");
		stop();
		tool = null;
		eventManager = null;
	}
	
	protected boolean isRecording() {
		return recording;
	}
	
	protected File getRecordingFile() {
		return recordFile;
	}
	
	/**
	 * The name is always resolved under the mouse directory, and an existing file is truncated.
	 * The flag is set and the listener added only after the header is written, so no event can
	 * precede the header.
	 */
	protected void record(String filename) throws Exception {
		if (recording) {
			throw new Exception("Currently recording: " + ((recordFile != null) ? recordFile.getAbsolutePath() : " null"));
		}
		currentEventIndex = -1;
		recordFile = new File(tool.getMouseDir(), filename);
		debug("start record: " + recordFile.getAbsolutePath());
		
		if (recordFile.exists()) {
			debug("will override existing file");
		}
		
		try {
			out = new BufferedWriter(new FileWriter(recordFile));
		}
		catch (Exception e) {
			throw new Exception("IO Error opening file: " + recordFile.getAbsolutePath() + ". Reason: " + e.getMessage());
		}
		
		// The panel serial comes from a system property, with a fixed fallback when it is unset.
		String serial = System.getProperty("bje.cp.atmel.serial", "3412.bebafeca");
		String date = Activator.dateFormmater.format(new Date());
		out.write("# Panel: " + serial + "\r\n");
		out.write("# DisplaySize: " + tool.getDisplaySize() + "\r\n");
		out.write("# Saved: " + date + "\r\n");
		out.flush();
		recording = true;
		eventManager.addIMouseEventListener(this);
	}
	
	/**
	 * Does nothing when the source is missing. The target sits in the mouse directory, named after
	 * the cp.display.size property (default 9) and an underscore, e.g. rec.txt becomes 9_rec.txt;
	 * its header records that size instead of the tool's. A write error is rethrown as a plain
	 * Exception, and the writer is closed in every case.
	 */
	protected void storeMouseFile(File outFile) throws Exception {
		if (!outFile.exists()) {
			return;
		}
		
		String displaySize = System.getProperty("cp.display.size", "9");
		BufferedWriter fout = null;
		debug("store " + outFile.getAbsolutePath());
		ArrayList events = Utils.parseMouseEvents(outFile);
		File inFile = new File(tool.getMouseDir(), displaySize + "_" + outFile.getName());
		if (inFile.exists()) {
			debug("will override existing file");
		}
		try {
			fout = new BufferedWriter(new FileWriter(inFile));
			String serial = System.getProperty("bje.cp.atmel.serial", "3412.bebafeca");
			String date = Activator.dateFormmater.format(new Date());
			fout.write("# Panel: " + serial + "\r\n");
			fout.write("# DisplaySize: " + displaySize + "\r\n");
			fout.write("# Saved: " + date + "\r\n");
			fout.flush();
			
			IMouseEvent iMouseEvent = null;
			for (int i = 0; i < events.size(); i++) {
				iMouseEvent = (IMouseEvent)events.get(i);
				Utils.saveMouseEvent(fout, iMouseEvent);
			}
			debug("stored " + inFile.getAbsolutePath());
		}
		catch (Exception e) {
			throw new Exception("IO Error opening file: " + inFile.getAbsolutePath() + ". Reason: " + e.getMessage());
		}
		finally {
			if (fout != null) {
				try {fout.close();}
				catch (Exception e2) {}
			}
		}
	}
	
	/**
	 * Unregisters before clearing the flag and closing the writer, then forgets the file, so
	 * getRecordingFile returns null afterwards.
	 */
	protected void stop() {
		if (!recording) {
			return;
		}
		eventManager.removeIMouseEventListener(this);
		recording = false;
		debug("stop record: " + recordFile.getAbsolutePath());
		if (out != null) {
			try {out.close();} catch (Exception e) {}
			out = null;
		}
		recordFile = null;
	}
	
	private void debug(String msg) {
		if (Logger.isDebugOn()) {
			Logger.debug("recorder", msg);
		}
	}
}
