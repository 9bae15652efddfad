// Stand-in for the integration server's class.
package com.wm.data;

public class MBoolean
{
}
