package com.zennotec.cp.app.gui.basic;

/**
 * A component that another bundle sets up with arguments and that reports its result back.
 */
public interface KComponentRemote {

	public void initUI(Object[] initArgs, KComponentRemoteCallback callback);

	public interface KComponentRemoteCallback {

		public void onSuccess(Object result);
	}
}
