/*
 * Builds the phone screen: a header with call-history and address-book lists that fold open and
 * shut, plus a column with a keypad, a dial button and a person panel that replaces the keypad
 * once entries are checked. Checkbox, button and keypad events update two selection vectors and
 * then evaluateDialPanelState, which picks what the column shows and whether dialing is allowed.
 * Expand buttons start one shared QTimeLine whose frames drive animatePanels; its finish snaps to
 * the layout given by the expanded flags. Call actions run as context jobs reporting through
 * CallDialog, and deactivate must come last.
 */
package com.zennotec.cp.impl.gui.phone;

import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.additional.KPhoneControl;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.util.InterruptableJob;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.phone.HistoryCall;
import com.zennotec.cp.app.phone.TelephoneAddress;
import com.zennotec.cp.app.phone.TelephoneApplication;
import com.zennotec.cp.app.phone.TelephoneCall;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QTimeLine;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QPixmap;

import java.util.Dictionary;
import java.util.Vector;

public class MainPhonePanel extends KPanel implements KChangeListener, KActionListener {
	
	/**
	 * Context attribute keys under which deactivate stores each list's expanded flag and the
	 * constructor reads it back; a missing attribute means collapsed.
	 */
	private static final String HISTORY_EXPANDED = "HISTORY_EXPANDED";

	private static final String ADDBOOK_EXPANDED = "ADDBOOK_EXPANDED";
	
	private static final String HEADLINE_FONT_COLOR = "Header Foreground";
	
	/**
	 * Height of one header strip: the title bar and each list's collapsed height, 30 on 9-inch
	 * screens and 45 otherwise.
	 */
	private final int HEADER_HEIGHT = KUtils.is9Inch() ? 30 : 45;

	private final int HEADER_TEXT_LEFT_PADDING = KUtils.is9Inch() ? 12 : 15;
	
	/**
	 * Timing comes from system properties via Integer.getInteger, defaulting to 500 ms per full
	 * animation and 10 ms between frame updates; the measure flag turns on the frame-rate printout
	 * in animatePanelsFinished.
	 */
	private final static int ANIM_DURATION = Integer.getInteger("bje.cp.phone.animation.duration", 500);
	private static int ANIM_INTERVAL_UPDATE = Integer.getInteger("bje.cp.phone.animation.intupdate", 10);
	private static boolean ANIM_MEASURE = Boolean.getBoolean("bje.cp.phone.animation.measure");
	
	/**
	 * Values of currentAnimation that choose the branch in animatePanels; the two combined ones
	 * move both lists in one animation.
	 */
	public static final int EXPAND_HISTORY = 1;
	public static final int COLLAPSE_HISTORY = 2;
	public static final int EXPAND_ADDBOOK = 3;
	public static final int COLLAPSE_ADDBOOK = 4;
	public static final int EXPAND_HISTORY_COLLAPSE_ADDBOOK = 5;
	public static final int EXPAND_ADDBOOK_COLLAPSE_HISTORY = 6;

	/**
	 * -1 means no animation chosen yet, which falls to the default case and changes nothing.
	 */
	private int currentAnimation = -1;
	
	private QPixmap 
		dialIcon = KSkinManager.getImage("06", "024").getFrame(0),
		dialDisabledIcon = KSkinManager.getImage("06", "024").getFrame(1),
		personIcon = KSkinManager.getImage("06", "152").getFrame(0),
		groupIcon = KSkinManager.getImage("06", "153").getFrame(0);
	
	AddressPanel historyPanel;
	AddressPanel addBookPanel;
	
	KPhoneControl digitsPanel;
	KPanel personPanel;
	KLabel personImage, personName;
	KPushButton dialBtn;
	
	
	QTimeLine animationTimer;
	
	CallDialog callDialog;
	
	KControlPanel addressPanel;
	
	GUIImpl appGUI;
	TelephoneApplication realApp;
	ApplicationContext ctx;
	
	/**
	 * Contacts whose checkboxes are checked, kept in checking order; their combined size decides
	 * the keypad, person or group view and the kind of dial.
	 */
	Vector addrBookNumbers = new Vector();
	Vector historyNumbers = new Vector();
	
	/**
	 * addressPanelHeight is the address area minus two headers (the title and one collapsed list),
	 * so one open list plus the other list's header exactly fill the area.
	 */
	int addressPanelHeight;
	int addressPanelWidth;

