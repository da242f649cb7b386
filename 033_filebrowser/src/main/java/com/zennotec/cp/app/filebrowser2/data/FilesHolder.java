package com.zennotec.cp.app.filebrowser2.data;

/**
 * A file that holds files, like a folder: a playlist.
 */
public interface FilesHolder extends CustomFile {
}
