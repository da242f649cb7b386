package com.zennotec.cp.app.guimodel;

/**
 * Service told of the application services whose properties match the filter in its
 * <code>appFilter</code> property.
 */
public interface ApplicationListener {
}
