/*
 * Accepts a value only when it exactly equals one of the strings given at construction; duplicate
 * entries collapse into one and matching is case-sensitive.
 */
package com.wm.estd.common.validation.facet;

import com.wm.estd.common.validation.ValidationWorkspace;

import java.util.HashSet;

public class ChoiceList {

  HashSet choiceList;

  public ChoiceList(String[] list) {
    int length = list.length;
    choiceList = new HashSet(length);

    for (int i=0; i<length; i++) {
      choiceList.add(list[i]);
    }
  }

  /**
   * Method validate.
   * @param data
   * @param ws
   */
  public boolean validate(String data, ValidationWorkspace ws) {
    // A null value matches only if the list given to the constructor held a null entry.
    if (choiceList.contains(data)) {
      return true;
    } else {
      return false;
    }
  }
  /**
   * Method getHash.
   * @return HashSet
   */
  public HashSet getHash() {
    return choiceList;
  }


}