	/**
	 * Only used when ANIM_MEASURE is set, to time an animation and count its frames.
	 */
	long startTime;
	int frames;
	
	public MainPhonePanel(GUIImpl appGUI) {
		super("Main Phone Panel");
		this.appGUI = appGUI;
		this.ctx = appGUI.ctx;
		
		realApp = (TelephoneApplication)ctx.getApplicationService();

		addressPanel = new KControlPanel("Phone Address Panel", true);
		addressPanel.setSize(GUIConstants.getCellSize(
				GUIConstants.getLastCellRow()+1, GUIConstants.getLastCellColumn()));
		// Computed before the lists are created because both AddressPanel constructors take it as
		// the open height.
		addressPanelHeight = (int)(addressPanel.getHeight() - 2*HEADER_HEIGHT);
		add(addressPanel);

		KControlPanel header = new KControlPanel("Phone Address Header", false);
		header.setBounds(0, 0, addressPanel.getWidth(), HEADER_HEIGHT);
		header.setBackground(KSkinManager.getLinearGradient("SelectionList", "Headline Background", 0, 0, 0, HEADER_HEIGHT));
		KLabel title = new KLabel();
		title.setBounds(HEADER_TEXT_LEFT_PADDING, 0, addressPanel.getWidth(), HEADER_HEIGHT);
		title.setHorizontalAlignment(ALIGNMENT_LEFT);
		title.setVerticalAlignment(ALIGNMENT_VCENTER);
		title.setFont(KSkinManager.getFont("Dialog", "Headline Font"));
		title.setForeground(KSkinManager.getColor("Dialog", HEADLINE_FONT_COLOR));
		title.setText(GUIImpl.localizer.getLocalizedProperty("Label.Addresses"));
		header.add(title);
		addressPanel.add(header);

		addressPanelWidth = (int)addressPanel.getWidth();
		
		historyPanel = new AddressPanel(
				GUIImpl.localizer.getLocalizedProperty("Label.CallHistory"), this, addressPanelWidth, addressPanelHeight);
		historyPanel.getList().setElements(realApp.getHistory());
		addressPanel.add(historyPanel);
		
		//Read from context if history list was expanded or not
		Boolean hExpanded = (Boolean)ctx.getAttribute(HISTORY_EXPANDED);
		// The saved flag is applied first, so an activation history event checked below can
		// override it.
		historyPanel.setExpanded((hExpanded == null) ? false : hExpanded.booleanValue());
		
		addBookPanel = new AddressPanel(
				GUIImpl.localizer.getLocalizedProperty("Label.Addressbook"), this, addressPanelWidth, addressPanelHeight);
		addBookPanel.getList().setElements(realApp.getContacts());
		addressPanel.add(addBookPanel);
		
		//Read from context if addressbook list was expanded or not
		Boolean aExpanded = (Boolean)ctx.getAttribute(ADDBOOK_EXPANDED);
		addBookPanel.setExpanded((aExpanded == null) ? false : aExpanded.booleanValue());

		//If phone was activated with a history event, show history list
		checkHistoryEventInProps(ctx.getActivationProperties());
		
		//Adjust panel sizes
		updatePanelsSizeAndLocation();
		
		//Prepare animation timer
		animationTimer = new QTimeLine();
		// Frames run 0 to 100 so animatePanels can read each frame as a percentage; the expand
		// handlers later narrow the start of this range.
		animationTimer.setFrameRange(0, 100);
		animationTimer.setDuration(ANIM_DURATION);
		animationTimer.setUpdateInterval(ANIM_INTERVAL_UPDATE);
		animationTimer.frameChanged.connect(this, "animatePanels(int)");
		animationTimer.finished.connect(this, "animatePanelsFinished()");
		
		KControlPanel phonePanel = new KControlPanel("Phone Numpad Panel", true);
		phonePanel.setSize(GUIConstants.getCellSize(
						GUIConstants.getLastCellRow()+1, 1));
		phonePanel.setLocation(GUIConstants.getCellLocation(
						0, GUIConstants.getLastCellColumn()));
		add(phonePanel);

		digitsPanel = new KPhoneControl("Phone Numpad Control");
		digitsPanel.setKChangeListener(this);
		phonePanel.add(digitsPanel);
		
		dialBtn = new KPushButton("", false, false);
		dialBtn.setIcon(dialIcon);
		dialBtn.setDisabledIcon(dialDisabledIcon);
		dialBtn.addKActionListener(this);
		phonePanel.add(dialBtn);
		
		personPanel = new KPanel("Phone Person Panel", true);
		personImage = new KLabel();
		personImage.setHorizontalAlignment(ALIGNMENT_HCENTER);
		personImage.setVerticalAlignment(ALIGNMENT_VCENTER);
		personName = new KLabel();
		personName.setHorizontalAlignment(ALIGNMENT_HCENTER);
		personName.setVerticalAlignment(ALIGNMENT_BOTTOM);
		personName.setForeground(KSkinManager.getColor("PageTitle", "Foreground"));
		personPanel.add(personImage);
		personPanel.add(personName);
		phonePanel.add(personPanel);
		personPanel.setVisible(false);

		// Fixed pixel layouts for the two screen sizes; in both, the person panel ends two pixels
		// above the dial button (271 vs 273, 357 vs 359).
		if (KUtils.is9Inch()) {
			dialBtn.setBounds(0, 273, 191, 46);
			personPanel.setSize(191, 271);
			personImage.setBounds(0, 0, 191, 191);
			personName.setBounds(0, 191, 191, 80);
			personName.setTextInsets(new KInsets(0, 0, 55, 0));
			dialBtn.setBackgroundBrush(new QBrush(KSkinManager.getLinearGradient("PushButton", "Positive background", 0, 0, 0, 46)));
			dialBtn.setPressedBackgroundBrush(new QBrush(KSkinManager.getLinearGradient("PushButton", "Positive pressed background", 0, 0, 0, 46)));
		} else {
			dialBtn.setBounds(0, 359, 244, 65);
			personPanel.setSize(244, 357);
			personImage.setBounds(0, 0, 244, 244);
			personName.setBounds(0, 244, 244, 113);
			personName.setTextInsets(new KInsets(0, 0, 76, 0));
			dialBtn.setBackgroundBrush(new QBrush(KSkinManager.getLinearGradient("PushButton", "Positive background", 0, 0, 0, 65)));
			dialBtn.setPressedBackgroundBrush(new QBrush(KSkinManager.getLinearGradient("PushButton", "Positive pressed background", 0, 0, 0, 65)));
		}

		// Runs after digitsPanel and dialBtn exist because it reads the keypad value and enables
		// the button; with nothing checked yet it shows the keypad.
		evaluateDialPanelState();
		
		callDialog = new CallDialog(this);

	}

