// Stand-in for the JSR-135 API (MMAPI): only the members the media bundles call.
package javax.microedition.media.protocol;

public class ContentDescriptor {

	private final String contentType;

	public ContentDescriptor(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}
}
