package com.wm.estd.common.queue;

import com.wm.estd.common.log.EstdLog;

/**
 * This is a container which would hold one or more queue threads. The container
 * would accept a queue element and then would ask appropriate queue threads to 
 * execute the que element. This class would manage the 
 * load distribution across the number of threads and assign the que element to the 
 * least loaded que thread.
 *
 */
public class QueueContainer
{
	/**
	 * This is the default number of queue threads that the container would employ
	 * to process queue elements
	 * 
	 */
	public static final int DEFAULT_QUE_SIZE = 5;

	/**
	 * This is a private reference to the default queue container
	 */
	private static QueueContainer queContainer;

	/**
	 * These are the set of queue threads that will be managed by this container
	 */
	private QueueThread[] queueThreads;

	/**
	 * If a QueueContainer is already present, then this method would shutdown
	 * that container. A new container
	 * with number of threads being the parameter of the method is then started
	 * 
	 * @param noOfThreads Number of queue threads that would be employed in this container
	 */
	public static void create(int noOfThreads)
	{
		// The earlier container is shut down whatever its thread count, since the static
		// reference to it is then replaced by a new container.
		if(queContainer != null)
		{
			QueueThread[] queueThreads = queContainer.getQueueThreads();
			if(queueThreads != null)
			{
				queContainer.shutDown();
			}
		}

		EstdLog.methodStart(new Object[]{new Integer(noOfThreads)});
		
		queContainer = new QueueContainer(noOfThreads);
		
		EstdLog.methodEnd();
	}

	/**
	 * Kills all the threads in the container. Execution of queue threads
	 * will stop at this point
	 *
	 */
	public void shutDown()
	{
		QueueThread[] queueThreads = getQueueThreads();
		if(queueThreads != null)
		{
			for(int i=0; i<queueThreads.length; i++)
			{
				QueueThread queueThread = queueThreads[i];
				queueThread.kill();
			}
		}
	}
	
	/**
	 * Gets the default instance of QueueContainer
	 * @return Default QueueContainer
	 */
	public static QueueContainer getDefault()
	{
		// Null until create has been called.
		return queContainer;
	}

	/**
	 * Constructor that instantiates the given number of que threads
	 * in the container
	 * 
	 * @param noOfThreads - The set of threads this container would 
	 * 			employ to execute queue elements
	 */
	public QueueContainer (int noOfThreads)
	{
		EstdLog.methodStart(new Object[]{new Integer(noOfThreads)});

		init(noOfThreads);
		
		EstdLog.methodEnd(this);
	}
 
	/**
	 * Determines the least loaded queue thread in the container
	 * and assigns the element to the queue thread
	 * 
	 * @param queueElement The queue element that needs to be 
	 * 			processed by one of the queue threads
	 * 
	 * @see #getLeastLoadedThread ()
	 * 
	 */
	public void addQueueElement(QueueElement queueElement)
	{
		EstdLog.methodStart(new Object[]{queueElement});
		
		QueueThread queueThread = getLeastLoadedThread();

		// Must run on the submitting thread and before the element is queued. It captures that
		// thread's InvokeState and unique id, and once queued the worker may pick the element up
		// at any moment.
		queueElement.extractThreadId();
		queueThread.addQueueElement(queueElement);
		
		EstdLog.methodEnd();
	}

	/**
	 * Gets the least loaded thread in the container. 
	 * 
	 * @return Pointer to the least loaded queue thread in the
	 * 			container 
	 */
	private QueueThread getLeastLoadedThread()
	{
		EstdLog.methodStart(null);
		
		int min = 0x00efffff;
		QueueThread leastLoaded = null;
		int leastLoadIndex = 0;

		// The first idle thread is taken at once. Otherwise the lowest load wins, and the strict
		// comparison keeps the earlier thread on ties. With no threads, methodEnd below fails on the null.
		for(int i=0; i < queueThreads.length; i++)
		{
			QueueThread queueThread = queueThreads[i];
			int load = queueThread.getLoad();
			if(load == 0)
			{
				leastLoaded = queueThread;
				leastLoadIndex = i;
				break;
			}
			else if (min > load)
			{
				leastLoaded = queueThread;
				min = load;
				leastLoadIndex = i;
			}
		}

		System.out.println("Allocating:"+leastLoadIndex+" thread to the que.");

		EstdLog.methodEnd(leastLoaded);
		return leastLoaded;
	}

	public QueueThread[] getQueueThreads()
	{
		return queueThreads;
	}

	public int getThreadCount()
	{
		EstdLog.methodStart(null);
		
		// Returns early without a matching methodEnd entry.
		if(queueThreads == null)
		   return 0;

		int length = queueThreads.length;

		EstdLog.methodEnd(new Integer(length));
		return length;
	}

	/**
	 * Initializes the container with given number of threads.
	 * 
	 * @param noOfThreads - Number of threads that this container is suppose to 
	 * 			employ to execute queue elements
	 */
	private void init(int noOfThreads)
	{
		EstdLog.methodStart(new Object[]{new Integer(noOfThreads)});
		// noOfThreads must be at least 1 for addQueueElement to find a thread. A negative value
		// throws NegativeArraySizeException here.
		queueThreads = new QueueThread[noOfThreads];

		for(int i=0; i < queueThreads.length; i++)
		{
			// Each QueueThread starts its worker thread from its own constructor.
			queueThreads[i] = new QueueThread();
		}
		EstdLog.methodEnd();
	}

	public void setQueueThreads(QueueThread[] queueThreads)
	{
		// Replaces the array without killing the threads it held before.
		this.queueThreads = queueThreads;
	}
}