	/**
	 * Snaps both lists to their final layout from the expanded flags: history always starts below
	 * the title header, and the address book starts right below wherever history ends, taking
	 * either the open height or one header height.
	 */
	void updatePanelsSizeAndLocation(){
		if (historyPanel.isExpanded()) {
			historyPanel.setBounds(0, HEADER_HEIGHT, addressPanelWidth, addressPanelHeight);
			addBookPanel.setLocation(0, addressPanelHeight+HEADER_HEIGHT);
		} else {
			historyPanel.setBounds(0, HEADER_HEIGHT, addressPanelWidth, HEADER_HEIGHT);
			addBookPanel.setLocation(0, 2*HEADER_HEIGHT);
		}
		if (addBookPanel.isExpanded()) {
			addBookPanel.setSize(addressPanelWidth, addressPanelHeight);
		} else {
			addBookPanel.setSize(addressPanelWidth, HEADER_HEIGHT);
		}
	}
	
	/**
	 * When the activation properties carry a history event, the history list is opened and the
	 * address book closed, the event is selected and scrolled into view, and the layout is redone
	 * at once, with no animation.
	 */
	void checkHistoryEventInProps(Dictionary props) {
		if (props != null) {
			HistoryCall history = (HistoryCall) props.get("props.phone.history_event");
			if (history != null) {
				historyPanel.setExpanded(true);
				addBookPanel.setExpanded(false);
				//Set this history event as selected
				int row = historyPanel.getList().setSelectedRow(history);
				//Scroll so it's visible
				historyPanel.getList().scrollToChild(row);
				updatePanelsSizeAndLocation();
			}
		}
	}
	
