package com.braberel.android.util;

import android.os.Build;

import com.braberel.android.logging.AppLogger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates and encrypts the Media Fire software token
 */
public class MediaFireSoftwareTokenUtil {
    private final String TAG = MediaFireSoftwareTokenUtil.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * The encrypted token, or null until one is stored or made.
     */
    private String softwareToken;

    public MediaFireSoftwareTokenUtil() {
        // Reusing the stored token keeps one value across instances and launches; a new one is
        // made only when none is stored.
        softwareToken = AppSharedPreferencesUtil.getString("key_string_software_token", null);
    }

    /**
     * Get or make token
     *
     * @return encrypted software token
     */
    public String getSoftwareToken() {
        logger.debug("getToken()");

        if(softwareToken == null) {
            makeSoftwareToken();
        }
        return this.softwareToken;
    }

    /**
     * Builds the token from the device serial number followed by the reversed current timestamp,
     * cut to 15 characters and suffixed with "-23", then encrypts it.
     */
    private void makeSoftwareToken() {
        String deviceId;
        String timeStampInMilli;
        int stepSize = 2;
        String algoKey = "-23";
        // Reversing puts the fastest-changing digits first, e.g. "12345" becomes "54321".
        timeStampInMilli = String.valueOf(System.currentTimeMillis());
        StringBuilder reversedStampBuffer = new StringBuilder(timeStampInMilli);
        String reversedTimeStamp = reversedStampBuffer.reverse().toString();


        deviceId = Build.SERIAL;

        String KeyTempAssemble = deviceId + reversedTimeStamp;
        // Keeps the first 15 characters. An 8-character serial gives 8 serial characters plus 7
        // reversed-time digits. The serial needs at least 2 characters, or substring throws.
        String intactKey = KeyTempAssemble.substring(0, stepSize + 13);


        // 15 characters plus "-23" gives 18 characters before encryption.
        String openKey = intactKey + algoKey;
        openKey = encryptData(openKey);
        // Only cached here; the bug report stores it once the server has registered it, so a
        // failed first run is tried again with a fresh token.
        softwareToken = openKey;
    }

    private String encryptData(String rawKey) {
        // Vector
        IvParameterSpec ivVector = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});

        // Construct a 'TripleDES' cipher.
        Cipher cipher = getCipher();

        try {
            // Generate key
            SecretKey key = generateKey();

            // Configure the cipher to encrypt using Triple DES in CBC mode
            cipher.init(Cipher.ENCRYPT_MODE, key, ivVector);

        } catch (InvalidKeyException e) {

            logger.error("[encryptData] Cipher initialization error: InvalidKeyException" + e);
            e.printStackTrace();
            // Checked crypto errors are rethrown unchecked, so no partial token is ever stored.
            throw new RuntimeException(e);

        } catch (InvalidAlgorithmParameterException e) {

            logger.error("[encryptData] Cipher initialization error: InvalidAlgorithmParameterException" + e);
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return encodeBytes(rawKey, ivVector, cipher);
    }

    /**
     * @return returns a Triple-DES Cipher instance
     */
    private Cipher getCipher() {
        Cipher cipher;

        try {
            cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

        } catch (NoSuchAlgorithmException e) {
            logger.error("[encryptData] Not able to get Cipher instance: " + e);
            e.printStackTrace();
            throw new RuntimeException(e);

        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            logger.error("[encryptData] Not able to get Cipher instance: " + e);
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return cipher;
    }

    /**
     * @param rawKey       the string key to Encode
     * @param ivParameters initialization parameters for encoding
     * @param cipher       Cipher instance for encoding
     * @return hex string of the IV followed by the encrypted bytes
     */
    private String encodeBytes(String rawKey, IvParameterSpec ivParameters, Cipher cipher) {
        byte[] encryptedBytes;
        byte[] encryptedBytesWithIV;

        // Encrypt the cleartext
        try {
            encryptedBytes = cipher.doFinal(rawKey.getBytes("UTF8"));
            // The output is the IV followed by the ciphertext. An 18-byte ASCII plaintext pads to
            // 24 bytes, so 8 + 24 = 32 bytes become 64 hex characters.
            encryptedBytesWithIV = new byte[ivParameters.getIV().length + encryptedBytes.length];
            System.arraycopy(ivParameters.getIV(), 0, encryptedBytesWithIV, 0, ivParameters.getIV().length);
            System.arraycopy(encryptedBytes, 0, encryptedBytesWithIV, ivParameters.getIV().length, encryptedBytes.length);
            return bytesToHex(encryptedBytesWithIV);
        } catch (UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException e) {
            logger.error("[encryptData] Encoding error: " + e);
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    private String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte aByte : bytes) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, e.g. 0x0a
            // becomes "10a" then "0a".
            result.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        }
        return result.toString();
    }

    private SecretKey generateKey() {
        String privateKey = "REPLACE_WITH_24_BYTE_KEY";
        // The key bytes use the platform default charset. DESede needs a valid key length, or
        // cipher.init throws InvalidKeyException.
        return new SecretKeySpec(privateKey.getBytes(), "DESede");
    }
}
