// Stand-in for the integration server's class: a service node that the server can run.
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.wm.util.Values;

/**
 * A service's output template is named in its node.ndf (packages/<pkg>/ns/<path>/<service>) by
 * svc_template, the file's type (its extension, such as txt or xml) by svc_template_type; the
 * file lies in the package's templates folder.
 */
public class BaseService extends NSService
{
    public BaseService(NSName name)
    {
        super(name);
    }

    /** The output template's file name, if the service has one. */
    public String getTemplate()
    {
        return setting("svc_template");
    }

    /** The output template's type, if the service has one. */
    public String getTemplateType()
    {
        return setting("svc_template_type");
    }

    private String setting(String key)
    {
        Values def = getPackage() == null ? null : getPackage().getDF(getNSName());
        return def == null ? null : def.getString(key);
    }
}
