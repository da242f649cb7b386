package com.zennotec.cp.app.filebrowser2.browse;

import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.filebrowser2.data.FSOperation;

import java.io.File;
import java.util.Observable;
import java.util.Vector;

/**
 * Browses the tree under a root folder: the path from the root to the current folder, its
 * files (folders first, then the files with one of the extensions), and the selected file. Its
 * observers are told PATH or SELECTION on the thread that made the change. The file-system
 * operations registered with it are interrupted when it is disposed.
 */
public class FileBrowser extends Observable {

	public static final String PATH = "path";
	public static final String SELECTION = "selection";

	private final CustomFile root;
	private CustomFile[] path;
	private CustomFile selected;
	private final Vector operations = new Vector();

	/**
	 * @param extensions lower-case endings of the files listed, null for all files
	 */
	public FileBrowser(File root, String[] extensions) {
		this(root, extensions, FileItem.NONE);
	}

	/**
	 * @param holders listed in the root folder before its folders and files
	 */
	public FileBrowser(File root, String[] extensions, CustomFile[] holders) {
		this.root = new FileItem(root, null, extensions, holders);
		path = new CustomFile[] {this.root};
	}

	public CustomFile getRoot() {
		return root;
	}

	/**
	 * @return the folders from the root to the current one
	 */
	public synchronized CustomFile[] getPath() {
		return (CustomFile[]) path.clone();
	}

	/**
	 * Shows the last folder of the path, which starts at the root.
	 */
	public void setPath(CustomFile[] newPath) {
		synchronized (this) {
			path = newPath == null || newPath.length == 0 ? new CustomFile[] {root} : (CustomFile[]) newPath.clone();
			setChanged();
		}
		notifyObservers(PATH);
	}

	/**
	 * Shows the folder, a child of the current one.
	 */
	public void enter(CustomFile folder) {
		CustomFile[] current = getPath();
		CustomFile[] longer = new CustomFile[current.length + 1];
		System.arraycopy(current, 0, longer, 0, current.length);
		longer[current.length] = folder;
		setPath(longer);
	}

	public CustomFile getCurrent() {
		CustomFile[] current = getPath();
		return current[current.length - 1];
	}

	/**
	 * @return the files of the current folder
	 */
	public CustomFile[] getFiles() {
		return (CustomFile[]) getCurrent().getSubItems();
	}

	public CustomFile getSelected() {
		return selected;
	}

	public void setSelected(CustomFile file) {
		synchronized (this) {
			selected = file;
			setChanged();
		}
		notifyObservers(SELECTION);
	}

	public void addFSOperation(FSOperation operation) {
		if (!operations.contains(operation)) {
			operations.addElement(operation);
		}
	}

	public void removeFSOperation(FSOperation operation) {
		operations.removeElement(operation);
	}

	/**
	 * Interrupts the registered operations; with wait, one after the other until each has ended.
	 */
	public void dispose(boolean wait) {
		Object[] all = operations.toArray();
		operations.removeAllElements();
		deleteObservers();
		for (int i = 0; i < all.length; i++) {
			final FSOperation operation = (FSOperation) all[i];
			if (wait) {
				operation.interruptAndWaitForFinish();
			} else {
				new Thread("FileBrowser dispose " + operation) {
					public void run() {
						operation.interruptAndWaitForFinish();
					}
				}.start();
			}
		}
	}
}
