// Stand-in for the integration server's class.
package com.wm.net.email;

public interface EmailTransactionIf
{
}
