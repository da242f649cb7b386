/*
 * Supplies the media browser's list columns and cell widgets. Each listing first passes through
 * getListColumns, which scans the files and records in the shared contents bitmask whether any
 * audio or video is present. That bitmask then fixes the column count, headers and widths, and
 * every later cell, property and comparator call reads it, so columns must be built before cells
 * for the same listing. Name cells get a FileNameComponent, directories get an arrow label in the
 * last column, and file info cells get an InfoLabel that loads metadata asynchronously. The nested
 * comparator sorts rows per column and fetches metadata synchronously when it needs values.
 */
package com.zennotec.cp.impl.gui.mplayer2.browser.plugin;

import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.filebrowser2.data.FilesHolder;
import com.zennotec.cp.app.filebrowser2.data.IconDescriptor;
import com.zennotec.cp.app.filebrowser2.data.VirtualAllFolder;
import com.zennotec.cp.app.gui.additional.FileNameComponent;
import com.zennotec.cp.app.gui.additional.browser.BrowserColumnProviderExt;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KListColumn;
import com.zennotec.cp.app.gui.basic.KPropertyChangeEvent;
import com.zennotec.cp.app.gui.basic.KPropertyChangeListener;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.mplayer2.data.WebStream;
import com.zennotec.cp.impl.gui.mplayer2.Activator;
import com.zennotec.cp.impl.gui.mplayer2.Logger;
import com.zennotec.cp.impl.gui.mplayer2.MediaUtils;
import com.zennotec.cp.impl.gui.mplayer2.browser.plugin.ui.InfoLabel;
import com.zennotec.cp.impl.gui.mplayer2.browser.plugin.ui.MetaInfoManager;
import com.zennotec.cp.sys.utils.TreeNode;
import com.trolltech.qt.core.QSize;

import java.util.Comparator;
import java.util.Map;

public class MPlayerColumnProvider implements BrowserColumnProviderExt {
	
	private KMultipartImage 		DIRECTORY_ICON = KSkinManager.getImage("08", "011");
	private KMultipartImage 		AUDIO_ICON = KSkinManager.getImage("08", "040");
	private KMultipartImage 		PLAYLIST_ICON = KSkinManager.getImage("08", "044");
	private KMultipartImage 		VIDEO_ICON = KSkinManager.getImage("08", "041");
	private KMultipartImage			WEB_RADIO_ICON = KSkinManager.getImage("08", "042");
	private KMultipartImage			WEB_TV_ICON = KSkinManager.getImage("08", "043");
	
	private static final String 	HEADER_TITLE = "Header.Title";
	private static final String 	HEADER_ARTIST = "Header.Artist";
	private static final String 	HEADER_DURATION = "Header.Duration";
	
	/**
	 * Bit flags OR-ed into contents; FOLDERS is always set, so contents == FOLDERS means no audio
	 * or video file was seen.
	 */
	private static final int		FOLDERS = 1;
	private static final int 		AUDIO_FILES = 2;
	private static final int 		VIDEO_FILES = 4;
	
	private KMultipartImage ARROW_ICON = KSkinManager.getImage("08", "012");
	private KMultipartImage ARROW_ICON_RTL = KSkinManager.getImage("08", "034");
	
	/**
	 * Read once at construction from the first frame of the arrow image; the arrow label listener
	 * uses it to place the icon.
	 */
	private QSize arrowIconSize = ARROW_ICON.getFrame(0).size();
	
	/**
	 * Set by getListColumns(CustomFile[]) and read by every cell, width and comparator helper, so
	 * it reflects only the most recent listing.
	 */
	private int contents = FOLDERS;

	public KListColumn[] getListColumns(CustomFile[] files) {
		// Reset per listing so flags from an earlier folder do not carry over; for example a
		// folder holding a subfolder, a.mp3 and b.avi ends at 1 | 2 | 4 = 7.
		contents = FOLDERS;
		
		String fileName = null;
		for (int i = 0; i < files.length; ++ i) {
			// Null entries and directories are skipped; a name matching both the audio and the
			// video list counts only as audio, because audio is checked first.
			if (files[i] != null && !files[i].isDirectory()) {
				fileName = files[i].getName().toLowerCase();
				if (MediaUtils.checkForExtension(fileName, Activator.getMPlayerApp().getSupportedAudioFileExtensions())) {
					contents |= AUDIO_FILES;
				} else if (MediaUtils.checkForExtension(fileName, Activator.getMPlayerApp().getSupportedVideoFileExtensions())) {
					contents |= VIDEO_FILES;
				}
			}
		}
		
		return getListColumns(contents);
	}

