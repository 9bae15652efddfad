// Stand-in for the integration server's class: the server's users.
package com.wm.app.b2b.server;

public class UserManager
{
    public static User getUser(String name)
    {
        throw new UnsupportedOperationException("users are not in this stand-in yet");
    }
}
