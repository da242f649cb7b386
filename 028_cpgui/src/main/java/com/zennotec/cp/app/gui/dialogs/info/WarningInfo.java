package com.zennotec.cp.app.gui.dialogs.info;

/**
 * What a warning dialog shows: title, message, the time of the warning and the text of its button,
 * for the application of the given type.
 */
public class WarningInfo {

	private String appType;
	private String title;
	private String message;
	private String buttonText;
	private long timestamp;

	public WarningInfo(String appType) {
		this.appType = appType;
	}

	public String getAppType() {
		return appType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public String getButtonText() {
		return buttonText;
	}

	/**
	 * @param timestamp milliseconds since 1970, 0 for none
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
