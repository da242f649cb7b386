// Stand-in for the JSR-135 API (MMAPI): only the members the media bundles call.
package javax.microedition.media;

public interface PlayerListener {

	String END_OF_MEDIA = "endOfMedia";
	String ERROR = "error";

	void playerUpdate(Player player, String event, Object eventData);
}
