// Stand-in for Qt Jambi 4's QObject: the object tree and event delivery.
package com.trolltech.qt.core;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.QtJambiObject;

public class QObject extends QtJambiObject {

	private QObject parent;
	private final List<QObject> children = new ArrayList<QObject>();
	private String objectName = "";
	private final Thread thread = Thread.currentThread();

	public QObject() {
	}

	public QObject(QObject parent) {
		setParent(parent);
	}

	public QObject parent() {
		return parent;
	}

	public void setParent(QObject parent) {
		if (this.parent != null) {
			synchronized (this.parent.children) {
				this.parent.children.remove(this);
			}
		}
		this.parent = parent;
		if (parent != null) {
			synchronized (parent.children) {
				parent.children.add(this);
			}
		}
	}

	public List<QObject> children() {
		synchronized (children) {
			return new ArrayList<QObject>(children);
		}
	}

	/**
	 * The thread that created the object.
	 */
	public final Thread thread() {
		return thread;
	}

	public String objectName() {
		return objectName;
	}

	public void setObjectName(String name) {
		objectName = name == null ? "" : name;
	}

	/**
	 * Delivers an event; types from User on go to customEvent.
	 */
	public boolean event(QEvent event) {
		if (event.type().value() >= QEvent.Type.User.value()) {
			customEvent(event);
			return true;
		}
		return false;
	}

	protected void customEvent(QEvent event) {
	}

	/**
	 * Disposes the children with their parent.
	 */
	public void dispose() {
		if (nativeId() == 0) {
			return;
		}
		List<QObject> all = children();
		for (int i = 0; i < all.size(); i++) {
			all.get(i).dispose();
		}
		setParent(null);
		super.dispose();
	}

	public String toString() {
		return getClass().getName() + "(" + objectName + ")";
	}
}
