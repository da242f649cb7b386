package com.zennotec.cp.app.filebrowser2.data;

/**
 * A folder that is not on the disk, listing all files of its parent's tree.
 */
public interface VirtualAllFolder extends CustomFile {
}
