package com.wm.estd.common.archive;

import com.wm.app.b2b.server.ns.Namespace;

//-------------------------------------------------------------------------------
// This class holds modification information: a new path and a namespace
//-------------------------------------------------------------------------------
public class ModInfo {
   Namespace NS;
   String newPath;

   /**
    * Pairs a target path with the namespace it applies to. Both fields are package-private and are
    * set only here.
    */
   public ModInfo(String newPath, Namespace NS) {
      this.newPath = newPath;
      this.NS = NS;
   }
}
