package test.bje.cp.mousetool;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;

/**
 * The page /bjem: the status, the recordings in the mouse records folder, and the actions given by
 * the parameter <code>action</code>: <code>play</code>, <code>section</code> (from the event
 * <code>index</code> up to the next press), <code>record</code> and <code>store</code> (a file of
 * the panel copied in with a fresh header), each with <code>file</code>, and <code>stop</code>.
 */
public class MouseServlet extends HttpServlet {

	private MouseTool tool;

	public MouseServlet(BundleContext bc, MouseTool tool) {
		this.tool = tool;
	}

	protected void cleanup() {
		tool = null;
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		MouseTool t = tool;
		if (t == null || t.getPlayer() == null) {
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "mouse tool stopped");
			return;
		}
		String message = null;
		try {
			message = action(t, request.getParameter("action"), request.getParameter("file"), request.getParameter("index"));
		} catch (Exception e) {
			message = "ERROR: " + e.getMessage();
		}
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<html><head><title>Mouse tool</title><link rel=\"stylesheet\" href=\"/bjem/res/bjem.css\"></head><body>");
		out.println("<h2>Mouse tool</h2>");
		if (message != null) {
			out.println("<p id=\"message\">" + escape(message) + "</p>");
		}
		MousePlayer player = t.getPlayer();
		MouseRecorder recorder = t.getRecorder();
		out.print("<p class=\"status\" id=\"status\">");
		if (player.isPlaying()) {
			out.print("Playing " + escape(player.getPlayingFile().getName()) + ", cycle " + player.getCurrentCycle() + ", event " + player.getCurrentEventIndex());
		} else if (recorder.isRecording()) {
			out.print("Recording " + escape(recorder.getRecordingFile().getName()) + ", event " + recorder.getCurrentEventIndex());
		} else {
			out.print("Idle");
		}
		out.println(" <form method=\"post\"><input type=\"hidden\" name=\"action\" value=\"stop\"><input type=\"submit\" value=\"Stop\"></form></p>");
		if (player.isPlaying()) {
			table(out, player.evaluateCurrentInfo());
		}
		out.println("<form method=\"post\"><input type=\"hidden\" name=\"action\" value=\"record\">"
				+ "<input name=\"file\" value=\"mouse_events.txt\"> <input type=\"submit\" value=\"Record\"></form>");
		out.println("<h3>Recordings</h3><table id=\"recordings\"><tr><th>File</th><th>Events</th><th>Cycle time</th><th></th></tr>");
		File[] files = t.getMouseDir().listFiles();
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isFile()) {
				continue;
			}
			String name = escape(files[i].getName());
			Properties info = player.evaluateInfo(Utils.parseMouseEvents(files[i]));
			out.println("<tr><td>" + name + "</td><td>" + info.getProperty("size") + "</td><td>" + info.getProperty("cycleTime") + "</td><td>"
					+ "<form method=\"post\"><input type=\"hidden\" name=\"file\" value=\"" + name + "\">"
					+ "<button name=\"action\" value=\"play\">Play</button> "
					+ "<button name=\"action\" value=\"section\">Section from</button> <input name=\"index\" value=\"0\" size=\"4\"></form></td></tr>");
		}
		out.println("</table>");
		out.println("<form method=\"post\"><input type=\"hidden\" name=\"action\" value=\"store\">"
				+ "<input name=\"file\" size=\"40\"> <input type=\"submit\" value=\"Store file of the panel\"></form>");
		out.println("</body></html>");
	}

	private String action(MouseTool t, String action, String file, String index) throws Exception {
		if (action == null) {
			return null;
		}
		if (action.equals("stop")) {
			File played = t.stopPlay();
			File recorded = t.stopRecord();
			return played != null ? "stop playing: " + played.getName() : recorded != null ? "stop recording: " + recorded.getName() : "idle";
		}
		if (file == null || file.length() == 0) {
			return "no file";
		}
		if (action.equals("play")) {
			return t.startPlay(file) ? "playing " + file : "play not started";
		} else if (action.equals("record")) {
			return t.startRecord(file) ? "recording " + file : "record not started";
		} else if (action.equals("store")) {
			File in = new File(file);
			if (!in.isFile()) {
				return "no file " + in.getAbsolutePath();
			}
			t.getRecorder().storeMouseFile(in);
			return "stored " + in.getName();
		} else if (action.equals("section")) {
			if (t.getPlayer().isPlaying() || t.getRecorder().isRecording()) {
				return "busy";
			}
			ArrayList events = Utils.parseMouseEvents(new File(t.getMouseDir(), file));
			int from = index != null && index.length() > 0 ? Integer.parseInt(index) : 0;
			return t.getPlayer().playSection(events, from) ? "played section from " + from : "no event " + from;
		}
		return "unknown action " + action;
	}

	private static void table(PrintWriter out, Properties props) {
		out.println("<table id=\"info\">");
		String[] keys = (String[]) props.keySet().toArray(new String[0]);
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++) {
			out.println("<tr><th>" + keys[i] + "</th><td>" + escape(props.getProperty(keys[i])) + "</td></tr>");
		}
		out.println("</table>");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