	/**
	 * Returns null for a null or non-existent file, and also whenever the chosen helper has no
	 * widget for the column.
	 */
	public KScrollableComponent getListCellComponent(CustomFile file, int column) {		
		if (file != null && file.exists()) {			
			if (file.isDirectory()) {
				return getDirectoryCellComponent(file, column);
			} else {
				return getFileCellComponent(file, column);
			}
		}

		return null;
	}
	
	private KScrollableComponent getDirectoryCellComponent(CustomFile file, int column) {
		if (column == 0) {
			// The width passed depends on the column count derived from contents, e.g. 400 with
			// three columns and 590 with one.
			return new FileNameComponent(file.getName(), isDirPlaylist(file), getCustomFileIcon(file), contents == FOLDERS, getColumnWidth(column, getColumnCount()));
		}
		// Directories get an arrow only in the last column: column 2 of the three-column audio
		// layout, or column 1 of the two-column video layout; all other directory columns stay
		// empty.
		if ((column == 2 && hasAudioFiles())|| (column == 1 && !hasAudioFiles() && hasVideoFiles())) {
			KLabel label = new KLabel();
			label.addPropertyChangeListener(new KPropertyChangeListener() {
				public void propertyChange(KPropertyChangeEvent event) {
					KLabel source = (KLabel)event.source;
					int width = (int)source.getWidth();
					int height = (int)source.getHeight();
									
					// Recomputed on each matching property change so the arrow follows resizes:
					// right-aligned in left-to-right layouts (width 125 with a 20-pixel icon gives
					// x 105), at x 0 in right-to-left, and vertically centred.
					int iconXOffset = source.isRTL() ? 0 : width - arrowIconSize.width();
					source.setIconPosition(iconXOffset, (height - arrowIconSize.height()) / 2);
				}
			}, 16);

			// Direction is read once at creation; the listener only moves the icon and never swaps
			// the image.
			label.setIcon(label.isRTL() ? ARROW_ICON_RTL : ARROW_ICON);
			
			return label;			
		}
		
		return null;
	}
	
	private boolean isDirPlaylist(CustomFile file) {
		// True for a FilesHolder that is not the virtual all-files entry and has a parent node;
		// the cast throws ClassCastException if such a FilesHolder is not also a TreeNode.
		return file instanceof FilesHolder &&
			   !(file instanceof VirtualAllFolder) && 
			   ((TreeNode)file).getParent() != null;
	}
	
	private KScrollableComponent getFileCellComponent(CustomFile file, int column) {
		if (column == 0) {
			// Files always pass true as the second flag and false as the fourth, unlike
			// directories.
			return new FileNameComponent(file.getName(), true, getCustomFileIcon(file), false, getColumnWidth(column, getColumnCount()));
		} 		
		
		// Column 0 has already returned above, so getProperty never sees it here; the label
		// fetches its value on its own.
		InfoLabel infoLabel = new InfoLabel(file, getProperty(column));
		infoLabel.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
		
		return infoLabel;
	}
	
	private KMultipartImage getCustomFileIcon(CustomFile file) {
		IconDescriptor iconDescriptor = file.getIconDescriptor();
		// The type icon is computed even when a descriptor is present, and serves as the fallback
		// when the skin lookup throws.
		KMultipartImage defaultPixmap = getFileTypeIcon(file);
			
		if (iconDescriptor != null) {
			try {
				return KSkinManager.getImage(iconDescriptor.iconGroup, iconDescriptor.iconKey);
			} catch (Exception e) {
				Logger.error("", e);
			}
		}
		
		return defaultPixmap;
	}

