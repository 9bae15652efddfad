package com.wm.estd.common.queue;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServerThread;
import com.wm.estd.common.EstdThread;
import com.wm.estd.common.log.EstdLog;

import java.util.List;
import java.util.Vector;

/**
 * This class represents queue threads in eStandards framework. This
 * class holds the actual queue of items and one thread executes various 
 * items in the queue 
 *
 */
public class QueueThread implements Runnable
{
	/**
	 * The list of queue elements added to this thread are 
	 * processed at every 5 seconds when there are no more 
	 * or new queue elements to process
	 */
	public static long SLEEP_TIME = 5 * 1000;
	
	/**
	 * Maintains all the queue elements added to this queue thread.
	 * Elements are executed in the order from front to end of the 
	 * list
	 */
	private List queueElements = new Vector();

	/**
	 * The EstdThread that runs this Runnable. The element's InvokeState is set on it before each
	 * execution.
	 */
	private ServerThread mainThread = null;

	/**
	 * Keeps track of weather the main thread is sleeping,
	 * execution queue elements  or interrupted
	 */
	private volatile boolean presentlyRunning = false;
	
	/**
	 * Creates the main/parent/initial queue thread and ensures 
	 * that it is alive
	 */
	public QueueThread()
	{
		EstdLog.methodStart();
		
		// Field initializers have already run, so queueElements exists when the newly started
		// worker enters run.
		confirmAlive();
	}

	/**
	 * Adds specified queue element to the end of the queue 
	 * in the same sequence that elements are added
	 * @param queueElement queue element to be added to the queue
	 */
	public void addQueueElement(QueueElement queueElement)
	{
		EstdLog.methodStart(new Object[]{queueElement});
		
		if(queueElement == null)
			throw new NullPointerException("Queue element is null");
		
		// Vector synchronizes each call; the worker reads and removes from the same list
		// concurrently.
		queueElements.add(queueElement);
		
		// Wakes the worker from its sleep so a new element does not wait up to SLEEP_TIME. The
		// interrupt is skipped while elements are running so that it does not land inside execute.
		interruptIfSleeping();
		
		EstdLog.methodEnd();
	}
	/**
	 * Checks if the queue thread is alive. If the thread is
	 * not alive, then it is started to make sure that it is 
	 * always alive
	 */
	private synchronized void confirmAlive()
	{
		EstdLog.methodStart();
		// A thread that has already finished cannot be started again, so a new one takes its place.
		if(mainThread == null || mainThread.getState() == Thread.State.TERMINATED)
			mainThread = new EstdThread(this);
		
		if(!mainThread.isAlive())
			mainThread.start();

		EstdLog.methodEnd();
	}
	

	/**
	 * Executes the given queue element. A call to method 'execute' of
	 * queue element reference is issued by this method. 
	 * 
	 * @param queueElement The element to be executed.
	 * @return TRUE if successfull or FALSE otherwise.
	 * @see com.wm.estd.common.queue.QueueElement#execute()
	 */
	private boolean executeQueueElement(QueueElement queueElement)
	{
		EstdLog.methodStart(new Object[]{queueElement});
		
		Thread currentThread = Thread.currentThread();
		
		/**
		 * Set the InvokeState for the current thread
		 */
		InvokeState originalInvokeState = queueElement.getActualInvokeState();

		// Installs the submitter's state on whichever thread runs this, which is normally
		// mainThread itself.
		if(currentThread instanceof ServerThread)
		{
			ServerThread serverThread = (ServerThread)currentThread;
			serverThread.setInvokeState(originalInvokeState);
		}
			
		if(mainThread != null) mainThread.setInvokeState(originalInvokeState);

		// The id is taken up to its first ";Proxy=", so a retry or a later element does not
		// append the submitter's id again.
		EstdThread.setThreadUniqueId(
			String.valueOf(EstdThread.getThreadUniqueId()).split(";Proxy=")[0]+";Proxy="+queueElement.getOriginalQueueElementThreadId()
		);
		/**
		 * Execute the queue element
		 */
		boolean result = queueElement.execute();

		EstdLog.methodEnd(new Boolean(result));
		
		return result;
	}
	
