package com.zennotec.ipp.impl.alarm;

import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.ipp.core.Project;
import com.zennotec.ipp.core.objects.GroupAddress;
import com.zennotec.ipp.core.properties.CPResourceManager;
import com.zennotec.ipp.core.properties.MetaDataManager;
import com.zennotec.ipp.gui.print.IPrintData;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Does the designer's part: opens a sample project with group addresses, creates the alarm
 * application on its panel, registers its metadata listener and opens the editor through
 * createComponent. Argument: milliseconds after which the editor closes (default: stays open).
 */
public class AlarmEditorExample {
	public static void main(String[] args) throws Exception {
		Display display = new Display();
		Project project = new Project("Sample house");
		project.addGroupAddress(new GroupAddress(1, 0, 1, "Front door contact", "BIT1"));
		project.addGroupAddress(new GroupAddress(1, 0, 2, "Window living room", "BIT1"));
		project.addGroupAddress(new GroupAddress(1, 0, 3, "Smoke detector", "BIT1"));
		project.addGroupAddress(new GroupAddress(1, 1, 1, "Contacts enabled", "BIT1"));
		project.addGroupAddress(new GroupAddress(2, 0, 1, "Arm alarm", "BIT1"));
		project.addGroupAddress(new GroupAddress(2, 0, 2, "Siren", "BIT1"));
		Project.setActiveProject(project);

		AlarmApplication app = new AlarmApplication();
		project.getPanel().addChild(app);
		MetaDataManager.addMetaDataListener(app);
		sampleContact(app, project);

		Shell main = new Shell(display);
		main.setText("IPP - " + project.getName());
		main.setLayout(new FillLayout());
		new Label(main, SWT.NONE).setText("Project " + project.getName() + ": " + app.getName());
		main.setSize(400, 200);
		main.open();
		if (args.length > 0) {
			display.timerExec(Integer.parseInt(args[0]), () -> {
				for (Shell s : display.getShells()) {
					if (s != main) {
						s.dispose();
					}
				}
			});
		}
		app.createComponent(main);

		List<IPrintData> print = app.getPrintInfo(false, 0x80);
		System.out.println(print.get(0).toText());
		display.dispose();
	}

	/** One configured contact: front door on circuit 1, enabled by 1/1/1. */
	static void sampleContact(AlarmApplication app, Project project) {
		ConfigNode input = new ConfigNode();
		input.setName("INPUT0");
		input.setProperty("IN_TYPE", (byte) 1);
		input.setProperty("IN_MON_CYC", false);
		app.getNode().addChild(input);
		ConfigNode mapping = new ConfigNode();
		mapping.setName("MAPPING");
		mapping.setProperty("$CIRCUIT1", "0");
		app.getNode().addChild(mapping);
		app.getPropertyDescriptors().getDps().get(15).add(app, project.getGroupAddress("1/0/1"));
		app.getPropertyDescriptors().getDps().get(16).add(app, project.getGroupAddress("1/1/1"));
		app.setIppProperty("CP-ALCU.DATA_POINTS.DP75.visible", "true");
		CPResourceManager texts = CPResourceManager.getInstance(project.getPanel());
		texts.set(app, "INPUT0.IN_DSC", "Front door");
		texts.set(app, "INPUT0.IN_TXT_ON", "Door open");
		texts.set(app, "INPUT0.IN_TXT_FAIL", "Door contact failed");
		texts.set(app, "INPUT0.IN_TXT_RELEASE", "Front door alarm");
		texts.set(app, "INPUT0.IN_TXT_FAILURE", "Front door failure");
		texts.set(app, "Circuit1.Name", "Ground floor");
	}
}
