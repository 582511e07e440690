// Stand-in for the app's update server: serves the files of one folder (update.json, the .apk)
// over HTTPS on 127.0.0.1 with a self-signed certificate made by the JDK's keytool, and makes the
// running JVM trust that certificate so the app's own HTTPS code can reach it.
package com.quavotro.anesthesialedger.stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyStore
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class UpdateServer(private val folder: File) : Closeable {
    private val server: HttpsServer
    private val served = AtomicInteger()

    /** How many requests have been answered, found or not. */
    val requestCount: Int get() = served.get()

    init {
        val password = "update-stub".toCharArray()
        val keyStoreFile = Files.createTempDirectory("update-server").resolve("server.p12").toFile()
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "update", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
            "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
            "-storetype", "PKCS12", "-keystore", keyStoreFile.path, "-storepass", String(password), "-keypass", String(password),
        ).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "keytool failed: $output" }
        val keyStore = KeyStore.getInstance("PKCS12").apply { keyStoreFile.inputStream().use { load(it, password) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
        val ssl = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, trust.trustManagers, null) }
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)

        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { exchange ->
            exchange.use {
                val file = File(folder, exchange.requestURI.path.removePrefix("/"))
                val inside = file.canonicalPath.startsWith(folder.canonicalPath + File.separator)
                if (inside && file.isFile) {
                    exchange.sendResponseHeaders(200, file.length())
                    exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
                } else {
                    exchange.sendResponseHeaders(404, -1)
                }
                served.incrementAndGet()
            }
        }
        server.start()
    }

    fun url(fileName: String): String = "https://127.0.0.1:${server.address.port}/$fileName"

    override fun close() = server.stop(0)
}
