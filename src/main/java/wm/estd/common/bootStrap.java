/*
 * Forwards the package's lifecycle calls to EstdCommonLibModule: startUp runs its startup, and
 * shutDown runs its shutDown.
 */
package wm.estd.common;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.estd.common.EstdCommonLibModule;
import com.wm.util.Values;

public final class bootStrap
{
	static final bootStrap _instance = new bootStrap();

	static bootStrap _newInstance()
	{
		return new bootStrap();
	}

	static bootStrap _cast(Object obj)
	{
		return (bootStrap) obj;
	}

	public static final Values shutDown(Values values)
	{
		EstdCommonLibModule.shutDown();
		// The incoming Values is returned unchanged to the caller.
		return values;
	}

	public final static void startUp(IData pipeline) throws ServiceException {
		EstdCommonLibModule.startup();
	}
}
