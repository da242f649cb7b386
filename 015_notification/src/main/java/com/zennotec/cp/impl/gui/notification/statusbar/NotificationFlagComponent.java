/*
 * Lays out the content of a notification flag: a square icon on the left and, beside it, a title
 * stacked directly above one content line. A bottom strip of TAIL_HEIGHT pixels holds no text. The
 * icon and texts are set later through the package-private setters. A mouse release on the panel
 * is reported to the listener as a short push.
 */
package com.zennotec.cp.impl.gui.notification.statusbar;

import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.trolltech.qt.gui.QPixmap;

class NotificationFlagComponent extends KPanel {

	private static final String STATUS_BAR_FLAG_SECTION ="StatusBarFlag";
	private static final String CONTENT_FONT = "Content Font";

	private final int FLAG_WIDTH = (KUtils.is9Inch()) ? 191 : 244;
	private final int FLAG_HEIGHT = (KUtils.is9Inch()) ? 61 : 77;

	private final int ICON_SIZE = (KUtils.is9Inch()) ? 40 : 50;
	private final int ICON_LEFT_PADDING = (KUtils.is9Inch()) ? 8 : 8;
	private final int ICON_RIGHT_PADDING = (KUtils.is9Inch()) ? 8 : 10;
	private final int ICON_Y = (KUtils.is9Inch()) ? 5 : 7;

	/**
	 * The text column starts after the icon at 8 + 50 + 10 = 68 and is 244 - 68 - 10 = 166 wide
	 * (56 and 123 on 9-inch).
	 */
	private final int TEXT_X = ICON_LEFT_PADDING + ICON_SIZE + ICON_RIGHT_PADDING; 
	private final int TEXT_RIGHT_PADDING = (KUtils.is9Inch()) ? 12 : 10;
	private final int TEXT_WIDTH = FLAG_WIDTH - TEXT_X - TEXT_RIGHT_PADDING;

	private final int TAIL_HEIGHT = (KUtils.is9Inch()) ? 6 : 12;
	/**
	 * The text area ends 77 - 12 = 65 pixels down (61 - 6 = 55 on 9-inch), leaving the tail strip
	 * below it.
	 */
	private final int CONTENT_HEIGHT = FLAG_HEIGHT - TAIL_HEIGHT;

	private final int DESCTIPTION_BOTTOM_PADDING = (KUtils.is9Inch()) ? 16 : 19;
	/**
	 * The content label's height includes its bottom padding: 16 + 19 = 35 (12 + 16 = 28 on
	 * 9-inch).
	 */
	private final int DESCTIPTION_HEIGHT = (KUtils.is9Inch()) ? 12 + DESCTIPTION_BOTTOM_PADDING : 16 + DESCTIPTION_BOTTOM_PADDING;
	/**
	 * The content label starts at 65 - 35 = 30 (27 on 9-inch), and the title fills everything
	 * above it, so the bottom-aligned title ends exactly where the content begins.
	 */
	private final int DESCRIPTION_Y = CONTENT_HEIGHT - DESCTIPTION_HEIGHT;
	private final int TITLE_HEIGHT = DESCRIPTION_Y;
	
	private KLabel icon;
	private KLabel title;
	private KLabel content;
	private KActionListener listener;

	NotificationFlagComponent(KActionListener listener) {
		super("notification flag component", true);
		this.listener = listener;
		setBounds(0, 0, FLAG_WIDTH, FLAG_HEIGHT);

		icon = new KLabel();
		icon.setBounds(ICON_LEFT_PADDING, ICON_Y, ICON_SIZE, ICON_SIZE);
		add(icon);

		title = new KLabel();
		title.setBounds(TEXT_X, 0, TEXT_WIDTH,TITLE_HEIGHT);
		title.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
		title.setVerticalAlignment(KComponent.ALIGNMENT_BOTTOM);
		title.setFont(KSkinManager.getFont(STATUS_BAR_FLAG_SECTION, "Headline Font"));
		add(title);

		content = new KLabel();
		content.setBounds(TEXT_X, DESCRIPTION_Y, TEXT_WIDTH,DESCTIPTION_HEIGHT);
		content.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
		content.setVerticalAlignment(KComponent.ALIGNMENT_BOTTOM);
		// The bottom inset equals the padding already counted in the height, so the bottom-aligned
		// text rests above that padding rather than on the label edge.
		content.setTextInsets(new KInsets(0, 0, DESCTIPTION_BOTTOM_PADDING,0));
		content.setFont(KSkinManager.getFont(STATUS_BAR_FLAG_SECTION, CONTENT_FONT));
		add(content);
	}
	
	@Override
	protected void release() {
		icon = null;
		title = null;
		content = null;
		super.release();
	}

	void setIcon(QPixmap image) {
		icon.setIcon(image);
	}

	void setTitle(String titleText) {
		title.setText(titleText);
	}

	void setContent(String contentText) {
		content.setText(contentText);		
	}
	
	/**
	 * Under Qt's rules, accepting the press is what makes this item receive the matching release
	 * event.
	 */
	@Override public void mousePressEvent(QGraphicsSceneMouseEvent event) {
		event.accept();
	}

	/**
	 * Every release counts as a short push, however long the press lasted, and no position check
	 * is made.
	 */
	@Override public void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
		event.accept();
		
		// With a null listener the release has no further effect.
		if( listener != null ) {
			listener.releasedShort( new KAction(this, KAction.ACTION_PUSH) );
		
		}
	}
}