	private String getProperty(int column) {
		switch (column) {
			case 1:		// Artist or length
				// Column 1 shows the artist in the audio layout but the length in the video
				// layout, matching the headers built in getListColumns; any column other than 1 or
				// 2 throws.
				return hasAudioFiles() ? "artist" : "length"; 
			case 2:		// Length
				return "length";
		}
		
		throw new IllegalArgumentException();
	}
	
	private static int getColumnWidth(int column, int totalColumnCount) {
		// Widths for the three-column layout; every column of the one- and two-column layouts gets
		// 590, so the video layout uses 590 for both title and duration.
		if (totalColumnCount == 3) {
			if (column == 0) {
				return 400;
			} else if (column == 1) {
				return 200;
			} else {
				return 125;
			}
		} else {
			return 590;
		}
	}
	
	private boolean hasAudioFiles() {
		return (contents & AUDIO_FILES) != 0;
	}
	
	private boolean hasVideoFiles() {
		return (contents & VIDEO_FILES) != 0;
	}
	
	private int getColumnCount() {
		// Audio takes precedence over video: 3 for any audio, 2 for video only, otherwise 1.
		return hasAudioFiles() ? 3 : hasVideoFiles() ? 2 : 1;
	}
		
	private KMultipartImage getFileTypeIcon(CustomFile file) {	
		// Checks run in order, so a name matching several extension lists gets the first match:
		// audio, then playlist, then video. Directories are tested only after all extension
		// checks, and anything unmatched gets null.
		if (file instanceof VirtualAllFolder) {		
			return null;
		} else if (file instanceof WebStream) {
			return ((WebStream)file).isVideo() ? WEB_TV_ICON : WEB_RADIO_ICON;
		}	
		
		String filename = file.getName();
		if (MediaUtils.checkForExtension(filename, Activator.getMPlayerApp().getSupportedAudioFileExtensions())) {
			return AUDIO_ICON;
		} else if (MediaUtils.checkForExtension(filename, Activator.getMPlayerApp().getSupportedPlaylistFileExtensions())) {
			return PLAYLIST_ICON;
		} else if (MediaUtils.checkForExtension(filename, Activator.getMPlayerApp().getSupportedVideoFileExtensions())) {
			return VIDEO_ICON;
		} else if (file.isDirectory()) {
			return DIRECTORY_ICON;
		}	
		
		return null;
	}	
	
	/**
	 * Three columns (title, artist, duration) when audio is present, two columns (title, duration)
	 * when only video is present, otherwise a single title column.
	 */
	private KListColumn[] getListColumns(int contents) {	
		// Each header's sorter is built with its own column index, which the comparator maps
		// through getProperty to the same metadata key the cells show.
		if (hasAudioFiles()) {
			KListColumn[] result = new KListColumn[3];
			result[0] = getListColumn(Activator.getLocalizedString(HEADER_TITLE), true, getColumnWidth(0, 3), 0);
			result[1] = getListColumn(Activator.getLocalizedString(HEADER_ARTIST), true, getColumnWidth(1, 3), 1);
			result[2] = getListColumn(Activator.getLocalizedString(HEADER_DURATION), true, getColumnWidth(2, 3), 2);

			return result;
		} else if (hasVideoFiles()) {
			KListColumn[] result = new KListColumn[2];
			result[0] = getListColumn(Activator.getLocalizedString(HEADER_TITLE), true, getColumnWidth(0, 2), 0);
			result[1] = getListColumn(Activator.getLocalizedString(HEADER_DURATION), true, getColumnWidth(1, 2), 1);

			return result;
		} else {
			KListColumn[] result = new KListColumn[1];
			result[0] = getListColumn(Activator.getLocalizedString(HEADER_TITLE), true, getColumnWidth(0, 1), 0);
	
			return result;	
		}
	}
	
	private KListColumn getListColumn(String text, boolean resizable, int minWidth, int columnNumber) {
		KListColumn column = new KListColumn(text, null, minWidth, resizable);
		column.setResizable(resizable);
		column.setMinWidth(minWidth);
		column.setSorter(new CustomFileComparator(columnNumber));
		
		return column;
	}
	
