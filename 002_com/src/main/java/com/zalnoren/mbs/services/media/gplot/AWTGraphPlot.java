package com.zalnoren.mbs.services.media.gplot;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;

/**
 * AWT rendering of GraphPlot. MGUIGraphPlot holds the same layout and scaling logic for the mgui
 * toolkit.
 */
public class AWTGraphPlot extends Canvas implements GraphPlot {
  
  private Color plotColor = Color.blue;
  private Color gridColor = Color.black;
  private Image bgImage = null;
  private boolean plotAxis = true;
  private boolean tracePlot = true;
  private float ymax = 0;
  private float xScale;
  private float yScale;
  private float[] plotValues;
  private int plotStyle = SIGNAL;
  private int vertSpace = 5;
  private int horzSpace = 2;
  private int nPoints = 0;
  private int barWidth = 1;
  private int rareCounter = 0;
  private int plotRareRate = 1;
  
  public AWTGraphPlot() {
    setBackground(SystemColor.control);
  }
  
  /**
   * Sets the style of plot that will be used.
   * @param pst One of the available plot styles: SIGNAL, SPECTRUM.
   */
  public void setPlotStyle(int pst) {
    // Unknown styles are ignored and the current style is kept.
    if(pst==SIGNAL || pst==SPECTRUM)
      plotStyle = pst;
  }
  
  /**
   * Returns the current style used for ploting.
   * @return The plot style in the range of 
   * the available plot style
   */
  public int getPlotStyle() {
    return plotStyle;
  }
  
  /**
   * Enables or disables tracing plot style.
   * @param trace true to enable trace plot style, false otherwise.
   */
  public void setTracePlot(boolean trace) {
    tracePlot = trace;  
  }
  
  /**
   * Checks is trace plot style enabled.
   * @return trace style is enabled or not.
   */
  public boolean isTracePlot() {
    return tracePlot; 
  }
  
  /**
   * Sets the plot rare rate.
   * @param rate New plot value set to invoke plot
   * on each rate-th call for refreshing by calling
   * setPlotValues(float []) method.
   */
  public void setPlotRareRate(int rate) {
    plotRareRate = rate;
  }
  
  /**
   * Returns the plot rare rate.
   * @return Current plot rare rate.
   */
  public int getPlotRareRate() {
    return plotRareRate;
  }
      
  /**
   * Sets vertical space
   */
  public void setVertSpace(int v) {
    // Zero or negative spacing is ignored and the previous value stays.
    if(v>0) {
      vertSpace = v;
    }
  }

  /**
   * Gets the vertical space of plot component.
   * @return Space above and below of the plot (in pixels).
   */
  public int getVertSpace() {
    return vertSpace;
  }
  
  /**
   * Sets horizontal space
   */
  public void setHorzSpace(int h) {
    if(h>0) {
      horzSpace = h;
    }
  }
    
  /**
   * Gets the horizontal space of plot component.
   * @return Space (in pixels) left and right of the plot.
   */
  public int getHorzSpace() {
    return horzSpace;
  };
  
  /**
   * Sets maximum y value for the plot.
   * @param m Maximum y value for the plot.
   */
  public void setYmax(float m) {
    ymax = m;
  }
    
  /**
   * Gets the maximum y plot value.
   * @return Maximum Y value for the plot.
   */
  public float getYmax() {
    return ymax;
  }
  
  /**
   * Sets the bar width when plot style is SPECTRUM.
   * @param width Horizontal space (in pixels) of the base
   * of each individual bar.
   * This will not take effect when plot style is SIGNAL.
   */
  public void setBarWidth(int width) {
    if(width>0) {
      this.barWidth = width;
    }
  }
    
  /**
   * Gets the space of the base of each individual
   * bar when plotStyle is SPECTRUM.
   * @return The space in pixels of the base
   * of each individual bar.
   */
  public int getBarWidth() {
    return barWidth;
  };
  
  /**
   * Sets the plot values to this GraphPlot component.
   * @param values The values to be plotted or null
   * @see java.awt.Canvas#paint(Graphics)
   */
  public void setPlotValues(float[] values) {
    // With rate 3, the first and second calls only bump the counter and return. The third stores
    // its values, repaints and resets. Arrays from skipped calls are dropped, not kept.
    if(plotRareRate>1) {
      rareCounter++;
      if(rareCounter<=plotRareRate-1) return;
      rareCounter = 0;
    }
    if(values!=null)
      nPoints = values.length;
    else
      nPoints = 0;
    // The array is kept by reference, so changes the caller makes before the repaint show up in
    // the drawing.
    plotValues = values;
    repaint();
  }
  
