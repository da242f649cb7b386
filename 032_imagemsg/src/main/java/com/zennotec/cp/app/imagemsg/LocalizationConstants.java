package com.zennotec.cp.app.imagemsg;

/**
 * The texts of the image message GUI, keys of CP-GFXMSG_&lt;language&gt;.properties: TITLE,
 * HEADER.OVERVIEW, HEADER.RECIPIENTS, HEADER.ASSIGN, HEADER.COUNT, HEADER.MEMOS, BUTTON.NEWMEMO,
 * DIALOG.TITLE.WARNING, DIALOG.BUTTON.OK, DIALOG.MESSAGE.LIMIT.
 */
public interface LocalizationConstants {
}
