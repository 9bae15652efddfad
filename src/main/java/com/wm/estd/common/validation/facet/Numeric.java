package com.wm.estd.common.validation.facet;

import com.wm.estd.common.validation.ValidationWorkspace;

/**
 * Checks that an integer value lies within optional bounds.
 * A bound of -1 means that bound is not checked.
 */

public class Numeric {

  int _min;
  int _max;

  public Numeric(int min, int max) {
    _min = -1;
    _max = -1;
    _min = min;
    _max = max;
  }

  /**
   * Method validate.
   * @param data
   * @param ws
   */
  public boolean validate(String data, ValidationWorkspace ws) {
    int num = -1;
    try {
      // Decimal text such as "1.5" and values beyond the int range fail here.
      num = Integer.parseInt(data);
    } catch (NumberFormatException nfe) {
      return false;
    }

    // -1 switches a bound off, so -1 itself cannot be a bound. With min 1 and max 10, "0" and "11"
    // fail.
    if (_min != -1) {
      if (num < _min) return false;
    }
    if (_max != -1) {
      if (num > _max) return false;
    }
    return true;
  }



}