	/**
	 * History selections take priority: with one history and one address-book entry checked, the
	 * history entry is returned; null only when nothing is checked.
	 */
	private TelephoneAddress getFirstNumber() {
		if (historyNumbers.size() == 0 && 
			addrBookNumbers.size() == 0 )
			return null; //Back up case
		if (historyNumbers.size() > 0)
			return (TelephoneAddress)historyNumbers.elementAt(0);
		return (TelephoneAddress)addrBookNumbers.elementAt(0);
	}
	
	/**
	 * Decides dial availability and the column view from the selection count. The button is
	 * enabled whenever digits are typed; otherwise Linux allows any number of checked entries and
	 * other systems exactly one. With 0 checked the keypad shows; with 1 the person icon and that
	 * contact's name; with 2 or more the group icon and the localized group-call label.
	 */
	private void evaluateDialPanelState() {
		int callNumbers = historyNumbers.size() + addrBookNumbers.size();
		//On Linux any number of selected entries enables dialing
		if (KUtils.isLinux())
			dialBtn.setEnabled(digitsPanel.getValue().length()>0 || callNumbers>0);
		else
			dialBtn.setEnabled(digitsPanel.getValue().length()>0 || callNumbers==1);
		
		if (callNumbers == 0) {
			digitsPanel.setVisible(true);
			personPanel.setVisible(false);
		} else if (callNumbers == 1) {
			digitsPanel.setVisible(false);
			personPanel.setVisible(true);
			personImage.setIcon(personIcon);
			TelephoneAddress contact = getFirstNumber();
			personName.setText(contact.getDisplayName());
			
		} else {
			digitsPanel.setVisible(false);
			personPanel.setVisible(true);
			personImage.setIcon(groupIcon);
			personName.setText(GUIImpl.localizer.getLocalizedProperty("Label.GroupCall"));
		}
	}

	/**
	 * Keeps the two selection vectors in step with a checkbox: checking appends its contact to the
	 * vector matching its list, unchecking removes it, then the column view and dial button are
	 * re-evaluated.
	 */
	private void handleCheckBox(AddressCheckBox acb) {
		if (acb.isChecked()) {
			if (acb.isHistory)
				historyNumbers.add(acb.contact);
			else
				addrBookNumbers.add(acb.contact);
		} else {
			if (acb.isHistory)
				historyNumbers.remove(acb.contact);
			else
				addrBookNumbers.remove(acb.contact);
		}
		evaluateDialPanelState();
	}
	
	/**
	 * Builds the dial target from the selection: none checked dials the typed digits as an address
	 * with no display name; one checked dials that contact; several dial them all in one array.
	 * Example: 2 history and 1 address-book entries give length 3, history at 0 and 1 (copyInto),
	 * address book at 2.
	 */
	private void handleDialing() {
		TelephoneAddress contact[] = null;
		
		int callNumbers = historyNumbers.size() + addrBookNumbers.size();
		if (callNumbers == 0) 
			contact = new TelephoneAddress[]{
                new TelephoneAddress(null, digitsPanel.getValue()) 
            };
		else if (callNumbers == 1) {
			contact = new TelephoneAddress[]{ getFirstNumber() };
		} else {
			//Group call, pack numbers into array
			contact = new TelephoneAddress[historyNumbers.size() + addrBookNumbers.size()];
			historyNumbers.copyInto(contact);
			for (int i=0; i<addrBookNumbers.size(); i++)
				contact[historyNumbers.size()+i] = (TelephoneAddress) addrBookNumbers.elementAt(i);
		}
		if (contact != null)
			dial(contact);
	}
	
	public void incomingCall(TelephoneAddress addr) {
		if (realApp.getActiveCall() != null) {
			callDialog.showConnectingDialog(2, addr.getDisplayName());
		}
	}
	
	//Video stream is available, show video dialog
	public void remoteVideoAvailable() {
		callDialog.setVideoAvailable();
	}
	
