/*
 * Resolves a host string and reports it public unless it is site-local, loopback or link-local; an
 * unresolvable host counts as not public.
 */
package at.rendatia.procondroid;

import java.net.InetAddress;
import java.net.UnknownHostException;

class checkIP {

    public boolean isIPpublic(String IP) {
        try {
            InetAddress inetAddr;
            // A hostname, rather than a literal address, triggers a name lookup here.
            inetAddr = InetAddress.getByName(IP);

            return !(inetAddr.isSiteLocalAddress() || inetAddr.isLoopbackAddress() || inetAddr.isLinkLocalAddress());

        } catch (UnknownHostException e) {
            System.out.println("UnknownHostException");

            return false;
        }

    }

}
