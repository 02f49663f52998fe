package it.welletor.ingsw.gc14.Network;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * the class resolves the interface of the client from the ip of the server
 */
public class InterfaceResolver {

    /**
     * Static helpers only; no instances.
     */
    private InterfaceResolver() {}

    /**
     * Returns the local network interface address that is on the same LAN
     * as {@code serverIp}. Falls back to the default route interface if
     * no match is found.
     * If serverIp is localhost, loopback or empty, always returns "127.0.0.1".
     */
    public static String resolveLocalInterface(String serverIp) throws Exception {

        // ── 1. Localhost case ────────────────────────────────────────────────
        if (serverIp.equalsIgnoreCase("localhost")
                || serverIp.startsWith("127.")
                || serverIp.isEmpty()) {
            return "127.0.0.1";
        }

        // An unresolvable host throws here and propagates through the throws clause.
        InetAddress serverAddr = InetAddress.getByName(serverIp);

        // ── 2. Find the NIC whose subnet contains the server ────────────────
        Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();

        while (ifaces.hasMoreElements()) {
            NetworkInterface ni = ifaces.nextElement();

            // Loopback is skipped because localhost targets were already answered above.
            if (!ni.isUp() || ni.isLoopback()) continue;

            for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                InetAddress localAddr = ia.getAddress();

                // Only IPv4 addresses are compared, since sameSubnet works on 32-bit values.
                if (!(localAddr instanceof Inet4Address)) continue;

                int prefix = ia.getNetworkPrefixLength();

                if (sameSubnet(localAddr, serverAddr, prefix))
                    return localAddr.getHostAddress();
            }
        }

        // ── 3. Fallback: OS default route ───────────────────────────────────
        // Opens a UDP "pseudo-connection" to the server and reads which
        // source address the OS chose — no packet is actually sent.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(serverAddr, 9);   // port 9 = discard
            return socket.getLocalAddress().getHostAddress();
        }
    }

    private static boolean sameSubnet(InetAddress a, InetAddress b, int prefixLen) {
        // A prefix outside 0 to 32 never matches.
        if (prefixLen < 0 || prefixLen > 32) return false;
        int mask = (prefixLen == 0) ? 0 : (-1 << (32 - prefixLen));
        return (toInt(a.getAddress()) & mask) == (toInt(b.getAddress()) & mask);
    }

    /**
     * Packs four bytes big-endian. The & 0xFF undoes sign extension, so byte 200 (stored as -56)
     * stays 200.
     */
    private static int toInt(byte[] addr) {
        return ((addr[0] & 0xFF) << 24) | ((addr[1] & 0xFF) << 16)
                | ((addr[2] & 0xFF) << 8)  |  (addr[3] & 0xFF);
    }
}
