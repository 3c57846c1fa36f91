/*
 * Adapter that tells whether it matches an SSLSocket and reads PlatformParams from one.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

public interface SocketPlatformAdapter {

    PlatformParams getPlatformParams(SSLSocket sslSocket) throws NoSuchMethodException;

    boolean matchesSocket(SSLSocket sslSocket);
}
