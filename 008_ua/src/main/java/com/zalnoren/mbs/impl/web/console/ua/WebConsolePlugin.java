/*
 * Serves the UA web console page. The constructor sets the label "ua", a title and one stylesheet.
 * Each request prints the body template that was read from /res/body.html once, when the instance
 * was built.
 */
package com.zalnoren.mbs.impl.web.console.ua;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.felix.webconsole.SimpleWebConsolePlugin;

public class WebConsolePlugin extends SimpleWebConsolePlugin {
	
	// statics
	
	private static final String LABEL = "ua"; //$NON-NLS-1$
	private static final String TITLE = "%pluginTitle"; //$NON-NLS-1$
	/**
	 * The stylesheet path is prefixed with the label, so it resolves to /ua/res/ua.css.
	 */
	private static final String[] CSS_REFS = {"/" + LABEL + "/res/ua.css"}; //$NON-NLS-1$ //$NON-NLS-2$
	
	// fields //

	private final String TEMPLATE = readTemplateFile("/res/body.html"); //$NON-NLS-1$
	
	// constructor //
	
	public WebConsolePlugin() {
		super(LABEL, TITLE, CSS_REFS);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.felix.webconsole.SimpleWebConsolePlugin#renderContent(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected final void renderContent(HttpServletRequest request,
			                           HttpServletResponse response) 
				throws IOException {
		// Writes the cached template unchanged and adds no request-specific data.
		response.getWriter().print(TEMPLATE);
	}
}
