package com.privania.radioplayer.meta

import java.io.DataInputStream
import java.io.IOException
import java.net.URL

/**
 * Reads the ICY (SHOUTcast/Icecast) metadata of a stream: asks for it with "Icy-MetaData: 1",
 * skips the icy-metaint audio bytes and parses the metadata block that follows, such as
 * "StreamTitle='Artist - Song';StreamUrl='';".
 */
class IcyStreamMeta(private val streamUrl: URL) {
    /** True when the last refresh found no metadata in the stream. */
    var isError = false
        private set
    private var metadata: Map<String, String> = emptyMap()

    @Throws(IOException::class)
    fun refreshMeta() {
        metadata = retrieveMetadata()
    }

    /** The StreamTitle, or "" when the stream gave none. */
    fun getFullTitle(): String = metadata["StreamTitle"] ?: ""

    private fun retrieveMetadata(): Map<String, String> {
        val con = streamUrl.openConnection()
        con.setRequestProperty("Icy-MetaData", "1")
        con.connectTimeout = 5000
        con.readTimeout = 5000
        con.getInputStream().use { stream ->
            val metaInt = con.getHeaderField("icy-metaint")?.trim()?.toIntOrNull()
            isError = metaInt == null
            if (metaInt == null)
                return emptyMap()
            val input = DataInputStream(stream)
            input.readFully(ByteArray(metaInt))
            val block = ByteArray(input.readUnsignedByte() * 16)
            input.readFully(block)
            return parseMetadata(String(block, Charsets.UTF_8).trimEnd('\u0000'))
        }
    }

    private fun parseMetadata(strMeta: String): Map<String, String> =
        Regex("([^=;]+)='(.*?)';").findAll(strMeta).associate { it.groupValues[1].trim() to it.groupValues[2] }
}
