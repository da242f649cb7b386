package com.zennotec.cp.app.gui.basic;

/**
 * A component that may be placed as a cell in scrolling containers (lists, scroll panels).
 */
public class KScrollableComponent extends KComponent {

	public KScrollableComponent() {
		super();
	}

	public KScrollableComponent(String name) {
		super(name);
	}
}