	/**
	 * Gets number of items in queue
	 * @return number of queue elements remaining in the queue 
	 */
	public int getLoad()
	{
		EstdLog.methodStart();
		confirmAlive();

		int size = queueElements.size();

		EstdLog.methodEnd(new Integer(size));
		return size;
	}
	
	/**
	 * Put the queue thread in run state if it is sleeping
	 */
	private synchronized void interruptIfSleeping()
	{
		EstdLog.methodStart();
		confirmAlive();
		
		if(!presentlyRunning)
		{
			try
			{
				mainThread.interrupt();
			}
			catch(Exception e){};
		}
		EstdLog.methodEnd();
	}
	
	/**
	 * While items are still in the queue, tries to execute
	 * the first element in the queue. If the queue element 
	 * is executed successfully, it is removed from the 
	 * queue, else an attempt is made to put the queue element 
	 * at the end of the queue. However if the maximum number of 
	 * tries is reached , then the queue element is removed
	 * from the queue and is never attempted to run again
	 *  
	 * Once the queue is empty, the queue thread puts itself
	 * to sleep for SLEEP_TIME milliseconds
	 */
	public void run()
	{
		EstdLog.methodStart(null);
		while(true)
		{
			try
			{
				// Under the lock of interruptIfSleeping, so an interrupt sent before the flag was set
				// is cleared here and none comes after it.
				synchronized(this)
				{
					presentlyRunning = true;
					Thread.interrupted();
				}
				int i=0;
				while(queueElements.size() != 0)
				{
					// Always works on the head of the queue. The finally block removes it whether
					// execute returned true, returned false or threw.
					QueueElement queueElement = (QueueElement)queueElements.get(0);
					boolean done = false;
					Throwable exception = null;
					try
					{
						done = executeQueueElement(queueElement);
					}
					catch(Throwable e)
					{
						exception = e;
					}
					finally
					{
						// A kill ends the worker here, before the queue that kill clears is touched.
						if(exception instanceof ThreadDeath) throw (ThreadDeath)exception;
						// Removing before re-adding sends a failed element to the tail, so the
						// elements behind it get a turn first.
						queueElements.remove(0);
					
						if(!done)
						{
							
							if(!queueElement.hasReachedMaxRetries())
							{
								queueElements.add(queueElement);
								// The counter rises after each re-queue. See hasReachedMaxRetries
								// for how many runs this allows.
								queueElement.addPresentRetries();
							}
							
							// Logged on every failure, including the last one after which the
							// element is dropped.
							EstdLog.log("Failed to exeucte queue element: "+queueElement, EstdLog.DEBUG_LOW_LEVEL, null);
							if(exception != null)
							{
								EstdLog.log(exception.getMessage(), EstdLog.DEBUG_LOW_LEVEL, null, exception);
							}
						}
					}

					i++;
				} 
			}
			catch(Throwable e)
			{
				if(e instanceof ThreadDeath) throw (ThreadDeath)e;
				EstdLog.log(e.getMessage(), EstdLog.DEBUG_LOW_LEVEL, null, e);
			}
			finally
			{
				// Cleared before sleeping so that addQueueElement interrupts the coming sleep.
				presentlyRunning = false;
			}

			try
			{
				// An interrupt from interruptIfSleeping ends the sleep early. The exception is
				// ignored and the queue is drained again.
				Thread.sleep(SLEEP_TIME);
			}
			catch(Exception e){};
		}
	}

	public void kill()
	{
		/**
		 * TODO: Avoid the use of stop
		 */
		mainThread.stop();
		// Pending elements are discarded and are never executed.
		queueElements.clear();
	}
}
