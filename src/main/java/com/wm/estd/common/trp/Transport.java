package com.wm.estd.common.trp;

import com.wm.app.b2b.client.ServiceException;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;

/**
 *
 * This class controls the sending and receiving message
 *
 */
public abstract class Transport {

    /**
     * Performs the inbound validation process.
     *
     * @param   mainInData  An IData containing the Main document and
     *          Transport protocol specific communication attribute values to use.
     *
     * @return  The validated IData
     *
     * @exception TRPValidationException
     */
    public abstract IData inboundValidation( IData mainInData ) throws TRPValidationException;

    /**
     * Sends synchronous(inquire) response message to HTTP listener
     *
     * @param   syncResData  An IData containing the Main document and
     *          standard HTTP header values to use.
     *
     * @exception ServiceException
     */
    public abstract void sendSyncResponse( IData syncResData ) throws ServiceException;

    /**
     * Sends acknowledgement message to HTTP listener
     *
     * @param   ackMessageData  An IData containing the acknowledgement message and
     *          standard HTTP header values to use.
     *
     * @exception ServiceException
     */
    public abstract void sendReceiptAck( IData ackMessageData ) throws ServiceException;

    /**
     * Sends error messages to HTTP listener as response.
     *
     * @exception ServiceException
     *            If an error occurs sending error messages over HTTP.
     */
    public abstract void sendException( IData inputData ) throws ServiceException;

    /**
     * Verifies the RecipientDeliveryReceips between a PIP transaction.
     *
     * @param  syncRespData  An IData containing the bytes received by the client and
     *          standard values to use.
     *
     * @exception ServiceException
     *            If an error occurs verifying the response.
     */
    public abstract void verifyAcknowledgement( IData syncRespData ) throws ServiceException;

    /**
     * Sends an HTTP request by invoking the wm.estd.common.trp.trputils:http service.
     *
     * @param  httpData  An IData containing the attributes used to create the HTTP request.
     *
     * @return  The same IData, as updated by the invoked service.
     *
     * @exception TRPHttpException 
     *            If invoking the service fails.
     */
    public IData http( IData httpData ) throws TRPHttpException {

        // The IData returned by doInvoke is discarded. Callers see only what the service put into
        // httpData itself.
        try {
            // Any failure, including a service that cannot be found, becomes a TRPHttpException.
            // It carries only the localized message, so the original cause and stack trace are
            // dropped.
            Service.doInvoke( NSName.create( "wm.estd.common.trp.trputils:http" ), httpData );
        }
        catch( Exception e ) {

            throw new TRPHttpException( e.getLocalizedMessage() );
        }

        return httpData;
    }

    /**
     * Not implemented; answers the input unchanged.
     *
     * @param  httpsData  An IData containing the attributes used to create the HTTPS request.
     *
     * @return  The input IData.
     */
    public IData https( IData httpsData ) {

        // Returns the same reference, so callers can chain this like http and smtp.
        return httpsData;
    }

    /**
     * Sends an SMTP request by invoking the wm.estd.common.trp.trputils:smtp service.
     *
     * @param  smtpData  An IData containing the attributes used to create the SMTP request.
     *
     * @return  The same IData, as updated by the invoked service.
     *
     * @exception TRPSmtpException
     *            If invoking the service fails.
     */
    public IData smtp( IData smtpData ) throws TRPSmtpException {

        // The IData returned by doInvoke is discarded. Callers see only what the service put into
        // smtpData itself.
        try {
            // Any failure becomes a TRPSmtpException with only the localized message. The cause is
            // not kept.
            Service.doInvoke( NSName.create( "wm.estd.common.trp.trputils:smtp" ), smtpData );
        }
        catch( Exception e ) {

            throw new TRPSmtpException( e.getLocalizedMessage() );
        }

        return smtpData;
    }

    /**
     * Not implemented; answers the input unchanged.
     *
     * @param  ftpData  An IData containing the attributes used to create the FTP request.
     *
     * @return  The input IData.
     */
    public IData ftp( IData ftpData ) {

        return ftpData;
    }

    /**
     * Not implemented; answers the input unchanged.
     *
     * @param  sendData  An IData containing the attributes used to create the
     *          Send request.
     *
     * @return  The input IData.
     * @exception TRPSendException
     */
    public IData send( IData sendData ) throws TRPSendException {

        // Declares TRPSendException so subclasses can throw it. This version never throws.
        return sendData;
    }


    /**
     * Not implemented; answers the input unchanged.
     *
     * @param  receiveData
     *          An IData containing the attributes used to create the
     *          Receive request.
     *
     * @return  The input IData.
     * @exception TRPReceiveException
     */
    public IData receive( IData receiveData ) throws TRPReceiveException {

        // Declares TRPReceiveException so subclasses can throw it. This version never throws.
        return receiveData;
    }
}
