package com.wm.estd.common.archive;

/**
  * <P>If an importing Archive object does not support the version
  * being imported, this exception should be thrown.
  * <P>If an exporting Archive object does not support the version
  * to be exported, this exception should be thrown.
  */
public class UnsupportedVersionException extends java.lang.Exception {

   /**
    * Carries no message or version; callers can tell it apart only by its type.
    */
   public UnsupportedVersionException() {
      super();
   }
}
