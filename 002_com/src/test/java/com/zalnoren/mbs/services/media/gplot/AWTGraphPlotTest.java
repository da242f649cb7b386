package com.zalnoren.mbs.services.media.gplot;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class AWTGraphPlotTest {

	@Test
	public void aSpectrumDrawsABarForEveryValueTheLastOneToo() {
		AWTGraphPlot plot = new AWTGraphPlot();
		plot.setPlotStyle(GraphPlot.SPECTRUM);
		plot.setTracePlot(false);
		plot.setBarWidth(4);
		plot.setYmax(1f);
		plot.setPlotColor(Color.RED);
		plot.setPlotValues(new float[] {1, 1, 1, 1});
		plot.setSize(100, 50);
		BufferedImage image = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
		plot.paint(image.getGraphics());
		int bars = 0;
		for (int x = 1; x < 100; x++) {
			if (image.getRGB(x, 25) == Color.RED.getRGB() && image.getRGB(x - 1, 25) != Color.RED.getRGB()) {
				bars++;
			}
		}
		assertEquals(4, bars);
	}
}
