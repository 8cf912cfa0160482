/*
 * Turns text into a Base64 string and back, passing its bytes through MyEncoder and
 * InsAES256Cipher with the key held in this object. encode1 runs MyEncoder.encodeBinary1, then the
 * cipher's encode with the key from MyEncoder.decodeKey, then Base64. decode1 undoes these steps
 * in reverse order and reads the result as UTF-8. The other encode and decode methods only forward
 * to these two, so empty input or any failure gives an empty string.
 */
package com.obribex.tvsche.common

import android.util.Base64

import com.obribex.tvsche.lib.InsAES256Cipher
import com.obribex.tvsche.lib.MyEncoder

import java.nio.charset.Charset

object ComEncrypt {

    private var secretKey     = "wrYSSqxTbebX2WoiqbGWi2q2OPVLRadu"

    fun base64Decode(src : String) : ByteArray {
        return Base64.decode(src, Base64.DEFAULT)
    }

    /**
     * Base64.DEFAULT inserts line breaks into the output, and decoding with DEFAULT accepts them.
     */
    fun base64Encode(src: ByteArray) : String {
        return String(Base64.encode(src, Base64.DEFAULT))
    }


    fun decode1(src : String) : String {

        if(src.isEmpty())
            return ""

        try {
            val bytesEnc        = base64Decode(src)
            val bytesDec:ByteArray
            val ret:String

            bytesDec = InsAES256Cipher.AES_Decode(bytesEnc, MyEncoder.decodeKey(secretKey))
            ret = String(MyEncoder.decodeBinary1( bytesDec), charset("UTF-8"))

            return ret

        } catch ( e:Exception ) {

        }

        // Reached when Base64, the cipher or the UTF-8 step throws, so a caller cannot tell bad
        // input from an empty result.
        return ""
    }

    fun decode2(src : String) : String {
        return decode1(src)
    }

    fun decodeText(str : String) : String {
        return decode1(str)
    }

    fun decodeText2(str : String) : String {
        return decode2(str)
    }

    fun encode1(src : String) : String {

        if(src.isEmpty())
            return ""

        try {
            val bytesRet:ByteArray

            bytesRet = InsAES256Cipher.AES_Encode(MyEncoder.encodeBinary1(src), MyEncoder.decodeKey(secretKey) )

            return base64Encode(bytesRet)

        } catch ( e: Exception ) {
            return ""
        }

    }


    fun encode2(src : String) : String {

        return encode1(src)
    }

    fun encodeText(str : String) : String {
        return encode1(str)
    }

}
