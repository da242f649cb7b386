package com.zennotec.cp.impl.app.imagemsg;

import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.imagemsg.IMApplication;
import com.zennotec.cp.app.imagemsg.IMFeedbackGUI;
import com.zennotec.cp.app.imagemsg.PenColor;
import com.zennotec.cp.app.imagemsg.Recipient;
import com.zennotec.cp.app.notification.NotificationCenter;
import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.cp.sys.config.StateNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The image messages: a message is the image file &lt;timestamp&gt;.png in
 * ${mbs.storage.root}/imagemsg, and each recipient keeps its messages with their read state in
 * &lt;name&gt;.properties there (&lt;timestamp&gt; = true when read). The recipients are the
 * node RECIPIENTS of the configuration, a child per recipient with NAME, after the recipient for
 * all (ALL_NAME); PEN_WIDTH and MAX_MESSAGES (the number of messages kept) are optional.
 */
public class ImageMessageApplication extends ApplicationService implements IMApplication {

	static final String RECIPIENTS = "RECIPIENTS";
	static final String NAME = "NAME";

	private final File folder = new File(System.getProperty("mbs.storage.root", "storage"), "imagemsg");
	private IMFeedbackGUI feedback;
	private PenColor current = PenColor.DEFAULT_COLORS[0];
	private RecipientImpl[] recipients;

	public ImageMessageApplication(String type, int instanceId, ApplicationFactory factory) {
		super(type, instanceId, factory);
	}

	public void handleRequest(int dataPoint, Object value) {
	}

	public StateNode getState() {
		return null;
	}

	protected synchronized void configurationInitted() {
		recipients = null;
	}

	public void setApplicationFeedback(IMFeedbackGUI feedback) {
		this.feedback = feedback;
	}

	public synchronized Recipient[] getRecipients() {
		if (recipients == null) {
			ConfigNode list = getConfig() != null ? getConfig().getChild(RECIPIENTS) : null;
			int count = list != null ? list.getChildrenCount() : 0;
			recipients = new RecipientImpl[count + 1];
			recipients[0] = new RecipientImpl(getString("ALL_NAME", "All"), true);
			for (int i = 0; i < count; i++) {
				recipients[i + 1] = new RecipientImpl(getString(list.getChildAt(i), NAME, String.valueOf(i + 1)), false);
			}
		}
		return (Recipient[]) recipients.clone();
	}

	public Recipient getRecipient(String name) {
		Recipient[] all = getRecipients();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getName().equals(name)) {
				return all[i];
			}
		}
		return null;
	}

	public PenColor[] getPenColors() {
		return PenColor.DEFAULT_COLORS;
	}

	public int getPenWidth() {
		return getInt("PEN_WIDTH", 4);
	}

	public PenColor getCurrentColor() {
		return current;
	}

	public void setCurrentColor(PenColor color) {
		current = color;
	}

	public PenColor getBackgroundColor() {
		return null;
	}

	public synchronized boolean canDraw() {
		getRecipients();
		Hashtable kept = new Hashtable();
		for (int i = 0; i < recipients.length; i++) {
			kept.putAll(recipients[i].messages);
		}
		return kept.size() < getInt("MAX_MESSAGES", 50);
	}

	public String getMessageFile(long timestamp) {
		folder.mkdirs();
		return new File(folder, timestamp + ".png").getPath();
	}

	public void assignMessage(Long timestamp, Recipient[] to) {
		for (int i = 0; i < to.length; i++) {
			((RecipientImpl) to[i]).add(timestamp);
		}
		IMFeedbackGUI gui = feedback;
		Integer category = gui != null ? gui.getNotificationCategoryId() : null;
		NotificationCenter center = Activator.center;
		for (int i = 0; category != null && center != null && i < to.length; i++) {
			center.postNotification(category.intValue(), getLocalizer().getTitle(), to[i].getName(), timestamp.longValue());
		}
	}

	/**
	 * @return whether a recipient still holds the message
	 */
	synchronized boolean isKept(Long timestamp) {
		for (int i = 0; recipients != null && i < recipients.length; i++) {
			if (recipients[i].messages.containsKey(timestamp.toString())) {
				return true;
			}
		}
		return false;
	}

	class RecipientImpl implements Recipient {

		final String name;
		final boolean all;
		final Properties messages = new Properties();
		final File file;

		RecipientImpl(String name, boolean all) {
			this.name = name;
			this.all = all;
			file = new File(folder, name.replaceAll("[^A-Za-z0-9_-]", "_") + ".properties");
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					messages.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// no messages yet
			}
		}

		public boolean isAll() {
			return all;
		}

		public String getName() {
			return name;
		}

		public int getMessagesCount() {
			return messages.size();
		}

		public boolean hasUnreadMessages() {
			return messages.containsValue("false");
		}

		public Long[] getMessages() {
			Long[] list = new Long[messages.size()];
			int i = 0;
			for (Enumeration e = messages.keys(); e.hasMoreElements() && i < list.length;) {
				list[i++] = Long.valueOf((String) e.nextElement());
			}
			Arrays.sort(list);
			return list;
		}

		public boolean isReadMessage(Long timestamp) {
			return "true".equals(messages.getProperty(timestamp.toString()));
		}

		public void setReadMessage(Long timestamp) {
			if (messages.containsKey(timestamp.toString())) {
				messages.setProperty(timestamp.toString(), "true");
				save();
			}
		}

		public void deleteMessage(Long timestamp) {
			if (messages.remove(timestamp.toString()) != null) {
				save();
				if (!isKept(timestamp)) {
					new File(getMessageFile(timestamp.longValue())).delete();
				}
			}
		}

		void add(Long timestamp) {
			messages.setProperty(timestamp.toString(), "false");
			save();
		}

		private void save() {
			folder.mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					messages.store(out, name);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				System.out.println("[CP-GFXMSG] cannot save " + file + ": " + e);
			}
		}
	}
}
