package com.wm.estd.common.smtp;

import java.util.ListResourceBundle;

/**
 * The EmailExceptionBundle class extends the ListResourceBundle class that
 * defines the messages for exceptions that surface when communicating with an email server.
 */

public final class EmailExceptionBundle extends ListResourceBundle
{
   /**
    * Each key must match exactly one entry in contents, or looking it up throws
    * MissingResourceException.
    */
   public static final String EMAIL_SKIP_REPLY_MSG = "emailSkipReplyMsg";
   public static final String EMAIL_SKIP_RETURNED_MSG = "emailSkipReturnedMsg";
   public static final String EMAIL_INVALID_SVC = "emailInvalidSvc";
   public static final String EMAIL_NO_SVC = "emailNoSvc";
   public static final String EMAIL_UNKNOWN_CONTENT = "emailUnknownContent";
   public static final String EMAIL_SERVER_ERROR = "emailServerError";

   /**
    * Gets the exception messages that this bundle contains
    *
    * @return the exception messages in an Object array
    */
   public Object[][] getContents()
   {
      // This returns the shared static array itself, so callers must not modify it.
      return contents;
   }

   /**
    * The data bundle containing the exception messages.
    */
   static final Object[][] contents = {
         { EMAIL_SKIP_REPLY_MSG, "Skipping processing reply email message" },
         { EMAIL_SKIP_RETURNED_MSG,
               "Skipping processing returned email message" },
         { EMAIL_INVALID_SVC, "Invalid service: {0}" },
         { EMAIL_NO_SVC, "No such service: {0}" },
         { EMAIL_UNKNOWN_CONTENT, "Unknown content type: {0}" },
         { EMAIL_SERVER_ERROR, "Server Error: {0}" } };
}
