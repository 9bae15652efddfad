/*
 * A transport that the library's transport services call through their hooks. Each hook first
 * appends its own name to the space-separated "steps" string in the pipeline, so a caller can see
 * which hooks ran and in what order. Inbound validation accepts only multipart/related messages of
 * text/xml, reads the "stream" to record its length and marks the result VALID or INVALID. send
 * hands the data to the inherited http or smtp depending on which key is present. The other hooks
 * only record their step.
 */
package estd.example;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.trp.FwkUtils;
import com.wm.estd.common.trp.RnifTransportIf;
import com.wm.estd.common.trp.TRPHttpException;
import com.wm.estd.common.trp.TRPSendException;
import com.wm.estd.common.trp.TRPSmtpException;
import com.wm.estd.common.trp.TRPValidationException;
import com.wm.estd.common.trp.Transport;
import java.io.IOException;
import java.io.InputStream;

/**
 * Another package's transport, registered with the library's TRP registry by library:trp. Each
 * step is noted in "steps"; a posted multipart/related message of text/xml is valid; send goes by
 * HTTP to a "url" or by mail to a "to" through the library's http and smtp.
 */
public class ExampleTransport extends Transport implements RnifTransportIf
{
	public IData inboundValidation(IData data) throws TRPValidationException
	{
		step(data, "inboundValidation");
		// The type check comes before the stream is read, so a rejected message leaves "stream"
		// unread and gets no "bytesReceived".
		if (!FwkUtils.isType(data, "multipart/related", "text/xml")) {
			ValuesEmulator.put(data, "status", "INVALID");
			ValuesEmulator.put(data, "errors", new String[] {"not a multipart/related message of text/xml"});
			return data;
		}
		try {
			InputStream in = (InputStream) ValuesEmulator.get(data, "stream");
			// readAllBytes consumes the stream, so any later step that reads "stream" finds it
			// already at its end.
			ValuesEmulator.put(data, "bytesReceived", String.valueOf(in.readAllBytes().length));
		} catch (IOException e) {
			throw new TRPValidationException(e.getMessage());
		}
		ValuesEmulator.put(data, "status", "VALID");
		return data;
	}

	public IData send(IData data) throws TRPSendException
	{
		step(data, "send");
		try {
			// When both url and to are set, only HTTP is used. With neither set, the data comes
			// back unchanged and nothing is sent.
			if (ValuesEmulator.get(data, "url") != null) {
				return http(data);
			}
			if (ValuesEmulator.get(data, "to") != null) {
				return smtp(data);
			}
		} catch (TRPHttpException | TRPSmtpException e) {
			throw new TRPSendException(e.getMessage());
		}
		return data;
	}

	public void sendSyncResponse(IData data)
	{
		step(data, "sendSyncResponse");
	}

	public void sendReceiptAck(IData data)
	{
		step(data, "sendReceiptAck");
	}

	public void sendException(IData data)
	{
		step(data, "sendException");
	}

	public void verifyAcknowledgement(IData data)
	{
		step(data, "verifyAcknowledgement");
	}

	public IData startNOF(IData data)
	{
		step(data, "startNOF");
		return data;
	}

	static void step(IData data, String name)
	{
		// Example: with no steps yet, "send" is stored. A later startNOF makes it "send startNOF".
		// The null check keeps a leading space out.
		String steps = ValuesEmulator.getString(data, "steps");
		ValuesEmulator.put(data, "steps", steps == null ? name : steps + " " + name);
	}
}
