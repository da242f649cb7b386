package com.zalnoren.mbs.impl.services.metatype;

import com.zalnoren.util.propertiesfile.ResourceBundle;

/**
 * Texts starting with '%' are keys into rb. With rawData set, or without rb, they are given as
 * they stand.
 */
public class LocalizationElement {
  ResourceBundle rb;
  
  boolean rawData = false;
  
  String localize(String text) {
    if (rawData || rb == null || text == null || !text.startsWith("%"))
      return text; 
    String value = rb.getString(text.substring(1));
    return (value != null) ? value : text;
  }
}
