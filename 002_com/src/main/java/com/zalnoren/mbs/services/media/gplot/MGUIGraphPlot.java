package com.zalnoren.mbs.services.media.gplot;

import com.zalnoren.mgui.LookAndFeel;
import com.zalnoren.mgui.PComponent;
import com.zalnoren.mgui.gfx.Color;
import com.zalnoren.mgui.gfx.Graphics;
import com.zalnoren.mgui.gfx.Image;

/**
 * mgui counterpart of AWTGraphPlot with the same layout and scaling rules. Drawing goes through
 * paintComponent into update2.
 */
public class MGUIGraphPlot extends PComponent implements GraphPlot {
  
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
  
  public MGUIGraphPlot() {
    setBackground(LookAndFeel.getLFColor("Defaults", "Background"));
  }
  
  /**
   * Sets the style of plot that will be used.
   * @param pst One of the available plot styles: SIGNAL, SPECTRUM.
   */
  public void setPlotStyle(int pst) {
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
   * Sets the plot rare rate .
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
    // Non-positive spacing is ignored, as in setHorzSpace and setBarWidth.
    if(v>0) {
      vertSpace = v;
    }
  }

  /**
   * Gets the vertical space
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
   * Gets the horizontal space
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
  };
  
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
   */
  public void setPlotValues(float[] values) {
    // Same throttling as AWTGraphPlot: with rate 3, only every third call stores its values and
    // repaints, and the other arrays are dropped.
    if(plotRareRate>1) {
      rareCounter++;
      if(rareCounter<=plotRareRate-1) return;
      rareCounter = 0;
    }
    if(values!=null)
      nPoints = values.length;
    else
      nPoints = 0;
    // Stored by reference, not copied, so later changes by the caller appear on the next repaint.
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
   * By default this is Color.blue.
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

  public void setBackroundImage(Image img) {
    bgImage = img;
  }
  
  /**
   * Draw the plot values.
   * @param g The Graphics object to draw into.
   */
  public void paintComponent(Graphics g)
  {
    update2(g);
  }

  /**
   * This method does rendering for paintComponent()
   */
  public void update2(Graphics g) {
    final int top = vertSpace;
    final int bottom = getSize().height - vertSpace;
    final int left = horzSpace;
    final int right = getSize().width - horzSpace;
    final int width = right - left;
    final int fullHeight = bottom - top;
    final int centre = (top + bottom) / 2;
    int xAxisPos = centre;
    int yHeight = (fullHeight) / 2;
    if(bgImage!=null) {
      // The image is given the component's width and height. When an image is set, the background
      // fill is skipped.
      g.drawImage(bgImage,0,0,this.getWidth(),this.getHeight());
    } else {
      g.setColor(getBackground());
      g.fillRect(0,0,getSize().width,getSize().height);
    }
    // The axis moves to the bottom for SPECTRUM with the full height. It stays centred for SIGNAL
    // so negative values fit below.
    if(plotStyle==SPECTRUM) {
      xAxisPos = bottom;
      yHeight = fullHeight;
    } 
      
    if(plotAxis) {
      g.setColor(gridColor);
      g.drawLine(left-1,top,left-1,bottom); // y axis
      g.drawLine(left-1,xAxisPos+1,right,xAxisPos+1); // x axis
    }
    if(nPoints!=0) {
      g.setColor(plotColor);
      xScale = (float)width/((float)nPoints+barWidth);
      // A value equal to ymax reaches yHeight pixels above the axis, and ymax must be non-zero.
      // Positive values are subtracted below because screen y grows downwards.
      yScale = (float)yHeight/ymax;
      
      int xCoords[] = new int[nPoints];
      int yCoords[] = new int[nPoints];
      
      for(int i=0; i<nPoints; i++) {
        xCoords[i] = left+Math.round((float)i*xScale)+1;
        yCoords[i] = xAxisPos - Math.round(plotValues[i]*yScale);
      }
      
      // Only tracePlot decides here: with tracing off, SIGNAL is also drawn as bars, unlike in
      // AWTGraphPlot.
      if(tracePlot) {
        for(int i=0; i<nPoints-1; i++) {
          g.drawLine(xCoords[i],yCoords[i],xCoords[i+1],yCoords[i+1]);
        }
      } else {
        for(int i=0; i<nPoints; i++) {
          // Each bar runs between its value and the x axis line at xAxisPos + 1.
          g.fillRect(xCoords[i],Math.min(yCoords[i],xAxisPos+1),barWidth,Math.abs(xAxisPos-yCoords[i]+1));
        }
      }
    }
  } 
  
}
