/*
 * Checks a value against a Perl-style regular expression taken from the "pattern" key of a cursor;
 * extract must run before validate so that the pattern is set.
 */
package com.wm.estd.common.validation.facet;

import com.wm.data.IDataCursor;
import com.wm.estd.common.validation.ValidationWorkspace;
import com.wm.lang.schema.datatypev2.PerlRegex;

public class PerlRegexPattern {

  String pattern;

  public PerlRegexPattern() {
  }

  public void extract(IDataCursor icur) {
    // When the key is absent, the pattern keeps its earlier value.
    if (icur.first("pattern")) {
        pattern = (String)icur.getValue();
    }
  }
  /**
   * Method validate.
   * @param data
   * @param ws
   */
  public boolean validate(String data, ValidationWorkspace ws) {
    // The expression is compiled again on every call.
    PerlRegex patternMatcher = PerlRegex.create(pattern);
    if (patternMatcher.match(data)) {
      return true;
    } else {
      return false;
    }
  }



}