	/**
	 * Shows the connecting dialog first, then hands the dial to ctx.jobWaitDialog as a job. One
	 * address uses the single-address dial, more use the group dial, and the dialog title is that
	 * contact's name or the group-call label.
	 */
	void dial(final TelephoneAddress[] addr) {
		InterruptableJob job = new InterruptableJob() {
			public void run() {
				try {
					if (addr.length == 1)
						realApp.dial(addr[0]);
					else
						realApp.dial(addr);
				} catch (Exception e) {
					// On failure the dialog is hidden through QCoreApplication.invokeLater, so the
					// widget change is queued onto the Qt event loop rather than done from the
					// job's code.
					e.printStackTrace();
					QCoreApplication.invokeLater(new QTRunnable() {
						public void safeRun() {
							callDialog.hideDialog();
						}
					});
				}
			}
			public void interrupt() {
			}
		};
		String callName = "";
		if (addr.length == 1)
			callName = addr[0].getDisplayName();
		else
			callName = GUIImpl.localizer.getLocalizedProperty("Label.GroupCall");
		callDialog.showConnectingDialog(3, callName);
		ctx.jobWaitDialog(job, 0, "Phone dial: "+addr, "", callDialog);
	}
	
	/**
	 * With an active call, the talking dialog is shown before answering, and is hidden again on
	 * the event loop if answer throws; with no active call the dialog is just hidden.
	 */
	void answer() {
		final TelephoneCall call = realApp.getActiveCall();
		if (call != null) {
			//Show the talking dialog before the call is answered
			callDialog.showTalkingDialog(call.getPeer().getDisplayName());

			InterruptableJob job = new InterruptableJob() {
				public void run() {
					try {
						call.answer();
					} catch (Exception e) {
						QCoreApplication.invokeLater(new QTRunnable() {
							public void safeRun() {
								callDialog.hideDialog();
							}
						});
					}
				}
				public void interrupt() {
				}
			};
			ctx.jobWaitDialog(job, -1, "Phone answer.", null, null);
		} else {
			callDialog.hideDialog();
		}
	}
	
	/**
	 * The dialog is hidden first, whether or not a call is active; terminating the call runs
	 * afterwards as a job.
	 */
	void terminate() {
		callDialog.hideDialog();
		final TelephoneCall call = realApp.getActiveCall();
		if (call != null) {
			InterruptableJob job = new InterruptableJob() {
				public void run() {
					call.terminate();
				}
				public void interrupt() {
				}
			};
			ctx.jobWaitDialog(job, -1, "Phone terminate.", null, null);
		}
	}
	
	/**
	 * Passes the requested video visibility to the active call in a job; nothing happens without
	 * an active call.
	 */
	void toggleVideo(final boolean isVisible) {
		final TelephoneCall call = realApp.getActiveCall();
		if (call != null) {
			InterruptableJob job = new InterruptableJob() {
				public void run() {
					call.toggleVideo(isVisible);
				}
				public void interrupt() {
				}
			};
			ctx.jobWaitDialog(job,
	                -1, 
	                "toggleVideo(" + isVisible + ")", null, null);
		}
	}
	
	/**
	 * Call state notifications: an answered call switches the dialog to talking mode with the
	 * peer's name, and a terminated call hides it.
	 */
	void callAnswered(TelephoneCall call) {
		callDialog.showTalkingDialog(call.getPeer().getDisplayName());
	}
	
	void callTerminated() {
		callDialog.hideDialog();
	}
	
	public void risingEdge(KAction action) {
	}
	public void longPress(KAction action) {
	}
	public void releasedLong(KAction action) {
		//Long release is handled like a short one
		releasedShort(action);
	}
	/**
	 * Routes button releases by source: any AddressCheckBox changes the selection, the dial button
	 * dials, and each list's expand button starts that list's animation; other sources are
	 * ignored.
	 */
	public void releasedShort(KAction action) {
		Object source = action.getSource();
		if (source instanceof AddressCheckBox)
			handleCheckBox((AddressCheckBox)action.getSource());
		else if (source == dialBtn)
			handleDialing();
		else if (source == historyPanel.expandButton)
			handleActionHistoryPanel();
		else if (source == addBookPanel.expandButton)
			handleActionAddBookPanel();
	}
	
