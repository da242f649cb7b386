package com.zalnoren.mbs.impl.services.tls.util;

import java.security.Provider;
import java.security.Security;
import java.util.Vector;

/**
 * Puts providers whose names contain "Zalnoren" or "BC" first, then all others, keeping each
 * group's original relative order, and returns the same array.
 */
public class SecurityWrapper {
 public static Provider[] getProviders () {
    Provider[] providers = Security.getProviders();
    // With fewer than two providers there is nothing to reorder.
    if (providers == null || providers.length < 2) {
      return providers;
    }

    int length = providers.length;
    Vector ms = new Vector (length);
    Vector os = new Vector (length);
    String name;
    for (int i = 0; i < length; i ++) {
      name = providers[i].getName();
      if (name.indexOf ("Zalnoren") != -1
            || name.indexOf ("BC") != -1) {
        ms.addElement (providers[i]);
      } else {
        os.addElement (providers[i]);
      }
    }
    // The two lists together hold every provider once, so writing them back fills the array
    // exactly.
    int counter = 0;
    for (int i = 0; i < ms.size(); i ++) {
      providers[counter ++] = (Provider) ms.elementAt (i);
    }
    for (int i = 0; i < os.size(); i ++) {
      providers[counter ++] = (Provider) os.elementAt (i);
    }

    return providers;
  }
}
