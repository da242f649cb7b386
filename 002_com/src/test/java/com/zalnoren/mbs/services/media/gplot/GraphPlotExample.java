package com.zalnoren.mbs.services.media.gplot;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows a signal in an AWTGraphPlot and its spectrum in an MGUIGraphPlot, one above the other.
 */
public class GraphPlotExample {

	public static void main(String[] args) {
		float[] signal = new float[200];
		for (int i = 0; i < signal.length; i++) {
			signal[i] = (float) (Math.sin(2 * Math.PI * 4 * i / signal.length) + 0.5 * Math.sin(2 * Math.PI * 12 * i / signal.length));
		}
		float[] spectrum = new float[32];
		for (int k = 0; k < spectrum.length; k++) {
			double re = 0, im = 0;
			for (int i = 0; i < signal.length; i++) {
				re += signal[i] * Math.cos(2 * Math.PI * k * i / signal.length);
				im -= signal[i] * Math.sin(2 * Math.PI * k * i / signal.length);
			}
			spectrum[k] = (float) (Math.hypot(re, im) * 2 / signal.length);
		}

		AWTGraphPlot signalPlot = new AWTGraphPlot();
		signalPlot.setPlotStyle(GraphPlot.SIGNAL);
		signalPlot.setYmax(1.5f);
		signalPlot.setPlotValues(signal);
		MGUIGraphPlot spectrumPlot = new MGUIGraphPlot();
		spectrumPlot.setPlotStyle(GraphPlot.SPECTRUM);
		spectrumPlot.setTracePlot(false);
		spectrumPlot.setBarWidth(6);
		spectrumPlot.setYmax(1.2f);
		spectrumPlot.setPlotValues(spectrum);

		final Frame frame = new Frame("Graph plots");
		frame.setLayout(new GridLayout(2, 1));
		frame.add(signalPlot);
		frame.add(spectrumPlot);
		frame.setSize(400, 300);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.dispose();
			}
		});
		frame.setVisible(true);
	}
}
