// Stand-in for the integration server's class: a service node that the server can run.
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;

public class BaseService extends NSService
{
    public BaseService(NSName name)
    {
        super(name);
    }

    /** The output template's file name, if the service has one. */
    public String getTemplate()
    {
        return null;
    }

    /** The output template's type, if the service has one. */
    public String getTemplateType()
    {
        return null;
    }
}
