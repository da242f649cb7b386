package com.zalnoren.mbs.impl.services.metatype;

import org.mbs.services.metatype.MetaTypeUtils;

public class MetaTypeUtilsImpl implements MetaTypeUtils {
  MetaDataManagerImpl mdManager;
  
  public MetaTypeUtilsImpl(MetaDataManagerImpl mdManager) {
    this.mdManager = mdManager;
  }
}
