/*
 * Callbacks a walker invokes as it matches an IData against its record definition. String values
 * are handed over for checking, and structure problems are reported by path. The result of
 * handleIData decides whether a nested record is walked.
 */
package com.wm.estd.common.validation;

import com.wm.data.IData;

/**
 * The callback interface for the ValidationWalker. Tailored to 
 * validation of record fields.
 *******************************************************************************/
public interface IDataHandler
{
  public void handleString( String path, String key, String data );

  public boolean handleIData(String path, String key, IData data);

  public void handleIDataEnd();

  /**
   * Lets the implementer translate a field name before it is compared with data keys.
   */
  public String handleFieldName(String field);

  public void handleMissingMandatoryFieldError(String path, String field);

  public void handleUnexpectedFieldError(String path, String field);

  public void handleInvalidStringError(String path);

  public void handleInvalidStringListError(String path);

  public void handleInvalidRecordError(String path);

  public void handleInvalidRecordListError(String path);
  
  public boolean isException(String field);
}
