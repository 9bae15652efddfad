/*
 * Supplies a message catalog as a java.util.ListResourceBundle whose keys have the form
 * ESIPRT.<six digits>.<six digits> and whose values are three-element String arrays. The first
 * element is a message pattern with positional {0}, {1} placeholders, the second is an empty
 * string in every entry, and the third is "0" or "2". The middle six digits group the messages,
 * and the comments inside the table name areas such as trading partner agreements, HTTP and SMTP
 * transports, security and admin. Lookups go through the inherited ResourceBundle methods, which
 * read the static table through getContents.
 */
package com.wm.estd.common.resources;

/**
 * Resources for the common eStandards package.
 */
public final class IPRes extends java.util.ListResourceBundle
{
    /**
     * ResourceBundle.getBundle creates bundle classes by reflection through a public no-argument
     * constructor, so this one has to stay public and take no parameters for the class to be
     * loadable by name. It sets up nothing itself; every message lives in the static table, which
     * all instances share.
     */
    public IPRes()
    {
    }

    /**
     * ListResourceBundle calls this the first time any key is looked up on an instance and builds
     * its own key-to-value map from the returned pairs, answering all later lookups from that map.
     * Because each value is a String[], callers read entries with getStringArray or getObject;
     * getString on one of these keys fails with a ClassCastException. A key that is not in the
     * table raises MissingResourceException unless a parent bundle supplies it, and a null key or
     * value in a row would make building the map throw a NullPointerException.
     */
    public Object [][] getContents()
    {
        // Hands back the static array itself, not a copy, so a caller that writes into it changes
        // the table for every instance that has not yet built its map, and writing into one of the
        // inner String arrays changes that entry even for instances that already have.
        return contents;
    }

