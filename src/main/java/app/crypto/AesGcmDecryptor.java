package app.crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcmDecryptor {

    /**
     * 解密
     *
     * <p>
     *     iv[0] 为 IV 长度(12 或 16)，其后依次为 IV 和密文(含 128 位 Tag)
     * </p>
     *
     * @param key 密钥
     * @param iv  IV 长度 + IV + 密文
     * @param aad 附加认证数据，可为 null
     * @return 明文，失败时返回 null
     */
    public static byte[] decrypt(byte[] key, byte[] iv, byte[] aad) {
        try {
            // The first byte is the IV length. The IV starts at offset 1, and the ciphertext with
            // its 16-byte tag follows it. An empty array throws here and ends as null.
            int baseIvLen = iv[0];

            // iv 长度不对
            if (baseIvLen != 12 && baseIvLen != 16) {
                // Thrown inside the try, so the caller gets null, as for any other failure.
                throw new IllegalStateException("Unexpected iv length");
            }

            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

            GCMParameterSpec spec = new GCMParameterSpec(128, iv, 1, baseIvLen);

            Cipher cipher = getCipher();
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, spec);

            if (aad != null) {
                // AAD must be given before doFinal and must match what was used to encrypt, or the
                // tag check fails.
                cipher.updateAAD(aad);
            }

            // With a 12-byte IV, the ciphertext starts at offset 13.
            int i = 1 + baseIvLen;
            return cipher.doFinal(iv, i, iv.length - i);

        } catch (Exception exception) {
            System.out.println("AESGcmSelf.decrypt exception=" + exception);
            return null;
        }

    }

    private static Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        return Cipher.getInstance("AES/GCM/NoPadding");
    }
}
