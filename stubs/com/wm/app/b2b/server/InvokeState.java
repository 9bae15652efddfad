// Stand-in for the integration server's class: the state of the services running on a thread.
package com.wm.app.b2b.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class InvokeState implements Cloneable
{
    private static final ThreadLocal<InvokeState> CURRENT = new ThreadLocal<>();

    private Stack<Object> callStack = new Stack<>();
    private Map<String, Object> privateData = new HashMap<>();

    /** The state of the current thread (for a ServerThread, the one it was handed), or null. */
    public static InvokeState getCurrentState()
    {
        Thread thread = Thread.currentThread();
        return thread instanceof ServerThread ? ((ServerThread) thread).getInvokeState() : CURRENT.get();
    }

    public static void setCurrentState(InvokeState state)
    {
        Thread thread = Thread.currentThread();
        if (thread instanceof ServerThread) {
            ((ServerThread) thread).setInvokeState(state);
        } else {
            CURRENT.set(state);
        }
    }

    /** The services being run, the current one on top. */
    public Stack getCallStack()
    {
        return callStack;
    }

    public Object getPrivateData(String key)
    {
        synchronized (privateData) {
            return privateData.get(key);
        }
    }

    public void setPrivateData(String key, Object value)
    {
        synchronized (privateData) {
            privateData.put(key, value);
        }
    }

    /** A copy with its own call stack and private data. */
    @SuppressWarnings("unchecked")
    public Object clone()
    {
        try {
            InvokeState copy = (InvokeState) super.clone();
            copy.callStack = (Stack<Object>) callStack.clone();
            synchronized (privateData) {
                copy.privateData = new HashMap<>(privateData);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