    /**
     * Each row is {key, {pattern, "", "0" or "2"}}. Keys, not texts, identify entries: the same
     * text appears under ESIPRT.000000.000003 and ESIPRT.000050.000001, and a repeated key would
     * leave only the later row in the lookup map. The running numbers skip in places, such as
     * ESIPRT.000000.000007 and ESIPRT.000050.000032, so those keys do not resolve in this bundle.
     * For example, ESIPRT.000010.000001 with the arguments A, B and 7 fills to "Retrieved TPA for
     * Sender : A Receiver : B and Agreement ID : 7.".
     */
    static final Object [][] contents = {
        {"ESIPRT.000000.000001", new String [] {"Error while executing service {0}", "", "0"}},
{"ESIPRT.000000.000002", new String [] {"{0} and {1} cannot be null", "", "0"}},
{"ESIPRT.000000.000003", new String [] {"Pipeline variable {0} is null.", "", "0"}},

{"ESIPRT.000000.000004", new String [] {"Document type {0} updated successfully", "", "2"}},
{"ESIPRT.000000.000005", new String [] {"Document type {0} added successfully", "", "2"}},
{"ESIPRT.000000.000006", new String [] {"We are in {0} method", "", "0"}},


{"ESIPRT.000000.000008", new String [] {"{0} parameter must be null when using {1} parameter", "","0"}},
{"ESIPRT.000000.000009", new String [] {"bad element", "","0"}},
{"ESIPRT.000000.000010", new String [] {"Unkown package {0}", "","0"}},
{"ESIPRT.000000.000011", new String [] {"{0} is required", "","0"}},
{"ESIPRT.000000.000012", new String [] {"{0} or {1} is required", "","0"}},
{"ESIPRT.000000.000013", new String [] {"Unable to find id for event {0}", "","0"}},

{"ESIPRT.000000.000014", new String [] {"Record {0} does not exist", "","2"}},

{"ESIPRT.000000.000015", new String [] {"Error: ", "","0"}},
{"ESIPRT.000000.000016", new String [] {"Error Message: ", "","0"}},
{"ESIPRT.000000.000017", new String [] {"Suggested Action: ", "","0"}},
{"ESIPRT.000000.000018", new String [] {"Level: ", "","0"}},
{"ESIPRT.000000.000019", new String [] {"Service Call Stack:\n", "","0"}},
{"ESIPRT.000000.000020", new String [] {"Error trapped in service: {0} \n", "","0"}},
{"ESIPRT.000000.000021", new String [] {"Occured at: {0} \n", "","2"}},
{"ESIPRT.000000.000023", new String [] {"No error occured","","0"}},
{"ESIPRT.000000.000024", new String [] {"Could not find starting index for character \" {0} \"", "", "0"}},
{"ESIPRT.000000.000025", new String [] {"Package name cannot be null", "", "0"}},
{"ESIPRT.000000.000026", new String [] {"Supplied ResourceBundle is null", "", "0"}},
{"ESIPRT.000000.000027", new String [] {"Error: {0} \n", "","0"}},

{"ESIPRT.000000.000029", new String[]{"In service {0}", "", "2"}},
{"ESIPRT.000000.000030", new String[]{"In service {0}: Payload validation failed -- {1}", "", "0"}},
{"ESIPRT.000000.000031", new String[]{"In service {0}: Payload validated successfully" , "", "2"}},
{"ESIPRT.000000.000032", new String[]{"In service {0}: Payload validation on outbound NOT done" , "", "2"}},
{"ESIPRT.000000.000033", new String[]{"In service {0}: No content part with partName {1} in the bizdoc envelope." , "", "0"}},
{"ESIPRT.000000.000034", new String[]{"In service {0}: Direction is not set." , "", "0"}},

// Trading Partner Agreements
{"ESIPRT.000010.000001", new String[]{"Retrieved TPA for Sender : {0} Receiver : {1} and Agreement ID : {2}." , "", "2"}},
{"ESIPRT.000010.000002", new String[]{"Could not find exact match  TPA or default TPA for Sender : {0} Receiver : {1} and Agreement ID : {2}." , "", "0"}},
{"ESIPRT.000010.000003", new String[]{"TPA for Sender : {0} Receiver : {1} and Agreement ID : {2} is not in 'Agreed' status." , "", "0"}},

//Data Handling
{"ESIPRT.000020.000001", new String [] {"Invalid content type", "", "0"}},
{"ESIPRT.000020.000002", new String [] {"Content handler not found for the type", "", "0"}},
{"ESIPRT.000020.000003", new String [] {"Invalid transport type", "", "0"}},
{"ESIPRT.000020.000004", new String [] {"Transport object to be registered is null ", "", "0"}},
{"ESIPRT.000020.000005", new String [] {"Transport not found for ''{0}''", "", "0"}},
{"ESIPRT.000020.000006", new String [] {"No href attributes have been specified in the PIP", "", "0"}},
{"ESIPRT.000020.000007", new String [] {"Number of href elements {0} is less than the number of attachments {1}", "", "0"}},
{"ESIPRT.000020.000008", new String [] {"ContentID {0} has not been specified in any href attribute in the PIP", "", "0"} },
{"ESIPRT.000020.000009", new String [] {"Not enough bytes to read", "", "0"}},
{"ESIPRT.000020.000010", new String [] {"Did not read sufficient bytes", "", "0"}},
{"ESIPRT.000020.000011", new String[]{"In service {0}: Transport name and version specified in the Conversation script {1} does not match with transport name {2} received from trading partner DUNS {3}" , "", "0"}},

// HTTP Transport Bundle
{"ESIPRT.000020.000012", new String[]{"In service {0}: HTTP failed with following error:\n{1}\n\nUnable to establish communication with the trading partner : {2}" , "", "0"}},
{"ESIPRT.000020.000013", new String[]{"In service {0}: Pipeline variable {1} is null." , "", "0"}},
{"ESIPRT.000020.000014", new String[]{"In service {0}: Notification of Failure (NOF) has been initiated for conversation id {1}. Conversation ID of the initiated NOF is {2}" , "", "0"}},
{"ESIPRT.000020.000015", new String[]{"In service {0}: Trading partner {1} is in {2} state." , "", "0"}},
{"ESIPRT.000020.000016", new String[]{"In service {0}: HTTP post to URL {1}" , "", "2"}},
{"ESIPRT.000020.000017", new String[]{"In service {0}: HTTP retry {1} of {2}: HTTP connection to URL {3} timed out with no error." , "", "0"}},
{"ESIPRT.000020.000018", new String[]{"In service {0}: Data using protocol {1} posted successfully. The response code was {2}" , "", "0"}},
{"ESIPRT.000020.000019", new String[]{"In service {0}: Retry {1} of {2}: Failed to send data using protocol {3}. The response code is {4}. The status message is {5}" , "", "0"}},
{"ESIPRT.000020.000020", new String[]{"In service {0}: Done retrying HTTP connection {1} time(s) to URL {2} " , "", "0"}},

// SMTP Transport
{"ESIPRT.000020.000021", new String[]{"In service {0}: Mail sent successfully." , "", "2"}},
{"ESIPRT.000020.000022", new String[]{"In service {0}: SMTP retry {1} of {2}: Mail could not be sent. \nError is {3}. \nTO:{4} \nFROM: {5} \nMAILHOST: {6}" , "", "0"}},
{"ESIPRT.000020.000023", new String[]{"In service {0}: HTTP retry {1} of {2}: HTTP connection to URL {3} failed with following error: \n\n\t{4} " , "", "0"}},
{"ESIPRT.000020.000024", new String[]{"In service {0}: Receipt Acknowledgement has been sent to trading partner - {1} " , "", "0"}},
{"ESIPRT.000020.000025", new String[]{"In service {0}: Receipt Acknowledgement could not be sent to trading partner - {1}.\nError Message: {2}" , "", "0"}},
{"ESIPRT.000020.000026", new String[]{"In service {0}: ContentID {1} has been specified for more than one attachment" , "", "0"}},

//Security
{"ESIPRT.000030.000001", new String [] {"No such algorithm exists", "", "0"}},
{"ESIPRT.000030.000002", new String [] {"Could not make message digest of partial content", "", "0"}},
{"ESIPRT.000030.000003", new String [] {"Error setting profile certificates for HTTPS. \n  {0}", "", "0"}},

//Data Handling
{"ESIPRT.000040.000001", new String [] {"Error creating reservation : {0}", "",
"0"}},
{"ESIPRT.000040.000002", new String [] {"Error resizing reservation : {0}", "",
"0"}},
{"ESIPRT.000040.000003", new String [] {"Error resizing reservation to final size : {0}", "",
"0"}},


//Admin em package
{"ESIPRT.000050.000001", new String [] {"Pipeline variable {0} is null.", "","0"}},

{"ESIPRT.000050.000002", new String [] {"{0} cannot contain {1} characters.", "","0"}},
{"ESIPRT.000050.000003", new String [] {"{0} is a directory.", "","0"}},
{"ESIPRT.000050.000004", new String [] {"{0} has no parent", "","0"}},

{"ESIPRT.000050.000005", new String [] {"Directory {0} does not exist.", "","0"}},
{"ESIPRT.000050.000006", new String [] {"Archive {0} is Empty.  It was not created", "","0"}},
{"ESIPRT.000050.000007", new String [] {"Failed adding TPA {0}", "","0"}},
{"ESIPRT.000050.000008", new String [] {"Failed adding NS ref {0}", "","0"}},
{"ESIPRT.000050.000009", new String [] {"Failed adding BizDocType {0}", "","0"}},
{"ESIPRT.000050.000010", new String [] {"Unable to create file {0}", "","0"}},
{"ESIPRT.000050.000011", new String [] {"Unable to use package {0}", "","0"}},
{"ESIPRT.000050.000012", new String [] {"File {0} not found.", "","0"}},
{"ESIPRT.000050.000013", new String [] {"Input archive cannot be null.", "","0"}},
{"ESIPRT.000050.000014", new String [] {"Type {0} not found", "","0"}},
{"ESIPRT.000050.000015", new String [] {"Unsupported key type {0}", "","0"}},
{"ESIPRT.000050.000016", new String [] {"Unable to rewrite file {0}", "","0"}},
{"ESIPRT.000050.000017", new String [] {"Unable to create null file", "","0"}},
{"ESIPRT.000050.000018", new String [] {"Creating Export file {0}", "","2"}},
{"ESIPRT.000050.000019", new String [] {"Adding Entry {0} to archive {1}", "","2"}},
{"ESIPRT.000050.000020", new String [] {"Export file {0} created", "","2"}},
{"ESIPRT.000050.000021", new String [] {"Opening Import File {0}", "","2"}},
{"ESIPRT.000050.000022", new String [] {"File {0} not found", "","0"}},
{"ESIPRT.000050.000023", new String [] {"Cannot import directory {0}", "","0"}},
{"ESIPRT.000050.000024", new String [] {"Error opening Import File {0}", "","0"}},
{"ESIPRT.000050.000025", new String [] {"Error Reading header in Import File {0}", "","0"}},
{"ESIPRT.000050.000026", new String [] {"Zip File not open", "","0"}},
{"ESIPRT.000050.000027", new String [] {"No header info in file {0}", "","0"}},
{"ESIPRT.000050.000028", new String [] {"Found unsupported type  {0} ignoring", "","2"}},
{"ESIPRT.000050.000029", new String [] {"Entry {0} not found", "","0"}},
{"ESIPRT.000050.000030", new String [] {"Closing Archive {0}", "","2"}},
{"ESIPRT.000050.000031", new String [] {"TPA: Sender = {0}; Receiver = {1}; AgreementID = {2}", "","0"}},
{"ESIPRT.000050.000033", new String [] {"Name = {0}", "","2"}},
{"ESIPRT.000050.000034", new String [] {"Type = {0}", "","2"}},
{"ESIPRT.000050.000035", new String [] {"SubType = {0}", "","2"}},
{"ESIPRT.000050.000036", new String [] {"Message = {0}", "","2"}},
{"ESIPRT.000050.000037", new String [] {"Info = {0}", "","2"}},
{"ESIPRT.000050.000038", new String [] {"Node {0} not found", "","0"}},
{"ESIPRT.000050.000039", new String [] {"Unable to overwrite existing file {0}", "","0"}},
{"ESIPRT.000050.000040", new String [] {"Unable to create Directory", "","0"}},
{"ESIPRT.000050.000041", new String [] {"Header format not valid", "","0"}},
{"ESIPRT.000050.000042", new String [] {"Unable to delete tmp file", "","0"}},
{"ESIPRT.000050.000043", new String [] {"Model {0} not found", "","0"}},
{"ESIPRT.000050.000044", new String [] {"Model Name not specified", "","0"}},
{"ESIPRT.000050.000045", new String [] {"Model File does not exist", "","0"}},
{"ESIPRT.000050.000046", new String [] {"Unable to create model directory {0}", "","0"}},
{"ESIPRT.000050.000047", new String [] {"Process Model {0}", "","0"}},
{"ESIPRT.000050.000048", new String [] {"Unable to locate package {0}", "","0"}},
{"ESIPRT.000050.000049", new String [] {"Parameter {0} is required", "","0"}},
{"ESIPRT.000050.000050", new String [] {"Interface {0} does not exist", "","0"}},

{"ESIPRT.000050.000054", new String [] {"{0} is null", "","0"}},


{"ESIPRT.000070.000001", new String[]{"There is no conversation with conversation id {0}." , "", "0"}},
{"ESIPRT.000070.000002", new String[]{"Status for conversation id {0} changed to error." , "", "2"}},
{"ESIPRT.000070.000003", new String[]{"Status for conversation id {0} changed from {1} to ERROR." , "", "0"}},

{"ESIPRT.000070.000008", new String[]{"Cannot specify conversation ID {0} for non-existant conversations" , "", "0"}},

{"ESIPRT.000070.000009", new String[]{"No matching conversation script." , "", "0"}},

{"ESIPRT.000070.000016", new String[]{"In service {0}: Conversation with ID {1} has been deleted {2}" , "", "0"}},
{"ESIPRT.000070.000017", new String[]{"In service {0}: Error: {1}\n  Service: {2}\n Call Stack: {3}" , "", "0"}},
{"ESIPRT.000070.000018", new String[]{"In service {0}: Bad Event exists - InternalID {1}, ConversationID {2}, SenderID {3}, ReceiverID {4}, DocTypeID {5}" , "", "0"}},
{"ESIPRT.000070.000019", new String[]{"In service {0}: Received unhandled document event -- {1}" , "", "0"}},
{"ESIPRT.000070.000020", new String[]{"In service {0}: Received document that does not match with any conversation or conversation scripts. ConversationID {1}" , "", "0"}},

};
}
