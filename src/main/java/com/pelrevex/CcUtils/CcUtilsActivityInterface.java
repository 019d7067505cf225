package com.pelrevex.CcUtils;

/**
* Interface which all Activities integrating with CcUtils need to implement.
*/
public interface CcUtilsActivityInterface {
     /**
      * @return String The app name as which to send application analytics.
      */
     public abstract String getAppName();
     /**
      * @return String The Facebook App ID.
      */
     public abstract String getFacebookAppId();
     /**
      * Used to decrypt the hardcoded key values according to the EncryptionType values.
      * @param t EncryptionType to decrypt.
      * @return byte[] Byte array to use in the decryption.
      */
     public abstract byte[] getEncryptedData (EncryptionType t);
}
