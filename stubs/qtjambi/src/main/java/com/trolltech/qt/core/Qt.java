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

	enum MouseButton {
		NoButton, LeftButton, RightButton, MidButton
	}

	enum PenStyle {
		NoPen, SolidLine
	}

	enum BrushStyle {
		NoBrush, SolidPattern, LinearGradientPattern, TexturePattern
	}

	enum PenCapStyle {
		FlatCap, SquareCap, RoundCap
	}

	enum PenJoinStyle {
		MiterJoin, BevelJoin, RoundJoin
	}

	enum AspectRatioMode {
		IgnoreAspectRatio, KeepAspectRatio, KeepAspectRatioByExpanding
	}

	enum TransformationMode {
		FastTransformation, SmoothTransformation
	}
}
