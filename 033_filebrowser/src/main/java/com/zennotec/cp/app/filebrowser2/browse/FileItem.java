package com.zennotec.cp.app.filebrowser2.browse;

import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.filebrowser2.data.IconDescriptor;
import com.zennotec.cp.sys.utils.TreeNode;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * A file on the disk, listed under its parent item.
 */
class FileItem implements CustomFile {

	static final CustomFile[] NONE = new CustomFile[0];

	private static final Comparator ORDER = new Comparator() {
		public int compare(Object a, Object b) {
			File f1 = (File) a;
			File f2 = (File) b;
			if (f1.isDirectory() != f2.isDirectory()) {
				return f1.isDirectory() ? -1 : 1;
			}
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	};

	private final File file;
	private final FileItem parent;
	private final String[] extensions;
	private final CustomFile[] holders;

	FileItem(File file, FileItem parent, String[] extensions, CustomFile[] holders) {
		this.file = file;
		this.parent = parent;
		this.extensions = extensions;
		this.holders = holders;
	}

	public String getName() {
		return file.getName();
	}

	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	public boolean exists() {
		return file.exists();
	}

	public CustomFile getParentFile() {
		return parent;
	}

	public TreeNode getParent() {
		return parent;
	}

	/**
	 * The icon follows from the file's kind.
	 */
	public IconDescriptor getIconDescriptor() {
		return null;
	}

	public boolean hasSubItems() {
		return getSubItems().length > 0;
	}

	/**
	 * @return the holders, the folders and the listed files, as a CustomFile[]
	 */
	public TreeNode[] getSubItems() {
		File[] files = file.listFiles();
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files, ORDER);
		Vector items = new Vector(Arrays.asList(holders));
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isHidden() && (files[i].isDirectory() || listed(files[i].getName()))) {
				items.addElement(new FileItem(files[i], this, extensions, NONE));
			}
		}
		CustomFile[] all = new CustomFile[items.size()];
		items.copyInto(all);
		return all;
	}

	private boolean listed(String name) {
		if (extensions == null) {
			return true;
		}
		String lower = name.toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			if (lower.endsWith(extensions[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean equals(Object o) {
		return o instanceof CustomFile && getAbsolutePath().equals(((CustomFile) o).getAbsolutePath());
	}

	public int hashCode() {
		return getAbsolutePath().hashCode();
	}

	public String toString() {
		return getAbsolutePath();
	}
}
