package com.zennotec.cp.app.gui.additional;

import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPropertyChangeEvent;
import com.zennotec.cp.app.gui.basic.KPropertyChangeListener;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;

/**
 * A component with a caption above it; the panel is as wide as the component and follows its size.
 */
public class KLabeledComponent extends KPanel implements KPropertyChangeListener {

	public static final int LABEL_HEIGHT = KUtils.is9Inch() ? 26 : 34;

	private KComponent component;
	private KLabel label;

	/**
	 * @param indent the space before the caption's text
	 */
	public KLabeledComponent(KComponent component, String text, int indent) {
		super("KLabeledComponent");
		this.component = component;
		label = new KLabel(text);
		label.setHorizontalAlignment(ALIGNMENT_LEFT);
		label.setVerticalAlignment(ALIGNMENT_VCENTER);
		label.setTextInsets(new KInsets(0, indent, 0, indent));
		add(label);
		add(component);
		component.addPropertyChangeListener(this, KComponent.PROPERTY_SIZE);
		layoutChildren();
	}

	public KLabel getLabel() {
		return label;
	}

	public void propertyChange(KPropertyChangeEvent event) {
		layoutChildren();
	}

	private void layoutChildren() {
		label.setBounds(0, 0, component.getWidth(), LABEL_HEIGHT);
		component.setPosition(0, LABEL_HEIGHT);
		setSize(component.getWidth(), LABEL_HEIGHT + component.getHeight());
	}

	protected void release() {
		if (component != null) {
			component.removePropertyChangeListener(this);
		}
		component = null;
		label = null;
		super.release();
	}
}
