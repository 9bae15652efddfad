// Stand-in for the integration server's class: runs work on server threads.
package com.wm.app.b2b.server;

public class ThreadManager
{
    /** Runs the target on a new server thread under a copy of the caller's invoke state. */
    public static ServerThread runTarget(Runnable target)
    {
        InvokeState state = InvokeState.getCurrentState();
        ServerThread thread = new ServerThread(target);
        thread.setInvokeState(state == null ? new InvokeState() : (InvokeState) state.clone());
        thread.start();
        return thread;
    }
}
