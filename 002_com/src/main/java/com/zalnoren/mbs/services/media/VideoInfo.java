package com.zalnoren.mbs.services.media;

/**
 * This class represents general video stream info as returned by the stream
 * parser for the video stream.
 * 
 */
public class VideoInfo {
	/* format info */
	public int codec; /*
	 * some 4 character code (i.e. like in
	 * GRAPH_FMT_*)
	 */
	public int width;
	public int height;
	public int planes;
	public int bpp;
	public int imageSize;
	public long framerate;
	public int aspectVal;
	public int aspectDiv;

	/* details */
	public int numFrames;
	public long size; // stream size including headers
	public int frame;
	public int done;
	public int suggestedBufSize;

	/**
	 * Meant for logging; frame and done are left out of the text.
	 */
	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("VideoInfo - ");
		str.append("codec: ").append(codec).append(", ");
		str.append("width: ").append(width).append(", ");
		str.append("height: ").append(height).append(", ");
		str.append("planes: ").append(planes).append(", ");
		str.append("bpp: ").append(bpp).append(", ");
		str.append("imageSize: ").append(imageSize).append(", ");
		str.append("framerate: ").append(framerate).append(", ");
		str.append("aspectVal: ").append(aspectVal).append(", ");
		str.append("aspectDiv: ").append(aspectDiv).append(", ");
		str.append("numFrames: ").append(numFrames).append(", ");
		str.append("size: ").append(size).append(", ");
		str.append("suggestedBufSize: ").append(suggestedBufSize);

		return str.toString();
	}
}
