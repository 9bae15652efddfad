// Stand-in for the integration server's class: runs a service node.
package com.wm.app.b2b.server;

import com.wm.util.Values;

public class ServiceManager
{
    public static Values invoke(BaseService service, Values input, boolean unused) throws Exception
    {
        return (Values) Service.doInvoke(service.getNSName(), input);
    }
}
