package com.zennotec.cp.app.filebrowser2.data;

/**
 * The skin image of a file: its group and key.
 */
public class IconDescriptor {

	public String iconGroup;
	public String iconKey;
}
