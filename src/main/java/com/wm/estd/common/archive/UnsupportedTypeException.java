package com.wm.estd.common.archive;

/**
  * If there is no ArchiveItem class registered for a specified type
  * name, this exception is thrown on attempt to add items of that
  * type to the archive.
  */
public class UnsupportedTypeException extends Exception {
   /**
    * The type name becomes the exception message.
    */
   public UnsupportedTypeException(String typeName) {
      super(typeName);
   }
}
