/*
 * Dispatches pipeline-based services to a Transport chosen by the pipeline's "transportName", and
 * also sends data directly over HTTP or SMTP with retries. Each dispatch service first resolves
 * the transport with getTransport and then calls the matching Transport operation. A Throwable
 * from either step is rethrown as an IPException that names the service and keeps the original as
 * its cause. http and smtp read their inputs through getRequired and getBytes, take their limits
 * from getRetries (which reuses getRetryCountAndWait on a scratch IData) and pause between
 * attempts with waitSeconds. The class keeps no state apart from the shared _instance.
 */
package wm.estd.common.trp;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.delivery.DeliveryException;
import com.wm.app.tn.delivery.DeliveryUtils;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.IpLog;
import com.wm.estd.common.trp.ContentInfo;
import com.wm.estd.common.trp.IPException;
import com.wm.estd.common.trp.InvalidTransportException;
import com.wm.estd.common.trp.RnifTransportIf;
import com.wm.estd.common.trp.TRP;
import com.wm.estd.common.trp.Transport;
import com.wm.estd.common.util.BundleUtil;
import com.wm.util.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import wm.estd.common.util;

public final class trputils
{
  /**
   * Shared instance; the class declares no instance fields, so the instance carries no state.
   */
  static final trputils _instance = new trputils();

  /**
   * Returns a fresh instance rather than the shared _instance.
   */
  static trputils _newInstance()
  {
    return new trputils();
  }

  /**
   * Unchecked cast; an object of any other type raises ClassCastException.
   */
  static trputils _cast(Object o) {
    return (trputils)o;
  }

