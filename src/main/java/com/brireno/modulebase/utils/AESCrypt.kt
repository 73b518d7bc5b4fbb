/*
 * Encrypts text with AES under a fixed key and returns lowercase hex, and decrypts such hex back
 * to text. encrypt runs the cipher over the bytes of content and hex-encodes them through
 * bytesToHex; decrypt reverses this by parsing hex through toBytes before decrypting.
 */
package com.brireno.modulebase.utils

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESCrypt {

    private val HEX_CHAR = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f'
    )

    /*
     *将字符串每两位依次转换为字节型，最后所有字节形成一数组
     */
    private fun toBytes(hex: String?): ByteArray {
        // Null or blank input gives an empty array; for odd lengths the last digit is dropped, so
        // "abc" yields one byte 0xab, and non-hex characters throw NumberFormatException.
        if (hex == null || hex.trim { it <= ' ' } == "") return byteArrayOf()
        val byteArray = ByteArray(hex.length / 2)
        for (i in byteArray.indices) {
            val index = i * 2
            val s = hex.substring(index, index + 2)
            // "ff" parses to 255, which toByte stores as -1.
            val value = s.toInt(16)
            byteArray[i] = value.toByte()
        }
        return byteArray
    }

    /*
  *字节数组转16进制字符串
   */
    fun bytesToHex(bytes: ByteArray): String {

        val buff = CharArray(2 * bytes.size)

        var index = 0

        for (b in bytes) {
            // Adding 256 maps signed bytes to 0..255, so -1 becomes 255 ("ff") and 10 becomes
            // "0a".
            val uLen = if (b < 0) {
                b + 256
            } else {
                b.toInt()
            }
            buff[index++] = HEX_CHAR[uLen / 16]
            buff[index++] = HEX_CHAR[uLen % 16]
        }
        return String(buff)
    }

    /**
     * 解密
     * @param content 待解密内容
     */
    fun decrypt(content: String): String {
        val key = "YOUR_AES_KEY_16B"
        val cipher = Cipher.getInstance("AES")
        val secretKeySpec = SecretKeySpec(key.toByteArray(), "AES/ECB/PKCS5Padding")//这里我们可以看到密钥参与了解析的过程
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec)
        // doFinal throws if the decoded length is not a whole number of cipher blocks or the
        // padding does not check out.
        return String(cipher.doFinal(toBytes(content)))


    }

    /**
     * 加密
     * @param content 待加密内容
     */
    fun encrypt(content: String): String {
        val key = "YOUR_AES_KEY_16B"
        val cipher = Cipher.getInstance("AES")
        val secretKeySpec = SecretKeySpec(key.toByteArray(), "AES/ECB/PKCS5Padding")//这里我们可以看到密钥参与了解析的过程
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)
        val bytes = cipher.doFinal(content.toByteArray())
        return bytesToHex(bytes)
    }
}
