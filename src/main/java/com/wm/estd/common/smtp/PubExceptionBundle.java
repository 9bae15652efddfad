/*
 * Supplies the default text for error messages: each public constant is a lookup key, and
 * getContents hands a table of key/message rows to ListResourceBundle, which answers
 * ResourceBundle.getString for this class. When the bundle is first queried, ListResourceBundle
 * reads the table once and builds a map from it. Messages containing {0} or {1} expect the caller
 * to substitute arguments, for example with java.text.MessageFormat. Adding a message needs both a
 * constant and a row in contents, because asking for a key that has no row makes getString throw
 * MissingResourceException.
 */
package com.wm.estd.common.smtp;

import java.util.ListResourceBundle;

/* Bundle definitions for exception strings */
public final class PubExceptionBundle extends ListResourceBundle {

  /* string constants for use with primitive services */
  public static final String BYTE_ARRAY_NEEDED = "byteArrayNeeded";
  /**
   * ITEM_B and ITEM_C map to fixed texts with no placeholders, so getString returns them exactly
   * as written in contents.
   */
  public static final String ITEM_B = "itemB";
  public static final String ITEM_C = "itemC";
  static public final String URL_IS_NULL = "urlIsNull";
  /**
   * The message lists "http:" and "https:" as the accepted prefixes; nothing here ties that text
   * to the check that raises it, so both have to change together.
   */
  static public final String URL_WRONG_BEGINNING = "urlWrongBeginning";
  static public final String HTTP_METHOD_NULL = "httpMethodNull";
  /**
   * CLIENT_HTTP_EXP1 is the POST case, where at most one of the three data inputs may be given;
   * CLIENT_HTTP_EXP2 is the GET case, where none may be given.
   */
  static public final String CLIENT_HTTP_EXP1 = "clientHttpExp1";
  static public final String CLIENT_HTTP_EXP2 = "clientHttpExp2";
  /**
   * The constant name and its key string differ ("clientInputParamReq"); lookups match only the
   * string, so callers should pass the constant. With the argument "url" the text formats to "url:
   * input parameter required".
   */
  static public final String CLIENT_HTTP_INPUT_PARAM_REQ = "clientInputParamReq";
  /**
   * This key's row comes after the SMTP rows in contents; that order does not matter, because
   * ListResourceBundle looks messages up through a map rather than by position.
   */
  static public final String INVALID_HTTP_METHOD = "invalidHttpMethod";
  /**
   * Key strings must stay unique across the whole bundle: if two rows in contents shared a key,
   * the later row would replace the earlier one in the lookup map.
   */
  static public final String CLIENT_INVALID_HEADER = "invalidHeader";
  /**
   * The TO, CC and BCC keys each take the offending field value as {0}; for example "bob@" gives
   * "Invalid TO field: bob@".
   */
  static public final String CLIENT_SMTP_INVALID_TO_FIELD = "smtpInvalidToField";
  static public final String CLIENT_SMTP_INVALID_CC_FIELD = "smtpInvalidCCField";
  static public final String CLIENT_SMTP_INVALID_BCC_FIELD = "smtpInvalidBCCField";
  /**
   * Fixed text with no placeholder; it names the element type the files input is expected to have.
   */
  static public final String CLIENT_SMTP_INVALID_FILES = "smtpInvalidFiles";
  static public final String CLIENT_SMTP_NO_FILE_CONTENT = "smtpNoFileContent";
  /**
   * CLIENT_SMTP_INVALID_MIMESTREAM has a fixed text; it states the type the mimeStream input must
   * have.
   */
  static public final String CLIENT_SMTP_INVALID_MIMESTREAM = "smtpInvalidMimeStream";
  /**
   * The message wraps pattern in single quotes; java.text.MessageFormat treats a single quote as
   * an escape character, so the quotes appear as written only when the text is read with getString
   * and not formatted.
   */
  static public final String DATE_PATTERN_REQUIRED = "datePatternRequired";
  public static final String NO_FILENAME_SUPPLIED = "noFilenameSupplied";
  /**
   * FILE_DOESNOT_EXIST, FILE_CANNOT_BE_READ and FILE_IS_DIR each take the file name as {0}; for
   * example "/tmp/a" gives "/tmp/a does not exist".
   */
  public static final String FILE_DOESNOT_EXIST = "fileDoesnotExist";
  public static final String FILE_CANNOT_BE_READ = "fileCannotBeRead";
  public static final String FILE_IS_DIR = "fileIsDir";
  /**
   * The parameter names in these three messages are fixed in the text, unlike
   * CLIENT_HTTP_INPUT_PARAM_REQ, which takes the name as an argument.
   */
  public static final String MISSING_PARAM_NAME = "missingParamName";
  public static final String MISSING_PARAM_FILENAME = "missingParamFileName";
  /**
   * Takes the saved pipeline's name as {0}, as in "Saved pipeline p1 does not exist".
   */
  public static final String SAVE_PIPELINE_NAME_NOT_EXIST = "savePipelineNameNotExist";
  public static final String MISSING_PARAM_RESPONSE = "missingParamResponse";
  public static final String INVOKESTATE_NOT_AVAIL = "invokestateNotAvail";
  /**
   * Fixed text that names the operation getLastError directly in the message.
   */
  public static final String INVOKED_OUTOF_FLOW = "invokedOutofFlow";
  public static final String LIST_PARAM_KEY_REQUIRED = "listParamKeyRequired";
  public static final String MIME_CREATE_MIME_DATA = "mimeCreateMimeData";
  /**
   * The bundle only supplies this text; the non-negative integer rule it states is applied by
   * whatever code raises the key.
   */
  public static final String MIME_INDEX_NOT_INTEGER = "mimeIndexNotInteger";
  /**
   * Despite its name, the message is generic: the missing parameter's name is passed as {0}, so
   * "mimeMessage" gives "mimeMessage input parameter required".
   */
  public static final String MIME_MISSING_MIMEMSG = "mimeMissingMimemsg";
  public static final String MIME_MISSING_CONTENT_INPUT = "mimeMissingContentInput";
  public static final String MIME_CONTENT_NOT_EMPTY = "mimeContentNotEmpty";
  public static final String RECORD_MISSING_XMLVALUES = "recordMissingXmlValues";
  public static final String RECORD_MISSING_RECORD = "recordMissingRecord";
  public static final String RECORD_MISSING_RECORDLIST_NAME = "recordMissingRecordListName";
  /**
   * The SMIME_ keys form one group covering certificate input, envelope creation, signing and
   * decryption failures; only some of them take a {0} argument.
   */
  public static final String SMIME_INVALID_CERT_INPUT = "smimeInvalidCertInput";
  public static final String SMIME_CERT_NOT_RECOGNIZABLE = "smimeCertNotRecognizable";
  /**
   * Takes the certificate's position as {0}. When MessageFormat formats an integer argument it
   * applies locale grouping, so in an English locale index 2 gives "index 2" but 1234 gives "index
   * 1,234".
   */
  public static final String SMIME_CERT_ATIDX_NOT_RECOG = "smimeCertAtIdxNotRecog";
  public static final String SMIME_INVALID_CERT_ATIDX = "smimeInvalidCertAtIdx";
  /**
   * {0} is appended directly after "object" with a space, so the caller's argument, such as an
   * exception message, ends the sentence.
   */
  public static final String SMIME_CANNOT_CREATE_SMIMEOBJ = "smimeCannotCreateSmimeObj";
  public static final String SMIME_INVALID_INPUTSTREAM = "smimeInvalidInputstream";
  public static final String SMIME_INPUTDATA_NOT_RECOG = "smimeInputdataNotRecog";
  public static final String SMIME_INVALID_RECIP_CERT = "smimeInvalidRecipCert";
  public static final String SMIME_INVALID_RECIP_CERT_ATIDX_NOTRECOG = "smimeInvalidRecipCertAtIdxNotRecog";
  public static final String SMIME_INVALID_RECIP_CERT_ATIDX = "smimeInvalidRecipCertAtIdx";
  /**
   * Takes the rejected key length as {0}, for example 100 gives "Incorrect keylength specified:
   * 100".
   */
  public static final String SMIME_INCORRECT_KEYLENGTH = "smimeIncorrectKeylength";
  /**
   * Takes the rejected algorithm name as {0}; the text does not list which algorithms are
   * accepted.
   */
  public static final String SMIME_UNSUPPORTED_ALGTHM = "smimeUnsupportedAlgthm";
  public static final String SMIME_COULD_NOT_CREATE_SMIME_ENVOBJ = "smimeCouldnotCreateSmimeEnvobj";
  public static final String SMIME_INVALID_PRIVKEY_INFO = "smimeInvalidPrivkeyInfo";
  public static final String SMIME_INVALID_CERT_INFO = "smimeInvalidCertInfo";
  public static final String SMIME_INVALID_SIGNER_CERT = "smimeInvalidSignerCert";
  public static final String SMIME_CERT_FILE_NOT_RECOG = "smimeCertFileNotRecog";
  public static final String SMIME_NOT_CREATE_SIGNED_OBJ = "smimeNotCreateSignedObj";
  public static final String SMIME_COULD_NOT_RETR_CONTENT = "smimeCouldnotRetrContent";
  /**
   * From here to SMIME_SIGNED_CONTENT_NOTRECOG the keys cover reading and decrypting received
   * S/MIME data, and all of them have fixed texts.
   */
  public static final String SMIME_ENCRYPTED_CONTENT_NOT_RECOG = "smimeEncryptedContentNotRecog";
  public static final String SMIME_RECIP_CERT_NOT_RECOG = "smimeRecipCertNotRecog";
  public static final String SMIME_CERT_CANNOT_DECRYPT = "smimeCertCannotDecrypt";
  public static final String SMIME_NOT_VALID_PRIVKEY = "smimeNotvalidPrivkey";
  public static final String SMIME_UNABLE_DECRYPT_SYMKEY = "smimeUnableDecryptSymkey";
  public static final String SMIME_CERTS_ONLYDATA_NOTRECOG = "smimeCertsOnlyDataNotRecog";
  public static final String SMIME_SIGNED_CONTENT_NOTRECOG = "smimeSignedContentNotRecog";
  public static final String STRING_MISSING_STRING = "stringMissingString";
  public static final String STRING_BYTES_MUST_BYTES = "stringBytesMustBytes";
  /**
   * The three SYNC_ keys are fixed texts covering an exclusive wait that is already held, one that
   * cannot be obtained, and one that timed out.
   */
  public static final String SYNC_EXCLU_WAIT = "syncExcluWait";
  public static final String SYNC_CANNOT_OBTAIN_WAIT = "syncCannotObtainWait";
  public static final String SYNC_WAIT_TIMEOUT = "syncWaitTimeout";
  /**
   * Fixed text; the TABLE_ keys that follow carry doc comments quoting their messages, which must
   * be kept in step with contents by hand.
   */
  public static final String TABLE_NO_STRINGTABLE_DATA = "tableNoStringTableData";
  /** tableNoColumnName - the key for the message: "No column names supplied" */
  public static final String TABLE_NO_COLUMN_NAME = "tableNoColumnName";
  /** tableWrongColumnName - the key for the message: "{0} \r\nMaybe the wrong number of column names" */
  public static final String TABLE_WRONG_COLUMN_NAME = "tableWrongColumnName";
  /** tableNoRowData - the key for the message: "No row data supplied" */
  public static final String TABLE_NO_ROW_DATA = "tableNoRowData";
  /** tableDeprecatedSvc - the key for the message: "Deprecated Service: table to recordList conversion is now automatic." */
  public static final String TABLE_DEPRECATED_SVC = "tableDeprecatedSvc";
  /** tableNoTable - the key for the message: "No table supplied" */
  public static final String TABLE_NO_TABLE = "tableNoTable";
  /**
   * The UTIL_ keys are fixed texts for null input, input that is not a byte array, and input from
   * which a certificate cannot be loaded.
   */
  public static final String UTIL_CANNOT_PROCESS_NULL = "utilCannotProcessNull";
  public static final String UTIL_INPUT_NOT_BYTE_ARRAY = "utilInputNotByteArray";
  public static final String UTIL_INPUT_INCORRECT_FORMAT = "utilInputIncorrectFormat";
  /**
   * The PKCS7_ keys cover signing and verification; only a few of them take arguments.
   */
  public static final String PKCS7_NO_KEYS = "pkcs7NoKeys";
  public static final String PKCS7_DATA_INCORRECT_FORMAT = "pkcs7DataIncorrectFormat";
  /**
   * The only PKCS7 key with two placeholders: {0} and {1} both go into the signer text, for
   * example "alice" and "bad key" give "...signer information for alice, bad key".
   */
  public static final String PKCS7_ERROR_PROCESS_SIGNERINFO = "pkcs7ErrorProcessSignerInfo";
  public static final String PKCS7_ERROR_CREATE_SIGNATURE = "pkcs7ErrorCreateSignature";
  /**
   * PKCS7_NO_SIGNATURE and PKCS7_NO_DATA_TO_VERIFY separate a missing signature from missing
   * detached data.
   */
  public static final String PKCS7_NO_SIGNATURE = "pkcs7NoSignature";
  public static final String PKCS7_NO_DATA_TO_VERIFY = "pkcs7NoDataToVerify";
  public static final String PKCS7_ERROR_RECONSTRUCT_SIG = "pkcs7ErrorReconstructSig";
  public static final String PKCS7_NOT_PKCS7_DATA = "pkcs7NotPkcs7Data";
  /**
   * Fixed text naming both accepted element types, a certificate instance or a byte[].
   */
  public static final String PKCS7_INVALID_DATA_BUILD_CHAIN = "pkcs7InvalidDataBuildChain";
  public static final String PKCS7_INVALID_DATA_FOR_CERT_ENTRY = "pkcs7InvalidDataForCertEntry";
  static public final String WEB_PARAM_MISSING = "webParamMissing";
  /**
   * Both WEB_PARAM_ keys take the parameter name as {0}.
   */
  static public final String WEB_PARAM_INCORRECT_TYPE = "webParamIncorrectType";
  /**
   * Takes one parameter name as {0} and names the other two in the text; as with
   * DATE_PATTERN_REQUIRED, MessageFormat would consume the single quotes around them.
   */
  static public final String WEB_PARSEXMLDATA_MISSING = "webParseXmlDataMissing";
  static public final String WEB_HTTP_ERROR = "webHttpError";
  /**
   * Takes two arguments, the status and the reason: 404 and "Not Found" give "Http Error:  404 -
   * Not Found", keeping the double space after the colon. WEB_HTTP_ERROR is the one-argument form.
   */
  static public final String WEB_HTTP_ERROR_WITH_STATUS = "webHttpErrorWithStatus";
  static public final String LDAP_NO_URL_SPECIFIED = "ldapNoUrlSpecified";
  static public final String LDAP_NO_CONNECTION_KEY = "ldapNoConnectionKey";
  /**
   * Takes the rejected connection key as {0}; LDAP_NO_CONNECTION_KEY covers the case where no key
   * was given at all.
   */
  static public final String LDAP_BAD_CONNECTION_KEY = "ldapBadConnectionKey";
  static public final String LDAP_NO_LOOKUP_NAME = "ldapNoLookupName";
  static public final String LDAP_NO_SEARCH_FILTER = "ldapNoSearchFilter";
  static public final String LDAP_NO_TARGET_NAME = "ldapNoTargetName";
  /**
   * The remaining LDAP keys are fixed texts for missing modifications, a missing objectclass and
   * absent schema information.
   */
  static public final String LDAP_NO_MODIFICATIONS = "ldapNoModifications";
  static public final String LDAP_NO_OBJECTCLASS = "ldapNoObjectclass";
  static public final String LDAP_NO_SCHEMA_INFO = "ldapNoSchemaInfo";
  static public final String REP_MISSING_PKGNAME = "repMissingPkgname";
  static public final String REP_MISSING_PUBLISHER = "repMissingPublisher";
  static public final String REP_MISSING_FILTER = "repMissingFilter";
  static public final String REP_MISSING_PACKAGE = "repMissingPackage";
  /**
   * Takes the package name as {0}, as in "Package p1 has already been released, select a different
   * name instead".
   */
  static public final String REP_RELEASE_EXISTS = "repReleaseExists";
  /**
   * The SCHEDU_ keys cover scheduled-task input; the three SCHEDU_NOT_ keys report an update aimed
   * at a task of a different kind.
   */
  static public final String SCHEDU_NO_SVC = "scheduNoSvc"; 
  /**
   * Lookup is case-sensitive, so the capitalised "ID" in these key strings has to match exactly.
   */
  static public final String SCHEDU_NO_TASKID = "scheduNoTaskID";
  static public final String SCHEDU_INVALID_TASKID = "scheduInvalidTaskID"; 
  /**
   * Takes the user name as {0}; the message text keeps a space before the colon.
   */
  static public final String SCHEDU_NO_SUCH_USER = "scheduNoSuchUser";
  static public final String SCHEDU_NO_TIME = "scheduNoTime";
  static public final String SCHEDU_NO_DATE = "scheduNoDate";
  static public final String SCHEDU_NO_INTERVAL = "scheduNoInterval";
  static public final String SCHEDU_NOT_ONETIME_TASK = "scheduNotOnetimeTask";
  static public final String SCHEDU_NOT_REPEATING_TASK = "scheduNotRepeatingTask";
  static public final String SCHEDU_NOT_COMPLEX_TASK = "scheduNotComplexTask";
  /**
   * Each SECURITY_ key takes the certificate file name as {0}, for example "c.der" gives
   * "Certificate file not found: c.der".
   */
  static public final String SECURITY_FILE_NOT_FOUND = "securityFileNotFound";
  static public final String SECURITY_FILE_NOTRECOG_FORMAT = "securityFileNotrecogFormat";
  /**
   * The key string is spelled exactly as written here, and the contents row uses this same
   * constant, so lookups succeed only through the constant and not through a retyped literal.
   */
  static public final String SECURITY_ERROR_READ_FILE = "secuirtyErrorReadFile";
  /**
   * STORAGE_INVALID_STORE_NAME also covers a datastore that is not registered, while
   * STORAGE_EMPTY_STORE_NAME has a shorter text with no mention of registration.
   */
  public static final String STORAGE_INVALID_STORE_NAME = "storageInvalidStoreName"; 
  public static final String STORAGE_EMPTY_STORE_NAME = "storageEmptyStoreName"; 
  /**
   * The STORAGE_EMPTY_ keys separate null keys and values by operation (unlock, add, put, get,
   * remove), so each error names the operation that failed.
   */
  public static final String STORAGE_EMPTY_UNLOCK_KEY = "storageEmptyUnlockKey"; 
  public static final String STORAGE_EMPTY_ADD_KEY = "storageEmptyAddKey"; 
  public static final String STORAGE_EMPTY_PUT_KEY = "storageEmptyPutKey"; 
  public static final String STORAGE_EMPTY_GET_KEY = "storageEmptyGetKey";
  public static final String STORAGE_EMPTY_ADD_VALUE = "storageEmptyAddValue"; 
  public static final String STORAGE_EMPTY_REMOVE_KEY = "storageEmptyRemoveKey"; 
  public static final String STORAGE_EMPTY_PUT_VALUE = "storageEmptyPutValue"; 
  /**
   * Fixed text with no placeholder, so the key whose lock failed does not appear in the message.
   */
  public static final String STORAGE_NOLOCK_GET_KEY = "storageNolockGetKey";
  /**
   * The GD_ keys each name one fixed missing parameter (tid, alias, service) and take no
   * arguments.
   */
  public static final String GD_MISSING_TID = "gdMissingTid";
  public static final String GD_MISSING_ALIAS = "gdMissingAlias";
  public static final String GD_MISSING_SVC = "gdMissingSvc";

