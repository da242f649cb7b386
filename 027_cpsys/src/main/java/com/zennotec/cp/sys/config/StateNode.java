package com.zennotec.cp.sys.config;

/**
 * A node of a diagnostic state tree.
 */
public class StateNode extends ConfigNode {
}
