package com.valvolio.xtvmanager.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AesUtil {
    private const val KEY = "XtvManagerAesKey" // 16 bytes: AES-128

    /**
     * AES/ECB/PKCS5Padding with the app's key, as Base64 on one line (for a request parameter).
     */
    fun AES_Encode(text: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "AES"))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
