package com.zennotec.cp.app.guimodel;

/**
 * Marks an application GUI that the shell may keep after it is hidden and show again.
 */
public interface CacheableGUI {
}
