package com.obribex.tvsche.lib

import java.util.Properties

/**
 * decodeText decodes nothing: it looks each hidden text up in hidden_texts.properties, shipped
 * with the app, which points the app's URLs at the stand-in server on this machine. The port
 * there may be overridden by the system property tvsche.server.port.
 */
object MyEncoder {

    private val texts = Properties().apply { MyEncoder::class.java.getResourceAsStream("hidden_texts.properties")?.use { load(it) } }

    @JvmStatic
    fun decodeText(str: String): String =
        texts.getProperty(str, "").replace("{port}", System.getProperty("tvsche.server.port") ?: texts.getProperty("port"))

    @JvmStatic
    fun decodeKey(str: String): ByteArray = str.toByteArray(Charsets.UTF_8)

    @JvmStatic
    fun encodeBinary1(str: String): ByteArray = str.toByteArray(Charsets.UTF_8)

    @JvmStatic
    fun decodeBinary1(src: ByteArray): ByteArray = src
}