	/**
	 * Picks the animation from the flags as they stand now: history open with the address book
	 * open closes the address book too and animates both, history open alone only grows it, and
	 * history not open shrinks it.
	 */
	private void handleActionHistoryPanel() {
		if (historyPanel.isExpanded()) {
			if (addBookPanel.isExpanded()) {
				addBookPanel.setExpanded(false);
				currentAnimation = EXPAND_HISTORY_COLLAPSE_ADDBOOK;
			} else {
				currentAnimation = EXPAND_HISTORY;
			}
		} else {
			currentAnimation = COLLAPSE_HISTORY;
		}

		// Resumes from where a running animation stopped so a reversal does not jump. Example: an
		// expand stopped at frame 70 becomes a range of 30 to 100, and the collapse branch's 1 -
		// 0.30 = 0.70 starts from the same height. With nothing running the range is the full 0 to
		// 100.
		int curStep = 100;

		if (animationTimer.state() == QTimeLine.State.Running) {
			curStep = animationTimer.currentFrame();
			animationTimer.stop();
		}
		
		animationTimer.setFrameRange(100-curStep, 100);
		animationTimer.start();
		
		if (ANIM_MEASURE) {
			startTime = System.currentTimeMillis();
			frames = 0;
		}
	}
	
	/**
	 * Mirror of handleActionHistoryPanel for the address book, closing history when both are open.
	 */
	private void handleActionAddBookPanel() {
		if (addBookPanel.isExpanded()) {
			if (historyPanel.isExpanded()) {
				historyPanel.setExpanded(false);
				currentAnimation = EXPAND_ADDBOOK_COLLAPSE_HISTORY;
			} else {
				currentAnimation = EXPAND_ADDBOOK;
			}
		} else {
			currentAnimation = COLLAPSE_ADDBOOK;
		}

		int curStep = 100;

		if (animationTimer.state() == QTimeLine.State.Running) {
			curStep = animationTimer.currentFrame();
			animationTimer.stop();
		}
		
		animationTimer.setFrameRange(100-curStep, 100);
		animationTimer.start();
		
		if (ANIM_MEASURE) {
			startTime = System.currentTimeMillis();
			frames = 0;
		}
	}
	
