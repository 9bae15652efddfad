// Stand-in for the integration server's class: a thread that runs under an invoke state.
package com.wm.app.b2b.server;

public class ServerThread extends Thread
{
    private volatile InvokeState state;

    public ServerThread(Runnable target)
    {
        super(target);
    }

    public void setInvokeState(InvokeState state)
    {
        this.state = state;
    }

    public InvokeState getInvokeState()
    {
        return state;
    }
}
