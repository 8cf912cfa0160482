package com.obribex.tvsche.lib

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-256/CBC/PKCS5Padding; the IV is the key's first 16 bytes. The stand-in server
 * (stubs/server) uses the same scheme.
 */
object InsAES256Cipher {

    fun AES_Encode(src: ByteArray, key: ByteArray): ByteArray = cipher(Cipher.ENCRYPT_MODE, key).doFinal(src)

    fun AES_Decode(src: ByteArray, key: ByteArray): ByteArray = cipher(Cipher.DECRYPT_MODE, key).doFinal(src)

    private fun cipher(mode: Int, key: ByteArray): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(key.copyOf(16)))
    }
}
