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
    private ContentInfo contentInfo;
    private ProtocolInfoIf protocolInfo;
    private byte[] response;
    com.wm.net.HttpHeader responseHeader;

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

    private static final ThreadLocal<String> LISTENER_KEY = new ThreadLocal<>();
    private User user;
    private BaseService service;

    /** The listener that handed the current request in. */
    public static void setCurrentListenerKey(String key)
    {
        LISTENER_KEY.set(key);
    }

    /** The user the current request runs as. */
    public static void setCurrentUser(User user)
    {
        InvokeState state = getCurrentState();
        if (state != null) {
            state.user = user;
        }
    }

    public static void setSessionUser(User user)
    {
        setCurrentUser(user);
    }

    public User getUser()
    {
        return user;
    }

    /** The service the current request asks for. */
    public void setService(BaseService service)
    {
        this.service = service;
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

    /** The content type of the request being served, if any. */
    public ContentInfo getContentInfo()
    {
        return contentInfo;
    }

    public void setContentInfo(ContentInfo contentInfo)
    {
        this.contentInfo = contentInfo;
    }

    /** How the request being served arrived, if it came from a listener. */
    public ProtocolInfoIf getProtocolInfoIf()
    {
        return protocolInfo;
    }

    public void setProtocolInfoIf(ProtocolInfoIf protocolInfo)
    {
        this.protocolInfo = protocolInfo;
    }

    /** The response body a service set for the listener to send, or null. */
    public byte[] getResponse()
    {
        return response;
    }

    void setResponse(byte[] response)
    {
        this.response = response;
    }

    /** The header of the response the listener will send. */
    public synchronized com.wm.net.HttpHeader getResponseHeader()
    {
        if (responseHeader == null) {
            responseHeader = new com.wm.net.HttpHeader();
        }
        return responseHeader;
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