  /**
   * Both a failed lookup and a failed send produce the same resource message, so only the attached
   * cause shows which step failed.
   */
  public static final void encodeNSend(IData pipeline)
    throws ServiceException
  {
    Transport trp = null;
    try {
      trp = getTransport(pipeline);
    } catch (Throwable ite) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:encodeNSend" }, ite);
    }
    try
    {
      trp.send(pipeline);
    } catch (Throwable e) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:encodeNSend" }, e);
    }
  }

  /**
   * Same lookup-then-delegate pattern as encodeNSend, calling the transport's inboundValidation
   * with the whole pipeline.
   */
  public static final void inboundValidation(IData pipeline)
    throws ServiceException
  {
    Transport trp = null;
    try {
      trp = getTransport(pipeline);
    } catch (Throwable ite) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:inboundValidation" }, ite);
    }
    try
    {
      trp.inboundValidation(pipeline);
    } catch (Throwable e) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:inboundValidation" }, e);
    }
  }

  /**
   * Same lookup-then-delegate pattern, calling sendSyncResponse.
   */
  public static final void sendSyncResponse(IData pipeline)
    throws ServiceException
  {
    Transport trp = null;
    try {
      trp = getTransport(pipeline);
    } catch (Throwable ite) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:sendSyncResponse" }, ite);
    }
    try
    {
      trp.sendSyncResponse(pipeline);
    } catch (Throwable e) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:sendSyncResponse" }, e);
    }
  }

  /**
   * Same lookup-then-delegate pattern, calling sendReceiptAck.
   */
  public static final void sendReceiptAck(IData pipeline)
    throws ServiceException
  {
    Transport trp = null;
    try {
      trp = getTransport(pipeline);
    } catch (Throwable ite) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:sendReceiptAck" }, ite);
    }
    try
    {
      trp.sendReceiptAck(pipeline);
    } catch (Throwable e) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:sendReceiptAck" }, e);
    }
  }

  /**
   * Same lookup-then-delegate pattern, calling verifyAcknowledgement.
   */
  public static final void verifyAcknowledgement(IData pipeline)
    throws ServiceException
  {
    Transport trp = null;
    try {
      trp = getTransport(pipeline);
    } catch (Throwable ite) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:verifyAcknowledgement" }, ite);
    }
    try
    {
      trp.verifyAcknowledgement(pipeline);
    } catch (Throwable e) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:verifyAcknowledgement" }, e);
    }
  }

  /**
   * Same lookup-then-delegate pattern, calling sendException.
   */
  public static final void sendException(IData pipeline)
    throws ServiceException
  {
    Transport trp = null;
    try {
      trp = getTransport(pipeline);
    } catch (Throwable ite) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:sendException" }, ite);
    }
    try
    {
      trp.sendException(pipeline);
    } catch (Throwable e) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:sendException" }, e);
    }
  }

  /**
   * Example: DeliveryMaxRetries 3 and DeliveryRetryWait 30000 give retryCount "3", retryWait "30"
   * and newRetryCount "2". With both set to 0 the results are "5", "20" and "4".
   */
  public static final void getRetryCountAndWait(IData pipeline)
    throws ServiceException
  {
    int rc = ValuesEmulator.getInt(pipeline, "DeliveryMaxRetries"); int rw = ValuesEmulator.getInt(pipeline, "DeliveryRetryWait");

    // wait value is scaled down by 1000; 0 or -1 fall back to the defaults below
    rw /= 1000;
    // Only 0 and -1 count as unset; other negative counts pass through unchanged.
    if ((rc == 0) || (rc == -1))
    {
      rc = 5;
    }
    // The check runs after the division, so any wait from -1999 to 1999 becomes 0 or -1 and falls
    // back to 20. For example, 500 becomes 0 and then 20.
    if ((rw == 0) || (rw == -1))
    {
      rw = 20;
    }
    ValuesEmulator.put(pipeline, "retryCount", Integer.toString(rc));
    ValuesEmulator.put(pipeline, "retryWait", Integer.toString(rw));
    // newRetryCount is always one less than retryCount as finally chosen.
    ValuesEmulator.put(pipeline, "newRetryCount", Integer.toString(rc - 1));
  }

  /**
   * Posts "data" (a String or bytes) to "url" as "contentType" (default application/octet-stream)
   * and puts the response's "statusCode", "statusMessage" and "body" into the pipeline. A failed
   * post (an I/O error or a status other than 2xx) is tried again after retryWait seconds, up to
   * retryCount times, as getRetryCountAndWait computes them from DeliveryMaxRetries and
   * DeliveryRetryWait; then the service fails.
   */
  public static final void http(IData pipeline)
    throws ServiceException
  {
    String svc = "wm.estd.common.trp.trputils:http";
    String url = (String) getRequired(pipeline, "url", svc);
    String contentType = ValuesEmulator.getString(pipeline, "contentType");
    if (contentType == null) contentType = "application/octet-stream";
    byte[] data = getBytes(getRequired(pipeline, "data", svc), contentType, svc);
    URL u;
    try {
      u = new URL(url);
    } catch (MalformedURLException e) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { svc }, e);
    }
    // retry[0] is the number of retries and retry[1] the wait in seconds between attempts.
    int[] retry = getRetries(pipeline);
    String error;
    // Attempts are counted from 0 and the loop fails only once i reaches retry[0], so a retryCount
    // of 5 allows up to 6 posts with 5 waits between them.
    for (int i = 0; ; i++)
    {
      log("ESIPRT.000020.000016", new String[] { svc, url });
      try
      {
        HttpURLConnection con = (HttpURLConnection) u.openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", contentType);
        OutputStream out = con.getOutputStream();
        out.write(data);
        out.close();
        int code = con.getResponseCode();
        // Codes below 400 read the normal stream; 400 and above read the error stream, which may
        // be null and then yields an empty body.
        InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
        byte[] body = in == null ? new byte[0] : in.readAllBytes();
        // The body is decoded in the charset named by the response Content-Type, or in UTF-8 when
        // none is given.
        String charset = new ContentInfo(con.getContentType()).getContentEncoding();
        // Outputs are written before the status is checked, so a failing final attempt still
        // leaves that response in the pipeline. An I/O failure does not overwrite outputs left by
        // an earlier attempt.
        ValuesEmulator.put(pipeline, "statusCode", Integer.toString(code));
        ValuesEmulator.put(pipeline, "statusMessage", con.getResponseMessage());
        ValuesEmulator.put(pipeline, "body", new String(body, charset == null ? "UTF-8" : charset));
        // Only 200–299 succeed; a 3xx or 4xx response is stored and then retried like an I/O
        // error.
        if (code / 100 == 2)
        {
          log("ESIPRT.000020.000018", new String[] { svc, "HTTP", Integer.toString(code) });
          return;
        }
        error = code + " " + con.getResponseMessage();
        // The per-attempt warning is logged only when another attempt will follow.
        if (i < retry[0])
        {
          log("ESIPRT.000020.000019", new String[] { svc, Integer.toString(i + 1), Integer.toString(retry[0]), "HTTP", Integer.toString(code), con.getResponseMessage() });
        }
      }
      catch (IOException e)
      {
        error = e.toString();
        if (i < retry[0])
        {
          log("ESIPRT.000020.000023", new String[] { svc, Integer.toString(i + 1), Integer.toString(retry[0]), url, error });
        }
      }
      // Reached after every failed attempt; when retries are used up, the last error text is
      // logged with the attempt count and reported.
      if (i >= retry[0])
      {
        log("ESIPRT.000020.000020", new String[] { svc, Integer.toString(i), url });
        throw IPException.fromResource(util.res, "ESIPRT.000020.000012", new String[] { svc, error, url }, null);
      }
      waitSeconds(retry[1], svc);
    }
  }

  /**
   * Sends "data" (a String or bytes) as a mail of "contentType" (default text/plain) with
   * "subject" from "from" to "to" (comma-separated addresses) through the server's SMTP server,
   * the settings watt.server.smtpServer (default localhost) and mail.smtp.port
   * (default 25). Retries as http does; then the service fails.
   */
  public static final void smtp(IData pipeline)
    throws ServiceException
  {
    String svc = "wm.estd.common.trp.trputils:smtp";
    String to = (String) getRequired(pipeline, "to", svc);
    String from = ValuesEmulator.getString(pipeline, "from");
    String contentType = ValuesEmulator.getString(pipeline, "contentType");
    if (contentType == null) contentType = "text/plain";
    byte[] data = getBytes(getRequired(pipeline, "data", svc), contentType, svc);
    // Config.getProperty takes the default first and the property name second.
    String host = Config.getProperty("localhost", "watt.server.smtpServer");
    Properties props = new Properties();
    props.put("mail.smtp.host", host);
    props.put("mail.smtp.port", Config.getProperty("25", "mail.smtp.port"));
    // The session is built once and reused for every attempt.
    Session session = Session.getInstance(props);
    int[] retry = getRetries(pipeline);
    for (int i = 0; ; i++)
    {
      try
      {
        // The message is rebuilt on each attempt, so a partial failure leaves nothing over for the
        // retry.
        MimeMessage msg = new MimeMessage(session);
        // A sender is set only when "from" is present.
        if (from != null) msg.setFrom(new InternetAddress(from));
        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        msg.setSubject(ValuesEmulator.getString(pipeline, "subject"));
        msg.setDataHandler(new DataHandler(new ByteArrayDataSource(data, contentType)));
        javax.mail.Transport.send(msg);
        log("ESIPRT.000020.000021", new String[] { svc });
        return;
      }
      catch (MessagingException e)
      {
        // Unlike http, an SMTP failure shows up only as a MessagingException, so the retry
        // decision is made inside the catch.
        if (i >= retry[0])
        {
          throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { svc }, e);
        }
        log("ESIPRT.000020.000022", new String[] { svc, Integer.toString(i + 1), Integer.toString(retry[0]), e.toString(), to, from, host });
      }
      waitSeconds(retry[1], svc);
    }
  }

  private static Object getRequired(IData pipeline, String key, String svc)
    throws ServiceException
  {
    // A missing key and an explicit null both fail with ESIPRT.000020.000013, naming the service
    // and the key. Callers cast the result, so a non-String "url" or "to" raises
    // ClassCastException.
    Object value = ValuesEmulator.get(pipeline, key);
    if (value == null)
    {
      throw IPException.fromResource(util.res, "ESIPRT.000020.000013", new String[] { svc, key }, null);
    }
    return value;
  }

  /** The bytes of data, a String taken in the charset of contentType (default UTF-8). */
  private static byte[] getBytes(Object data, String contentType, String svc)
    throws ServiceException
  {
    // Byte arrays are used as they are; any other object is converted through toString.
    if (data instanceof byte[]) return (byte[]) data;
    String charset = new ContentInfo(contentType).getContentEncoding();
    try {
      // An unknown charset name raises UnsupportedEncodingException, an IOException, which is
      // reported as a service failure.
      return data.toString().getBytes(charset == null ? "UTF-8" : charset);
    } catch (IOException e) {
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { svc }, e);
    }
  }

  /** retryCount and retryWait (s), as getRetryCountAndWait computes them from the pipeline. */
  private static int[] getRetries(IData pipeline)
    throws ServiceException
  {
    // Only the two inputs are copied into a new IData, so the retryCount, retryWait and
    // newRetryCount outputs do not land in the caller's pipeline.
    IData retry = IDataFactory.create(new Object[][] {
      { "DeliveryMaxRetries", ValuesEmulator.get(pipeline, "DeliveryMaxRetries") },
      { "DeliveryRetryWait", ValuesEmulator.get(pipeline, "DeliveryRetryWait") } });
    getRetryCountAndWait(retry);
    return new int[] { ValuesEmulator.getInt(retry, "retryCount"), ValuesEmulator.getInt(retry, "retryWait") };
  }

  private static void waitSeconds(int seconds, String svc)
    throws ServiceException
  {
    try {
      // Negative waits are clamped to 0, and the multiplication uses long arithmetic so a large
      // seconds value cannot overflow int.
      Thread.sleep(Math.max(seconds, 0) * 1000L);
    } catch (InterruptedException e) {
      // An interrupt during the wait ends the whole send as a service failure instead of moving on
      // to the next attempt.
      throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { svc }, e);
    }
  }

  /** Logs a transport message of the bundle at the level the bundle gives it. */
  private static void log(String key, String[] params)
  {
    String[] msg = BundleUtil.getStrings(util.res, key, params);
    // Element 0 is used as the message text and element 2, parsed as an int, as the log level; a
    // non-numeric level raises NumberFormatException.
    IpLog.log(msg[0], Integer.parseInt(msg[2]));
  }

  private static Transport getTransport(IData pipeline)
    throws InvalidTransportException
  {
    // A missing or empty name fails with ESIPRT.000000.000003, and a name that TRP does not
    // resolve fails with ESIPRT.000020.000005. Callers wrap both failures.
    String trpName = ValuesEmulator.getString(pipeline, "transportName");
    if ((trpName == null) || (trpName.length() == 0))
    {
      throw new InvalidTransportException(BundleUtil.format(util.res, "ESIPRT.000000.000003", new String[] { "transportName" }));
    }

    Transport trp = TRP.getTransport(trpName);
    if (trp == null) {
      throw new InvalidTransportException(BundleUtil.format(util.res, "ESIPRT.000020.000005", new String[] { trpName }));
    }

    return trp;
  }

  public static final void startNOF(IData pipeline)
  throws ServiceException
{
  Transport trp = null;
  try {
    trp = getTransport(pipeline);
  } catch (Throwable ite) {
    throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:startNOF" }, ite);
  }
  try
  {
	  // Transports that do not implement RnifTransportIf are skipped, and the service then returns
	  // without doing anything.
	  if ( trp instanceof RnifTransportIf ) { 
		  ((RnifTransportIf ) trp ).startNOF(pipeline);
	  }
  } catch (Throwable e) {
    throw IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] { "wm.ip.trp.trputils:startNOF" }, e);
  }
}

public static final void setKeyAndChain(IData in)
	throws ServiceException
{
	String receiverID = ValuesEmulator.getString(in, "receiverID");

	try {
		// Key and chain are set only when getCertificateInfo returns true; false ends the service
		// quietly. The receiver ID is passed on even when it is absent.
		if (DeliveryUtils.getCertificateInfo(in, receiverID)) {
			DeliveryUtils.setKeyAndChain(in);
		}
	} catch (DeliveryException e) {
		// Only the exception's localized message is carried into the ServiceException; the
		// DeliveryException itself is not attached as a cause.
		throw new ServiceException(BundleUtil.format(util.res, "ESIPRT.000030.000003", new String[] { e.getLocalizedMessage() }));
	}
}
}
