package com.wm.estd.common.queue;

import com.wm.app.b2b.server.InvokeState;
import com.wm.estd.common.EstdThread;
import com.wm.estd.common.log.EstdLog;

/**
 * Each item in queue needs to be an instance of this class. This is an
 * abstract class and this would make sure that there is a consistency
 * across all queue elements. This class also maintains some data that 
 * is essential in maintaining some queue properties
 *
 */
public abstract class QueueElement
{
	/**
	 * Number of retries attempted so far for this queue element
	 */
	private int presentRetries;
	
	/**
	 * Holds all session details that we need to propagate to the thread
	 * that is executing this queue element
	 */
	private InvokeState actualInvokeState = null;
	
	/**
	 * Stores the thread unique ID of the thread that was used in the 
	 * context of the queueing process
	 */
	private String originalQueueElementThreadId = null;

	/**
	 * Called by QueueThread each time a failed element is put back at the end of the queue.
	 */
	public void addPresentRetries()
	{
		this.presentRetries++;
	}


	/**
	 * This method needs to be implemented in each of the 
	 * sub classes. This is the actual method that will be executed
	 * by the queue thread when processing this queue element. 
	 * 
	 * @return TRUE if this queue element is executed fully. 
	 * 			FALSE otherwise
	 */
	public abstract boolean execute();

	void extractThreadId()
	{
		EstdLog.methodStart();

		// Stores a clone of the submitting thread's InvokeState. QueueThread installs it on the
		// worker before execute runs.
		actualInvokeState = (InvokeState)InvokeState.getCurrentState().clone();
		// QueueThread later appends this id after ";Proxy=" to the worker's id, so the worker's
		// log lines point back to the submitter.
		setOriginalQueueElementThreadId(EstdThread.getThreadUniqueId());

		EstdLog.methodEnd();
	}

	/**
	 * This method needs to return the maximum number of retries
	 * that needs to be attempted before we stop trying to run the 
	 * queue element. This would be used as a measure against some
	 * repeating failures and perpetual retries.
	 * 
	 * @return Max number of tries that the system should attempt
	 * 			to process this queue element
	 */
	public abstract int getMaxRetries();

	public String getOriginalQueueElementThreadId()
	{
		return originalQueueElementThreadId;
	}

	public int getPresentRetries()
	{
		return presentRetries;
	}

	public boolean hasReachedMaxRetries()
	{
		EstdLog.methodStart(null);
		
		int maxRetries = getMaxRetries();
		int presentRetried = getPresentRetries();
		// With getMaxRetries() of 3 an element runs at most 4 times: failures at counts 0, 1 and 2
		// re-queue it, and the failure at count 3 drops it. A maximum of 0 means a single attempt.
		boolean result  = (presentRetried >= maxRetries);
		
		EstdLog.methodEnd(new Boolean(result));
		
		return result;
	}

	public void setOriginalQueueElementThreadId(String queueElementThreadId)
	{
		this.originalQueueElementThreadId = queueElementThreadId;
	}

	public void setPresentRetries(int presentRetries)
	{
		this.presentRetries = presentRetries;
	}

	/**
	 * Describes this queue element by its class name, the present
	 * retries and the maximum retries. 
	 * 
	 * @return A string representation of the current status
	 * 			of this queue element
	 */
	public String toString()
	{
		EstdLog.methodStart();
		
		// Used in QueueThread's failure messages, so getMaxRetries is also called whenever this is
		// logged.
		String result = "Queue Element:"+ getClass().getName() +" Retries:"+getPresentRetries()+" of "+getMaxRetries() ;

		EstdLog.methodEnd((Object) result);
		return result;
	}

	public InvokeState getActualInvokeState()
	{
		return actualInvokeState;
	}

	public void setActualInvokeState(InvokeState actualInvokeState)
	{
		this.actualInvokeState = actualInvokeState;
	}

}
