// Stand-in for Qt Jambi 4's Qt namespace: the enums the panel uses.
package com.trolltech.qt.core;

public interface Qt {

	enum CursorShape {
		ArrowCursor, BlankCursor
	}

	enum WidgetAttribute {
		WA_NoSystemBackground
	}

	enum TextElideMode {
		ElideLeft, ElideRight, ElideMiddle, ElideNone
	}
}
