// Stand-in for Qt Jambi 4's QStyleOptionGraphicsItem.
package com.trolltech.qt.gui;

public class QStyleOptionGraphicsItem {
}
