package com.wm.estd.common.archive.NSItemUtil;

import com.wm.lang.ns.NSName;
import com.wm.util.Values;

/**
 * <code><b>NSInfo</b></code> class provides processing information used by the
 * NSRecordWalker and NSRecordHandler classes.
 */

public class NSInfo {
	public int depth = 0;
	/**
	 * This field is static, so it is shared by every walk. Each traverse call overwrites it.
	 */
	public static NSName rootName = null;
	public Values visited = new Values();
}
