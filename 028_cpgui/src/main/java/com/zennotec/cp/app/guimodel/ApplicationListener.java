package com.zennotec.cp.app.guimodel;

import com.zennotec.cp.app.appmodel.ApplicationService;

/**
 * Service told of the application services whose properties match the filter in its
 * <code>appFilter</code> property.
 */
public interface ApplicationListener {

	public void applicationCreated(ApplicationService service);

	public void applicationDeleting(ApplicationService service);
}