	/**
	 * Turns a frame into heights with perc*(addressPanelHeight-HEADER_HEIGHT)+HEADER_HEIGHT: perc
	 * 0 gives one header height, perc 1 the full open height, and collapse cases use 1-perc.
	 * Example: with addressPanelHeight 400 and HEADER_HEIGHT 45, frame 50 gives 0.5*355+45 =
	 * 222.5.
	 */
	void animatePanels(int step) {
		frames++;
		double perc = (step/100.0);
		double heightH, heightA, heightHA, heightAH;
		
		switch(currentAnimation) {
		case EXPAND_HISTORY:
			// History panel grows, addBook panel goes down
			heightH = (perc*(addressPanelHeight-HEADER_HEIGHT))+HEADER_HEIGHT;
			historyPanel.setHeight(heightH);
			// The address book's old bounds are taken before it moves so the strip it leaves
			// behind is repainted.
			QRectF br = addBookPanel.getBounds();
			addBookPanel.setPositionY(heightH+HEADER_HEIGHT);
			addressPanel.repaint(br);
			KUtils.refQObject(br);
			break;
		case COLLAPSE_HISTORY:
			perc = (1-perc);
			heightH = (perc*(addressPanelHeight-HEADER_HEIGHT))+HEADER_HEIGHT;
			historyPanel.setHeight(heightH);
			br = addBookPanel.getBounds();
			addBookPanel.setPositionY(heightH+HEADER_HEIGHT);
			addressPanel.repaint(br);
			KUtils.refQObject(br);
			break;
		case EXPAND_ADDBOOK:
			//AddressBook panel grows
			heightA = (perc*(addressPanelHeight-HEADER_HEIGHT))+HEADER_HEIGHT;
			// The old bounds, one pixel taller at the bottom, are taken before resizing so a
			// shrinking list's former area is redrawn.
			QRectF br2 = addBookPanel.boundingRect().adjusted(0,0,0,1);
			addBookPanel.setHeight(heightA);
			addBookPanel.repaint(br2);
			KUtils.refQObject(br2);
			break;
		case COLLAPSE_ADDBOOK:
			//AddressBook panel shrinks. Nothing else changes.
			perc = (1-perc);
			heightA = (perc*(addressPanelHeight-HEADER_HEIGHT))+HEADER_HEIGHT;
			br2 = addBookPanel.boundingRect().adjusted(0,0,0,1);
			addBookPanel.setHeight(heightA);
			addBookPanel.repaint(br2);
			KUtils.refQObject(br2);
			break;
		// The two heights always sum to addressPanelHeight+HEADER_HEIGHT, so the address book,
		// placed just below history, keeps its bottom edge on the area's bottom. These combined
		// cases do no partial repaint and rely on the full repaint when the animation finishes.
		case EXPAND_HISTORY_COLLAPSE_ADDBOOK:
			//History panel grows, addressbook panel shrinks
			heightHA = (perc*(addressPanelHeight-HEADER_HEIGHT))+HEADER_HEIGHT;
			historyPanel.setHeight(heightHA);
			addBookPanel.setPositionY(heightHA+HEADER_HEIGHT);
			
			perc = (1-perc);
			heightHA = (perc*(addressPanelHeight-HEADER_HEIGHT))+HEADER_HEIGHT;
			addBookPanel.setHeight(heightHA);
			break;
		case EXPAND_ADDBOOK_COLLAPSE_HISTORY:
			//Addressbook panel grows, history panel shrinks
			heightAH = (perc*(addressPanelHeight-HEADER_HEIGHT))+HEADER_HEIGHT;
			addBookPanel.setHeight(heightAH);
			
			perc = (1-perc);
			heightAH = (perc*(addressPanelHeight-HEADER_HEIGHT))+HEADER_HEIGHT;
			historyPanel.setHeight(heightAH);
			addBookPanel.setPositionY(heightAH+HEADER_HEIGHT);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Also reports frames per second when ANIM_MEASURE is on: e.g. 40 frames in 500 ms print 80
	 * FPS.
	 */
	void animatePanelsFinished() {
		// The final layout is set from the expanded states, and a full repaint after the last
		// frame covers any area that the partial repaints missed.
		updatePanelsSizeAndLocation();
		addressPanel.repaint();
		if (ANIM_MEASURE) {
			long duration = System.currentTimeMillis()-startTime;
			String direction = "";
			switch(currentAnimation) {
			case EXPAND_HISTORY:
				direction = "EXPAND_HISTORY";
				break;
			case COLLAPSE_HISTORY:
				direction = "COLLAPSE_HISTORY";
				break;
			case EXPAND_ADDBOOK:
				direction = "EXPAND_ADDBOOK";
				break;
			case COLLAPSE_ADDBOOK:
				direction = "COLLAPSE_ADDBOOK";
				break;
			case EXPAND_HISTORY_COLLAPSE_ADDBOOK:
				direction = "EXPAND_HISTORY_COLLAPSE_ADDBOOK";
				break;
			case EXPAND_ADDBOOK_COLLAPSE_HISTORY:
				direction = "EXPAND_ADDBOOK_COLLAPSE_HISTORY";
				break;
			default:
				break;
			}
			
			System.out.println("[MEASURE][PHONE LISTS] - Animated " + direction + ": " +
						frames + " steps for " + duration + " ms. ( " +
						((double)frames/(double)duration) * 1000.0 + " FPS)");
		}
	}
	
	/**
	 * Called for keypad changes so typed digits can enable the dial button.
	 */
	public void stateChanged(KChangeEvent event) {
		evaluateDialPanelState();
	}
	
	/**
	 * Replacing the history list clears the checked history entries, then the column view and
	 * button are re-evaluated.
	 */
	void setHistory(HistoryCall[] history) {
		historyPanel.getList().setElements(history);
		historyNumbers.removeAllElements();
		evaluateDialPanelState();
	}
	
	/**
	 * New entries go in at index 0, the top of the history list; selections are left as they are.
	 */
	void addInHistory(HistoryCall call) {
		historyPanel.getList().addElement(call, 0);
	}
	
	/**
	 * Saves both expanded flags for the next constructor, then drops the dialog, selections, GUI
	 * link and timer. Because callDialog and animationTimer become null, no dialog, call or expand
	 * handling may run afterwards.
	 */
	void deactivate() {
		ctx.setAttribute(HISTORY_EXPANDED, historyPanel.isExpanded() ? Boolean.TRUE : Boolean.FALSE);
		ctx.setAttribute(ADDBOOK_EXPANDED, addBookPanel.isExpanded() ? Boolean.TRUE : Boolean.FALSE);
		callDialog.hideDialog();
		callDialog.destroy();
		callDialog = null;
		historyNumbers.removeAllElements();
		addrBookNumbers.removeAllElements();
		appGUI = null;
		animationTimer.dispose();
		animationTimer = null;
	}

}
