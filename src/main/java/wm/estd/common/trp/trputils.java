package wm.estd.common.trp;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.delivery.DeliveryException;
import com.wm.app.tn.delivery.DeliveryUtils;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.trp.IPException;
import com.wm.estd.common.trp.InvalidTransportException;
import com.wm.estd.common.trp.RnifTransportIf;
import com.wm.estd.common.trp.TRP;
import com.wm.estd.common.trp.Transport;
import com.wm.estd.common.util.BundleUtil;

import wm.estd.common.util;

/**
 * Static service entry points that resolve a Transport from pipeline "transportName" and delegate
 * to it.
 */
public final class trputils
{
  static final trputils _instance = new trputils();

  static trputils _newInstance()
  {
    return new trputils();
  }

  static trputils _cast(Object o) {
    return (trputils)o;
  }

  /**
   * Lookup and call sit in separate try blocks, yet both wrap any Throwable, Errors included, into
   * the same resource key naming this service.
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

  public static final void getRetryCountAndWait(IData pipeline)
    throws ServiceException
  {
    int rc = ValuesEmulator.getInt(pipeline, "DeliveryMaxRetries"); int rw = ValuesEmulator.getInt(pipeline, "DeliveryRetryWait");

    // wait value is scaled down by 1000; 0 or -1 fall back to the defaults below
    rw /= 1000;
    // Only 0 and -1 take the default of 5; other negatives pass through, so -3 yields retryCount
    // "-3" and newRetryCount "-4".
    if ((rc == 0) || (rc == -1))
    {
      rc = 5;
    }
    // The wait is divided before this test, so any input from -1999 to 999 lands on 0 or -1 and
    // becomes 20; for example 500 gives 20, 1500 gives 1 and 45000 gives 45.
    if ((rw == 0) || (rw == -1))
    {
      rw = 20;
    }
    ValuesEmulator.put(pipeline, "retryCount", Integer.toString(rc));
    ValuesEmulator.put(pipeline, "retryWait", Integer.toString(rw));
    // newRetryCount is one below retryCount, e.g. "4" for the default 5.
    ValuesEmulator.put(pipeline, "newRetryCount", Integer.toString(rc - 1));
  }

  private static Transport getTransport(IData pipeline)
    throws InvalidTransportException
  {
    String trpName = ValuesEmulator.getString(pipeline, "transportName");
    // A missing or empty transportName fails here, before any registry lookup.
    if ((trpName == null) || (trpName.length() == 0))
    {
      throw new InvalidTransportException(BundleUtil.format(util.res, "ESIPRT.000000.000003", new String[] { "transportName" }));
    }

    // A name with no registered transport is reported separately, quoting the name.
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
	  // Transports that do not implement RnifTransportIf skip this step silently and no error is
	  // raised.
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
		// Key and chain are set only when certificate info is found for receiverID; otherwise the
		// pipeline is left unchanged.
		if (DeliveryUtils.getCertificateInfo(in, receiverID)) {
			DeliveryUtils.setKeyAndChain(in);
		}
	} catch (DeliveryException e) {
		// Only the localized message of the DeliveryException is kept; it is not passed on as the
		// cause.
		throw new ServiceException(BundleUtil.format(util.res, "ESIPRT.000030.000003", new String[] { e.getLocalizedMessage() }));
	}
}
}
