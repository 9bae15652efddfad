// Stand-in for the integration server's class: runs a service node.
package com.wm.app.b2b.server;

import com.wm.util.Values;

public class ServiceManager
{
    /**
     * Runs the service on the input as the current state's user and returns its output (for a
     * Java service, the input changed in place). A user the server does not know (UserManager) is
     * denied access.
     */
    public static Values invoke(BaseService service, Values input, boolean unused) throws Exception
    {
        InvokeState state = InvokeState.getCurrentState();
        User user = state == null ? null : state.getUser();
        if (user == null || UserManager.getUser(user.getName()) == null) {
            throw new AccessException("Access denied for user " + user + " to service " + service.getNSName().getFullName());
        }
        return Values.use(Service.doInvoke(service.getNSName(), input));
    }
}
