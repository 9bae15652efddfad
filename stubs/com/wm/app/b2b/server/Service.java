// Stand-in for the integration server's class: invokes services by name.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.wm.util.Values;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A service "folder:name" is the static method name of the class named folder: either
 * {@code void name(IData)} or the old form {@code Values name(Values)}. It runs on the caller's
 * pipeline, which is changed in place and also returned.
 */
public class Service
{
    /** Finds the classes of the loaded packages; set by the Server when it loads them. */
    public static volatile ClassLoader loader = Service.class.getClassLoader();

    public static IData doInvoke(String folder, String name, IData pipeline) throws Exception
    {
        return doInvoke(NSName.create(folder, name), pipeline);
    }

    public static Values doInvoke(String folder, String name, Values pipeline) throws Exception
    {
        return (Values) doInvoke(NSName.create(folder, name), (IData) pipeline);
    }

    public static IData doInvoke(NSName service, IData pipeline) throws Exception
    {
        Method method = find(service);
        InvokeState state = InvokeState.getCurrentState();
        boolean outermost = state == null;
        if (outermost) {
            state = new InvokeState();
            InvokeState.setCurrentState(state);
        }
        Values values = Values.use(pipeline == null ? new Values() : pipeline);
        state.getCallStack().push(new NSService(service));
        try {
            if (method.getReturnType() == void.class) {
                method.invoke(null, values);
            } else {
                Object out = method.invoke(null, values);
                if (out != values && out instanceof IData) {
                    values.copyFrom((IData) out);
                }
            }
            return values;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw (Error) cause;
        } finally {
            state.getCallStack().pop();
            if (outermost) {
                InvokeState.setCurrentState(null);
            }
        }
    }

    /** Runs the service on a server thread of its own, under a copy of the caller's state. */
    public static void doThreadInvoke(NSName service, IData pipeline) throws Exception
    {
        find(service);
        InvokeState state = InvokeState.getCurrentState();
        ServerThread thread = new ServerThread(() -> {
            try {
                doInvoke(service, pipeline);
            } catch (Exception e) {
                com.wm.util.JournalLogger.log(9999, 0, 1, e, "Thread invoke of " + service + " failed");
            }
        });
        thread.setInvokeState(state == null ? new InvokeState() : (InvokeState) state.clone());
        synchronized (THREADS) {
            THREADS.add(thread);
        }
        thread.start();
    }

    private static final java.util.List<Thread> THREADS = new java.util.ArrayList<>();

    /** Waits for the thread invokes started so far to end (the start does so before it shuts down). */
    public static void joinThreadInvokes() throws InterruptedException
    {
        while (true) {
            Thread thread;
            synchronized (THREADS) {
                if (THREADS.isEmpty()) {
                    return;
                }
                thread = THREADS.remove(0);
            }
            thread.join();
        }
    }

    /** Sets the body that the listener sends back for the current request. */
    public static void setResponse(byte[] body)
    {
        InvokeState state = InvokeState.getCurrentState();
        if (state != null) {
            state.setResponse(body);
        }
    }

    /** The header of the response to the current request, or null outside a request. */
    public static com.wm.net.HttpHeader getHttpResponseHeader()
    {
        InvokeState state = InvokeState.getCurrentState();
        return state == null ? null : state.getResponseHeader();
    }

    private static Method find(NSName service) throws ServiceException
    {
        try {
            Class<?> folder = Class.forName(service.getInterfaceName(), true, loader);
            for (Method m : folder.getDeclaredMethods()) {
                Class<?>[] params = m.getParameterTypes();
                if (m.getName().equals(service.getNodeName()) && Modifier.isStatic(m.getModifiers())
                        && params.length == 1 && params[0].isAssignableFrom(Values.class)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        } catch (ClassNotFoundException | LinkageError e) {
            // reported below
        }
        throw new ServiceException("Service " + service.getFullName() + " not found");
    }
}
