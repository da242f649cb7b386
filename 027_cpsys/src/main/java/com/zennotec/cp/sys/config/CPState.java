package com.zennotec.cp.sys.config;

/**
 * Tells its state as a tree, for diagnostics.
 */
public interface CPState {

	StateNode getState();
}