  public void setPlotColor(Color c) {
    if(c!=null) {
      plotColor = c;  
    }
  }

  /**
   * Returns the current color used for plotting signal.
   * @return The color used to draw the signal.
   * By default this is <code>Color.blue</code>.
   */
  public Color getPlotColor() {
    return plotColor; 
  }
  
  public void setGridColor(Color c) {
    if(c!=null)
      gridColor = c;  
  }

  public Color getGridColor() {
    return gridColor;  
  }
  
  /**
   * Sets the color used for drawing ploting data.
   * Overrides Component.setForeground(Color).
   * @param c The color to draw the plot.
   */
  public void setForeground(Color c) {
    // Routes the foreground to the plot colour, so null is ignored and the Component's own
    // foreground is left unchanged.
    setPlotColor(c);
  }

  public void setBackroundImage(Image img) {
    bgImage = img;
  }
  
  /**
   * Draw the plot values.
   * @param g The Graphics object to draw into.
   */
  public void paint(Graphics g)
  {
    update(g);
  }

  /**
   * This method does rendering for paint()
   * @param g
   * @see java.awt.Canvas#paint(Graphics)
   */
  public void update(Graphics g) {
    final int top = vertSpace;
    final int bottom = getSize().height - vertSpace;
    final int left = horzSpace;
    final int right = getSize().width - horzSpace;
    final int width = right - left;
    final int fullHeight = bottom - top;
    // Example: height 100 and vertSpace 5 give top 5, bottom 95, centre 50, and a SIGNAL half
    // height of 45.
    final int centre = (top + bottom) / 2;
    int xAxisPos = centre;
    int yHeight = (fullHeight) / 2;
    // update does not call super, so AWT's default clearing is skipped. The image or the fill
    // below replaces it; an image is drawn at its natural size from the corner.
    if(bgImage!=null) {
      g.drawImage(bgImage,0,0,this);
    } else {
      g.setColor(getBackground());
      g.fillRect(0,0,getSize().width,getSize().height);
    }
    // SPECTRUM puts the axis at the bottom and uses the whole height. SIGNAL keeps it centred so
    // negative values fit below.
    if(plotStyle==SPECTRUM) {
      xAxisPos = bottom;
      yHeight = fullHeight;
    } 
      
    if(plotAxis) {
      g.setColor(gridColor);
      // The axes sit one pixel outside the plot area, whose points start at left + 1.
      g.drawLine(left-1,top,left-1,bottom); // y axis
      g.drawLine(left-1,xAxisPos+1,right,xAxisPos+1); // x axis
    }
    if(nPoints!=0) {
      g.setColor(plotColor);
      xScale = (float)width/((float)nPoints+barWidth);
      // A value equal to ymax reaches yHeight pixels above the axis. With ymax 1.0 and yHeight 45,
      // a value of 0.5 rounds to 23 pixels. ymax must be non-zero here.
      yScale = (float)yHeight/ymax;
      
      int xCoords[] = new int[nPoints];
      int yCoords[] = new int[nPoints];
      
      for(int i=0; i<nPoints; i++) {
        xCoords[i] = left+Math.round((float)i*xScale)+1;
        // Screen y grows downwards, so positive values are subtracted to rise above the axis.
        yCoords[i] = xAxisPos - Math.round(plotValues[i]*yScale);
      }
      
      // SIGNAL is always drawn as connected lines. Bars appear only for SPECTRUM with tracing off.
      if(tracePlot || (plotStyle==SIGNAL)) {
        for(int i=0; i<nPoints-1; i++) {
          g.drawLine(xCoords[i],yCoords[i],xCoords[i+1],yCoords[i+1]);
        }
      } else {
        for(int i=0; i<nPoints; i++) {
          // The height reaches down to the x axis line at xAxisPos + 1. For values below zero it
          // is not positive, and AWT fills nothing.
          g.fillRect(xCoords[i],yCoords[i],barWidth,xAxisPos-yCoords[i]+1);
        }
      }
    }
  } 
}