  /**
  * Returns the object array associated with the keys listed above.
  *
  * @return Object[][] - repository entries as string arrays.
  */
  @Override
  public Object[][] getContents() {
    // ListResourceBundle reads this array when the bundle is first queried and caches the
    // resulting map, so changing the array afterwards does not change lookups. A null key or value
    // in any row makes that first load throw NullPointerException.
    return contents;
  }

  /* key/message pairs of this bundle */
  static final Object[][] contents = {
    {BYTE_ARRAY_NEEDED, "bytes must be byte[]"},
    {ITEM_B, "base string B"},
    {ITEM_C, "base string C"},
    {URL_IS_NULL, "URL is null"},
    {URL_WRONG_BEGINNING, "URL must begin with \"http:\" or \"https:\""},
    {HTTP_METHOD_NULL, "HTTP method is null"},
    {CLIENT_HTTP_EXP1, "only use one of: data.stream, data.bytes or data.mimeStream on a POST"},
    {CLIENT_HTTP_EXP2, "do not use: data.stream, data.bytes or data.mimeStream on a GET"},
    {CLIENT_HTTP_INPUT_PARAM_REQ, "{0}: input parameter required"},
    {CLIENT_INVALID_HEADER, "Invalid header {0}"},
    {CLIENT_SMTP_INVALID_TO_FIELD, "Invalid TO field: {0}"},
    {CLIENT_SMTP_INVALID_CC_FIELD, "Invalid CC field: {0}"},
    {CLIENT_SMTP_INVALID_BCC_FIELD, "Invalid BCC field: {0}"},
    {CLIENT_SMTP_INVALID_FILES, "files must be of type Values[]"},
    {CLIENT_SMTP_NO_FILE_CONTENT, "No filename nor content included in the attachment!"},
    {CLIENT_SMTP_INVALID_MIMESTREAM, "mimeStream must be an InputStream"},
    {INVALID_HTTP_METHOD, "invalid HTTP method: {0}"},
    {DATE_PATTERN_REQUIRED, "'pattern' is a required input"},
    {NO_FILENAME_SUPPLIED, "No filename supplied"},
    {FILE_DOESNOT_EXIST, "{0} does not exist"},
    {FILE_CANNOT_BE_READ, "{0} cannot be read"},
    {FILE_IS_DIR, "{0} is a directory"},
    {MISSING_PARAM_NAME, "Missing required parameter: '$name'"},
    {MISSING_PARAM_FILENAME, "Missing required parameter: 'fileName'"},
    {SAVE_PIPELINE_NAME_NOT_EXIST, "Saved pipeline {0} does not exist"},
    {MISSING_PARAM_RESPONSE, "Missing required parameter: 'response'"},
    {INVOKESTATE_NOT_AVAIL, "InvokeState not available"},
    {INVOKED_OUTOF_FLOW, "getLastError invoked outside of a Flow"},
    {LIST_PARAM_KEY_REQUIRED, "parameter 'key' is required when fromList is not null"},
    {MIME_CREATE_MIME_DATA, "input must be an InputStream"},
    {MIME_INDEX_NOT_INTEGER, "index must be a non-negative integer"},
    {MIME_MISSING_MIMEMSG, "{0} input parameter required"},
    {MIME_MISSING_CONTENT_INPUT, "content input parameter required"},
    {MIME_CONTENT_NOT_EMPTY, "Message content is not empty"},
    {RECORD_MISSING_XMLVALUES, "Missing required value: {xmlvalues}"},
    {RECORD_MISSING_RECORD, "Missing required value: {record}"},
    {RECORD_MISSING_RECORDLIST_NAME, "Missing one or more required values: {recordList,name}"},
    {SMIME_INVALID_CERT_INPUT, "Invalid certificate input"},
    {SMIME_CERT_NOT_RECOGNIZABLE, "Certificate not in recognizable format"},
    {SMIME_CERT_ATIDX_NOT_RECOG, "Certificate at index {0} not in recognizable format"},
    {SMIME_INVALID_CERT_ATIDX, "Invalid certificate input at index {0}"},
    {SMIME_CANNOT_CREATE_SMIMEOBJ, "Could not create certs only SMIME object {0}"},
    {SMIME_INVALID_INPUTSTREAM, "Not a valid InputStream"},
    {SMIME_INPUTDATA_NOT_RECOG, "InputData not in recognizable format"},
    {SMIME_INVALID_RECIP_CERT, "Invalid recipient certificates information"},
    {SMIME_INVALID_RECIP_CERT_ATIDX_NOTRECOG, "Recipient certificate at index {0} not in recognizable format"},
    {SMIME_INVALID_RECIP_CERT_ATIDX, "Invalid recipient certificate input at index {0}"},
    {SMIME_INCORRECT_KEYLENGTH, "Incorrect keylength specified: {0}"},
    {SMIME_UNSUPPORTED_ALGTHM, "Unsupported encryption algorithm specified: {0}"},
    {SMIME_COULD_NOT_CREATE_SMIME_ENVOBJ, "Could not create SMIME Enveloped object {0}"},
    {SMIME_INVALID_PRIVKEY_INFO, "Invalid private key information"},
    {SMIME_INVALID_CERT_INFO, "Invalid certificates information"},
    {SMIME_INVALID_SIGNER_CERT, "Invalid signer certificate file information"},
    {SMIME_CERT_FILE_NOT_RECOG, "Certificate file not in any recognizable format"},
    {SMIME_NOT_CREATE_SIGNED_OBJ, "Could not create signed SMIME object {0}"},
    {SMIME_COULD_NOT_RETR_CONTENT, "Could not retrieve content from input"},
    {SMIME_ENCRYPTED_CONTENT_NOT_RECOG, "Encrypted Content not in recognizable format"},
    {SMIME_RECIP_CERT_NOT_RECOG, "Recipient certificate not in any recognizable format"},
    {SMIME_CERT_CANNOT_DECRYPT, "Supplied certificate cannot decrypt content"},
    {SMIME_NOT_VALID_PRIVKEY, "Not a valid privateKey"},
    {SMIME_UNABLE_DECRYPT_SYMKEY, "Unable to decrypt symmetric key"},
    {SMIME_CERTS_ONLYDATA_NOTRECOG, "Certs-Only data not in recognizable format"},
    {SMIME_SIGNED_CONTENT_NOTRECOG, "Signed Content not in recognizable format"},
    {STRING_MISSING_STRING, "Missing required value: string"},
    {STRING_BYTES_MUST_BYTES, "bytes must be type byte[]"},
    {SYNC_EXCLU_WAIT, "already in exclusive wait"},
    {SYNC_CANNOT_OBTAIN_WAIT, "cannot obtain exclusive wait"},
    {SYNC_WAIT_TIMEOUT, "wait timed out"},
    {TABLE_NO_STRINGTABLE_DATA, "No string table data supplied"},
    {TABLE_NO_COLUMN_NAME, "No column names supplied"},
    {TABLE_WRONG_COLUMN_NAME, "{0} \r\nMaybe the wrong number of column names"},
    {TABLE_NO_ROW_DATA, "No row data supplied"},
    {TABLE_DEPRECATED_SVC, "Deprecated Service: table to recordList conversion is now automatic."},
    {TABLE_NO_TABLE, "No table supplied"},
    {UTIL_CANNOT_PROCESS_NULL, "Cannot process null input"},
    {UTIL_INPUT_NOT_BYTE_ARRAY, "Input not a byte array"},
    {UTIL_INPUT_INCORRECT_FORMAT, "Input in incorrect format, certificate cannot be loaded"},
    {PKCS7_NO_KEYS, "No keys provided to sign the provided data"},
    {PKCS7_DATA_INCORRECT_FORMAT, "Data to sign not in the expected format (byte[])"},
    {PKCS7_ERROR_PROCESS_SIGNERINFO, "An error occurred processing the signer information for {0}, {1}"},
    {PKCS7_ERROR_CREATE_SIGNATURE, "An error occurred creating the signature for the data: {0}"},
    {PKCS7_NO_SIGNATURE, "No signature provided to verify"},
    {PKCS7_NO_DATA_TO_VERIFY, "No data provided to verify detached signature"},
    {PKCS7_ERROR_RECONSTRUCT_SIG, "An error occurred attempting to reconstruct the signature: {0}"},
    {PKCS7_NOT_PKCS7_DATA, "Signature provided is not PKCS#7 SignedData"},
    {PKCS7_INVALID_DATA_BUILD_CHAIN, "Invalid data encountered when building the certificate chain, either an instance of a certificate or a byte[] expected"},
    {PKCS7_INVALID_DATA_FOR_CERT_ENTRY, "Invalid data provided for certificate entry {0}, expecting a byte[]"},
    {WEB_PARAM_MISSING, "Parameter {0} is missing"},
    {WEB_PARAM_INCORRECT_TYPE, "Parameter {0} is of incorrect type"},
    {WEB_PARSEXMLDATA_MISSING, "Parameters {0}, '$filestream' and '$filedata' are all missing.  One of these must not be null."},
    {WEB_HTTP_ERROR_WITH_STATUS, "Http Error:  {0} - {1}"},
    {WEB_HTTP_ERROR, "Http Error:  {0}"},
    {LDAP_NO_URL_SPECIFIED, "No LDAP URL specified"},
    {LDAP_NO_CONNECTION_KEY, "No connection key provided"},
    {LDAP_BAD_CONNECTION_KEY, "Bad connection key: {0}"},
    {LDAP_NO_LOOKUP_NAME, "No lookup name provided"},
    {LDAP_NO_SEARCH_FILTER, "No search filter provided"},
    {LDAP_NO_TARGET_NAME, "No target name provided"},
    {LDAP_NO_MODIFICATIONS, "No modifications specified"},
    {LDAP_NO_OBJECTCLASS, "No objectclass provided"},
    {LDAP_NO_SCHEMA_INFO, "No schema information available"},
    {REP_MISSING_PKGNAME, "Required parameter 'packageName' is missing"},
    {REP_MISSING_PUBLISHER, "Required parameter 'publisher' is missing"},
    {REP_MISSING_FILTER, "The 'fileList' or 'fileNamePattern' parameter is required"},
    {REP_MISSING_PACKAGE, "Required parameter 'package' is missing"},
    {REP_RELEASE_EXISTS, "Package {0} has already been released, select a different name instead"},
    {SCHEDU_NO_SVC,"No service specified"},
    {SCHEDU_NO_TASKID,"No taskID specified"},    
    {SCHEDU_INVALID_TASKID,"Invalid taskID specified"},
    {SCHEDU_NO_SUCH_USER,"No such user present : {0}"},
    {SCHEDU_NO_TIME,"No time specified"},
    {SCHEDU_NO_DATE,"No date specified"},
    {SCHEDU_NO_INTERVAL,"No interval specified"},    
    {SCHEDU_NOT_ONETIME_TASK,"Task being updated is not a one-time task"},
    {SCHEDU_NOT_REPEATING_TASK,"Task being updated is not a repeating task"},
    {SCHEDU_NOT_COMPLEX_TASK,"Task being updated is not a complex task"},
    {SECURITY_FILE_NOT_FOUND, "Certificate file not found: {0}"},
    {SECURITY_FILE_NOTRECOG_FORMAT, "Certificate file {0} not in any recognizable format"},
    {SECURITY_ERROR_READ_FILE, "IO Exception encountered while reading file: {0}"},
    {STORAGE_INVALID_STORE_NAME, "Invalid datastore name or datastore is not registered" },
    {STORAGE_EMPTY_STORE_NAME, "Invalid datastore name" }, 
    {STORAGE_EMPTY_UNLOCK_KEY, "key of entry to unlock can not be null" },
    {STORAGE_EMPTY_ADD_KEY, "key of value to add can not be null" },
    {STORAGE_EMPTY_PUT_KEY, "key of entry to insert or update can not be null" }, 
    {STORAGE_EMPTY_GET_KEY, "key of entry to get can not be null" }, 
    {STORAGE_EMPTY_ADD_VALUE, "value to add can not be null" }, 
    {STORAGE_EMPTY_REMOVE_KEY, "key of entry to remove can not be null" }, 
    {STORAGE_EMPTY_PUT_VALUE, "value to insert or update can not be null" }, 
    {STORAGE_NOLOCK_GET_KEY, "Cannot obtain entry lock for key" },
    {GD_MISSING_TID, "Missing required parameter: tid" },
    {GD_MISSING_ALIAS, "Missing required parameter: alias" },
    {GD_MISSING_SVC, "Missing required parameter: service" },
  };
}
