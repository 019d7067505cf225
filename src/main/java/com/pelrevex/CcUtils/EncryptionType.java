package com.pelrevex.CcUtils;

/**
 * All possible SDK keys to encrypt.
 */
public enum EncryptionType
{
    /**
     * Each constant is passed to getEncryptedData to select which stored value to fetch.
     */
    Base64,
    SALT,
    TapjoyKey,
    TapjoySecret,
    AdmobKey,
    MoPubKey,
    InMobiKey,
    MiniclipNewsKey
}
