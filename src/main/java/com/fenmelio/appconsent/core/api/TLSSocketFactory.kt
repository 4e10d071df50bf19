/*
 * Wraps the platform's default TLS socket factory and post-processes each socket it creates;
 * cipher suites pass straight through.
 */
package com.fenmelio.appconsent.core.api

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * The default TLS socket factory with TLS 1.2 switched on for every socket (older devices leave it
 * off by default).
 */
internal class TLSSocketFactory : SSLSocketFactory() {

    /**
     * init(null, null, null) gives the default key managers, trust managers and source of
     * randomness.
     */
    private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS").apply { init(null, null, null) }.socketFactory

    private fun Socket.enableTls12(): Socket {
        // distinct keeps TLSv1.2 from being listed twice when it is already enabled. Plain sockets
        // that are not SSL come back unchanged.
        if (this is SSLSocket) enabledProtocols = (enabledProtocols + "TLSv1.2").distinct().toTypedArray()
        return this
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites
    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites
    /**
     * Each overload passes its arguments unchanged to the delegate and applies enableTls12 to the
     * result, including this layered form that wraps an existing socket.
     */
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket = delegate.createSocket(s, host, port, autoClose).enableTls12()
    override fun createSocket(host: String?, port: Int): Socket = delegate.createSocket(host, port).enableTls12()
    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket = delegate.createSocket(host, port, localHost, localPort).enableTls12()
    override fun createSocket(host: InetAddress?, port: Int): Socket = delegate.createSocket(host, port).enableTls12()
    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket = delegate.createSocket(address, port, localAddress, localPort).enableTls12()
}
