// Stand-in for the IPP designer's editor area (the template editor and its edited object).
package com.zennotec.ipp.editors.core;

import com.zennotec.ipp.core.Project;
import com.zennotec.ipp.core.objects.IObject;

public class EditorArea {
	private static final TemplateEditor templateEditor = new TemplateEditor();
	private static IObject activeObject;

	public static TemplateEditor getTemplateEditor() {
		return templateEditor;
	}

	/** The object open in the template editor, by default the active project's panel. */
	public static IObject getActiveEditorObject() {
		if (activeObject == null && Project.getActiveProject() != null) {
			return Project.getActiveProject().getPanel();
		}
		return activeObject;
	}

	public static void setActiveEditorObject(IObject obj) {
		activeObject = obj;
	}

	public static class TemplateEditor {
		private int refreshes;
		private Runnable onRefresh;

		/** Redraws the object tree (here: runs the host's refresh hook and counts). */
		public void refreshObjectTree() {
			refreshes++;
			if (onRefresh != null) {
				onRefresh.run();
			}
		}

		public int getRefreshCount() {
			return refreshes;
		}

		public void setOnRefresh(Runnable r) {
			onRefresh = r;
		}
	}
}
