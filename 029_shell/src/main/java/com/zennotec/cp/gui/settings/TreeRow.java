package com.zennotec.cp.gui.settings;

/**
 * A row of the settings tree, handed to the entry whose node it shows.
 */
public interface TreeRow {
}