	/**
	 * Orders rows as: the virtual all-files entry first, then directories by case-insensitive
	 * name, then files compared by this column. It holds only the column index, but reads contents
	 * through getProperty.
	 */
	private class CustomFileComparator implements Comparator {
		private final int column;
		
		public CustomFileComparator(int column) {
			this.column = column;
		}
		
		public int compare(Object o1, Object o2) {
			CustomFile file1 = (CustomFile)o1;
			CustomFile file2 = (CustomFile)o2;
			
			boolean isFile1Virtual = file1 instanceof VirtualAllFolder;
			boolean isFile2Virtual = file2 instanceof VirtualAllFolder;
			
			if (isFile1Virtual || isFile2Virtual) {
				// When either side is the virtual entry, that side decides the result and sorts
				// ahead of everything.
				return isFile1Virtual ? -1 : 1;
			}
			boolean file1IsDir = file1.isDirectory();
			boolean file2IsDir = file2.isDirectory();
			
			String file1Name = file1.getName();
			String file2Name = file2.getName();
			
			if (file1IsDir && file2IsDir) {	
				return file1Name.compareToIgnoreCase(file2Name);
			}
			
			if (!file1IsDir && !file2IsDir) {
				switch (column) {
					case 0:
						return file1Name.compareToIgnoreCase(file2Name);
					case 1:
					case 2:
						// Only files whose extensions allow metadata are compared by value; such a
						// file sorts ahead of one that does not allow it, and two files without
						// metadata support compare equal.
						boolean file1SupportsMeta = MediaUtils.checkForExtension(file1Name, Activator.getMPlayerApp().getSupportedMediaMetaExtensions());	
						boolean file2SupportsMeta = MediaUtils.checkForExtension(file2Name, Activator.getMPlayerApp().getSupportedMediaMetaExtensions());
						if (file1SupportsMeta && file2SupportsMeta) {			
							// May run the extraction on the sorting thread when the path is not
							// cached yet, so sorting a large uncached folder can be slow.
							Map metaInfo1 = MetaInfoManager.getInstance().getMetaInfoSync(file1);
							Map metaInfo2 = MetaInfoManager.getInstance().getMetaInfoSync(file2);
							
							String value1 = (String)metaInfo1.get(getProperty(column));
							String value2 = (String)metaInfo2.get(getProperty(column));
							
							if (column == 2) {
								try {
									int length1 = Integer.parseInt(value1);
									int length2 = Integer.parseInt(value2);
									
									// Column 2 is the length, and numeric values compare as
									// integers: 95 sorts before 240, whereas a string compare
									// would put 240 first. A missing or non-numeric value makes
									// parseInt throw, which falls through to the string compare.
									return length1 < length2 ? -1 : length1 == length2 ? 0 : 1;
								} catch (NumberFormatException e) {
									// Do nothing, fall through to the default implemetation below 
								}
							} 
							// Case-insensitive string order, with a present value sorting before a
							// missing one and two missing values comparing equal.
							return value1 != null && value2 != null ? value1.compareToIgnoreCase(value2) : value1 != null ? -1 : value2 != null ? 1 : 0;
						} 
						
						if (file1SupportsMeta || file2SupportsMeta) {
							return file1SupportsMeta ? -1 : 1;
						}
				}
							
				return 0;					
			}
			
			// Mixed pair: the directory sorts before the file.
			return file1IsDir ? -1 : 1;	
		}
	}

	public KListColumn[] getListColumns(TreeNode parent, TreeNode[] children) {
		// The cast succeeds only if the array's runtime type is CustomFile[] or a subtype; an
		// array created as TreeNode[] throws ClassCastException even when every element is a
		// CustomFile.
		return getListColumns((CustomFile[])children);
	}

	public KScrollableComponent getListCellComponent(TreeNode item, int column) {
		return getListCellComponent((CustomFile)item, column);
	}

	public String getApplicationName() {
		return "CP-MEDIA";
	}

	/**
	 * Returns a fresh comparator on each call, equivalent to the sorter set on that column.
	 */
	public Comparator getListComparator(int columnNumber) {
		return new CustomFileComparator(columnNumber);
	}
}
