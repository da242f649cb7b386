package com.zalnoren.mbs.services.media.gplot;

/**
 * Shared plot API for AWTGraphPlot and MGUIGraphPlot. Both accept only SIGNAL or SPECTRUM as a
 * style, ignore non-positive spacing and bar width, and drop null colours. A rare rate of 1 or
 * less draws on every setPlotValues call. In the AWT class, isVisible is supplied by Component.
 */
public interface GraphPlot {
  
  /**
   * This plot style draw signals
   * as amplitude vs. time in seconds.
   * @see #setPlotStyle(int)
   * @see #getPlotStyle()
   */
  public static final int SIGNAL = 1;
  
  /**
   * This plot style draws signals
   * as amplitude vs. frequency.
   * @see #setPlotStyle(int)
   * @see #getPlotStyle()
   */
  public static final int SPECTRUM = 2;
  
  /**
   * Sets the style of plot that will be used.
   * @param plotStyle One of the available plot styles: SIGNAL, SPECTRUM.
   * @see #SIGNAL
   * @see #SPECTRUM
   */
  void setPlotStyle(int plotStyle);
  
  /**
   * Returns the current style used for ploting.
   * @return The plot style in the range of 
   * the available plot style: SIGNAL, SPECTRUM.
   * @see #SIGNAL
   * @see #SPECTRUM
   */
  int getPlotStyle();
  
  /**
   * Enables or disables tracing plot style.
   * @param trace <code>true</code> to enable trace plot style, <code>false</code> otherwise.
   */
  void setTracePlot(boolean trace);
  
  /**
   * Checks is trace plot style enabled.
   * @return Trace style is enabled or not.
   */
  boolean isTracePlot();
  
  /**
   * Sets the plot rare rate. This is a short way
   * to avoid setting of plot values with each set 
   * call. The value 1 means the plot is drawn each
   * time the plot values are set.
   * The value 2 means draw the plot each second-th
   * time of setting the plot values.
   * @param rate New plot value set to invoke plot
   * on each rate-th call for refreshing by calling
   * setPlotValues(float []) method.
   */
  void setPlotRareRate(int rate);
  
  /**
   * Returns the plot rare rate.
   * @return Current plot rare rate.
   * @see #setPlotRareRate(int)
   */
  int getPlotRareRate();
      
  /**
   * Sets vertical space
   * @param v Spacing above and below of the plot
   * (in pixels).
   */
  void setVertSpace(int v);

  /**
   * Gets the vertical space of plot component.
   * @return Space above and below of the plot (in pixels).
   * @see #setVertSpace(int)
   */
  int getVertSpace();
  
  /**
   * Sets horizontal space
   * @param h Spacing left and right of the plot
   * (in pixels).
   */
  void setHorzSpace(int h);
    
  /**
   * Gets the horizontal space of grid.
   * @return Space (in pixels) left and right of the plot.
   * @see #setHorzSpace(int)
   */
  int getHorzSpace();
  
  /**
   * Sets maximum y value for the plot.
   * @param ymax Maximum y value for the plot.
   */
  void setYmax(float ymax);
    
  /**
   * Gets the maximum y plot value.
   * @return Maximum Y value for the plot.
   */
  float getYmax();
  
  /**
   * Sets the bar width when plot style is SPECTRUM.
   * @param barWidth Horizontal space (in pixels) of the base
   * of each individual bar in SPECTRUM plot style.
   * This will not take effect when plot style is SIGNAL.
   */
  void setBarWidth(int barWidth);
    
  /** Gets the space of the base of each individual
	* bar when plotStyle is SPECTRUM.
	* @return The space in pixels of the base
	* of each individual bar
    */
  int getBarWidth();
  
  /**
   * Sets the plot values to this GraphPlot component.
   * @param values The values to be plotted or null
   */
  void setPlotValues(float[] values);
  
  /**
   * Returns if this GraphPlot component is visible.
   * 
   * @return <code> true </code> if this GraphPlot is visible,
	* <code> false </code> otherwise.
   */
  boolean isVisible();
}
