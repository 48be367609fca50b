package org.xx.armory.commons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 密码学相关的工具类.
 *
 */
public final class CryptographicUtils {

    /**
     * Encrypt and decrypt both read this transformation, so changing it makes existing ciphertext
     * unreadable. PKCS5 padding pads to the 8-byte DES block: 5 input bytes give 8, and 8 input
     * bytes give 16.
     */
    private static final String ENCRYPT_DECRYPT_ALGORITHM = "DES/ECB/PKCS5Padding";
    /**
     * This digest is always 20 bytes, so every hash overload returns a 20-byte array.
     */
    private static final String HASH_ALGORITHM = "SHA-1";

    private static final Logger LOGGER = LoggerFactory.getLogger(CryptographicUtils.class);
    /**
     * One shared generator is handed to every Cipher.init call, in both modes.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptographicUtils() {
        // Throwing here means even reflective instantiation fails.
        throw new UnsupportedOperationException();
    }

    /**
     * 加密一个字符串, 返回 Base64 表示的密文. 使用 UTF-8 作为 charset 来计算.
     *
     * @param text
     *     要进行加密的字符串. 可以为 <code>null</code> 或空的.
     * @param key
     *     用来加密的秘钥. 如果为 <code>null</code> 则抛出 <code>IllegalArgumentException</code>.
     * @return
     *     加密过后的字符串. 使用 Base64 表示, 如果 text 为 <code>null</code> 或 空的则返回空字符串.
     * @throws IllegalStateException
     *     加密算法不可用时抛出此异常.
     */
    public static String encryptWithBase64(String text, SecretKey key) {
        return encryptWithBase64(text, StandardCharsets.UTF_8, key);
    }

    /**
     * 解密一个字符串, 此字符串应该是由 <code>encrypt</code>
     * 方法得到的并且使用 Base64 表达. 使用 UTF-8 作为 charset 来解码.
     *
     * @param text
     *     要解密的字符串, 可以为 <code>null</code> 或空的.
     * @param key
     *     用来解密的秘钥. 如果为 <code>null</code> 抛出 <code>IllegalArgumentException</code>.
     * @return
     *     解密过后的字符串, 如果 text 为 <code>null</code> 或 空的则返回空的字符串.
     * @throws CryptographicException
     *     解密是发生异常.
     * @throws IllegalStateException
     *     解密算法不可用时抛出此异常.
     */
    public static String decryptWithBase64(String text, SecretKey key) {
        return decryptWithBase64(text, StandardCharsets.UTF_8, key);
    }

    /**
     * 加密一个字符串, 返回 Base64 表示的密文.
     *
     * @param text
     *     要进行加密的字符串.
     * @param charset
     *     用来获取字符串的编码. 必须非空.
     * @param key
     *     用来加密的秘钥. 如果为 <code>null</code> 则抛出 <code>IllegalArgumentException</code>.
     * @return
     *     加密过后的字符串. 使用 Base64 表示, 如果 text 为 <code>null</code> 或 空的则返回空字符串.
     * @throws IllegalStateException
     *     加密算法不可用时抛出此异常.
     */
    public static String encryptWithBase64(String text, Charset charset, SecretKey key) {
        // Null and empty both give an empty string. Decrypting that empty string gives empty
        // again, but a null input never comes back as null.
        if (text == null || text.isEmpty()) {
            return StringUtils.EMPTY;
        }
        // Passing a null charset fails inside getBytes, before any cipher work.
        try (ByteArrayInputStream src = new ByteArrayInputStream(text.getBytes(charset));
             ByteArrayOutputStream dst = new ByteArrayOutputStream()) {
            encrypt(src, dst, key);
            return Base64.getEncoder().encodeToString(dst.toByteArray());
        } catch (IOException ex) {
            // Byte-array streams do not do real I/O. This catch only satisfies the checked
            // exception declared by close.
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * 解密一个字符串, 此字符串应该是由 <code>encrypt</code>
     * 方法得到的并且使用 Base64 表达.
     *
     * @param text
     *     要解密的字符串.
     * @param charset
     *     转换的最终字符串使用的编码.
     * @param key
     *     用来解密的秘钥. 如果为 <code>null</code> 抛出 <code>IllegalArgumentException</code>.
     * @return
     *     解密过后的字符串, 如果 text 为 <code>null</code> 或 空的则返回空的字符串.
     * @throws CryptographicException
     *     解密是发生异常.
     * @throws IllegalStateException
     *     解密算法不可用时抛出此异常.
     */
    public static String decryptWithBase64(String text, Charset charset, SecretKey key) {
        if (text == null || text.isEmpty()) {
            return StringUtils.EMPTY;
        }
        // Malformed Base64 throws IllegalArgumentException here, before the cipher sees any bytes.
        // The basic decoder also rejects line breaks.
        byte[] bytes = Base64.getDecoder().decode(text);
        try (ByteArrayInputStream src = new ByteArrayInputStream(bytes);
             ByteArrayOutputStream dst = new ByteArrayOutputStream()) {
            decrypt(src, dst, key);
            // The charset must match the one used for encryption. A mismatch decodes to different
            // text without any error.
            return new String(dst.toByteArray(), charset);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * 加密一个流. 使用预定义的算法进行对称加密.
     *
     * @param src
     *     加密的原始数据从这个流中得到, 此方法调用完成后此流的当前位置将移动到末尾, 如果 src 为 <code>null</code> 则抛出
     *     <code>IllegalArgumentException</code>.
     * @param dst
     *     加密后, 数据流写到此, 如果为 null 抛出 <code>IllegalArgumentException</code>.
     * @param key
     *     用来加密的秘钥. 如果为 <code>null</code> 则抛出 <code>IllegalArgumentException</code>.
     */
    public static void encrypt(InputStream src, OutputStream dst, SecretKey key) {
        Validators.notNull(src, "src");
        Validators.notNull(dst, "dst");
        Validators.notNull(key, "key");

        // Any buffer size works because update holds partial blocks internally. With 130 input
        // bytes, update returns 128, and doFinal pads the other 2 into one 8-byte block, giving
        // 136 bytes in total.
        final int BUFFER_SIZE = 128;

        Cipher cipher;
        try {
            cipher = Cipher.getInstance(ENCRYPT_DECRYPT_ALGORITHM);
            // A key that DES cannot use is reported to the caller as IllegalArgumentException, not
            // IllegalStateException.
            cipher.init(Cipher.ENCRYPT_MODE, key, RANDOM);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
            throw new IllegalStateException(ex);    // Should NOT happen.
        } catch (InvalidKeyException ex) {
            throw new IllegalArgumentException("illegal key", ex);
        }

        try {
            byte[] buf = new byte[BUFFER_SIZE];
            // The loop reads until -1 and never closes src; the caller owns it.
            for (int rl = src.read(buf); rl != -1; rl = src.read(buf)) {
                dst.write(cipher.update(buf, 0, rl));
            }
            try {
                // doFinal must come after the loop. It emits the buffered tail plus padding.
                dst.write(cipher.doFinal());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            } catch (GeneralSecurityException ex) {
                throw new CryptographicException(ex);
            }
            // dst is flushed but not closed; the caller owns it.
            dst.flush();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * 解密由 <code>encrypt</code> 方法加密过的数据流. 预定义的加解密算法.
     *
     * @param src
     *     加密的原始数据从这个流中得到, 此方法调用完成后此流的当前位置将移动到末尾, 如果 src 为 <code>null</code> 则抛出
     *     <code>IllegalArgumentException</code>.
     * @param dst
     *     解密后, 数据流写到此, 如果为 null 抛出 <code>IllegalArgumentException</code>.
     * @param key
     *     用来加密的秘钥. 如果为 <code>null</code> 则抛出 <code>IllegalArgumentException</code>.
     */
    public static void decrypt(InputStream src, OutputStream dst, SecretKey key) {
        Validators.notNull(src, "src");
        Validators.notNull(dst, "dst");
        Validators.notNull(key, "key");

        final int BUFFER_SIZE = 128;

        Cipher cipher;
        try {
            cipher = Cipher.getInstance(ENCRYPT_DECRYPT_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key, RANDOM);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
            throw new IllegalStateException(ex);    // Should NOT happen.
        } catch (InvalidKeyException ex) {
            throw new IllegalArgumentException("illegal key", ex);
        }

        try {
            byte[] buf = new byte[BUFFER_SIZE];
            for (int rl = src.read(buf); rl != -1; rl = src.read(buf)) {
                dst.write(cipher.update(buf, 0, rl));
            }
            try {
                // Here doFinal checks and strips the padding. A wrong key or truncated input
                // usually fails at this point with CryptographicException. Plaintext already
                // written by update stays in dst.
                dst.write(cipher.doFinal());
            } catch (GeneralSecurityException ex) {
                throw new CryptographicException(ex);
            }
            dst.flush();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * 对原始数据进行哈希计算.
     *
     * @param src
     *     原始数据, 可以为 null.
     * @return
     *     哈希值, 必不为 null.
     */
    public static byte[] hash(byte[] src) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(HASH_ALGORITHM);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
        // A null array and an empty array produce the same digest.
        if (src != null) {
            md.update(src);
            return md.digest();
        }
        return md.digest(new byte[0]);
    }

    /**
     * 对原始数据进行哈希计算. 按低字节在前的顺序获取 value 的 <code>byte[]</code>.
     *
     * @param value
     *     原始数据.
     * @return
     *     哈希值, 必不为 null.
     */
    public static byte[] hash(long value) {
        // Low byte first: 1L becomes {1,0,0,0,0,0,0,0}. Because this is 8 bytes and hash(int) uses
        // 4, hash(1L) differs from hash(1).
        byte[] src = new byte[]{
            (byte)((value) & 0xFF),
            (byte)((value >> 8) & 0xFF),
            (byte)((value >> 16) & 0xFF),
            (byte)((value >> 24) & 0xFF),
            (byte)((value >> 32) & 0xFF),
            (byte)((value >> 40) & 0xFF),
            (byte)((value >> 48) & 0xFF),
            (byte)((value >> 56) & 0xFF)
        };
        return hash(src);
    }

    /**
     * 对原始数据进行哈希计算. 按低字节在前的顺序获取 value 的 <code>byte[]</code>.
     *
     * @param value
     *     原始数据.
     * @return
     *     哈希值, 必不为 null.
     */
    public static byte[] hash(int value) {
        // Low byte first: 0x01020304 becomes {0x04,0x03,0x02,0x01}.
        byte[] src = new byte[]{
            (byte)((value) & 0xFF),
            (byte)((value >> 8) & 0xFF),
            (byte)((value >> 16) & 0xFF),
            (byte)((value >> 24) & 0xFF)
        };
        return hash(src);
    }

    /**
     * 对原始数据进行哈希计算.
     *
     * @param src
     *     原始数据.
     * @param charset
     *     用来获取 src 的 <code>byte[]</code>. 不能为 <code>null</code>.
     * @return
     *     哈希值, 必不为 null.
     */
    public static byte[] hash(String src, Charset charset) {
        Validators.notNull(charset, "charset");
        if (src == null) {
            // The cast selects the byte[] overload. A null string, an empty string and a null
            // array all hash the same.
            return hash((byte[])null);
        }
        return hash(src.getBytes(charset));
    }

    /**
     * 使用 UTF-8 字符集, 对原始数据进行哈希计算.
     *
     * @param src
     *     原始数据.
     * @return
     *     哈希值, 必不为 null.
     */
    public static byte[] hash(String src) {
        return hash(src, StandardCharsets.UTF_8);
    }

    /**
     * 对原有字符串扰动. 返回新的字符串
     *
     * @param src
     *     原有字符串.
     * @param salt
     *     插入的盐值字符串, 不能为空.
     * @return
     *     扰动后的字符串.
     */
    public static String disturb(String src, String salt) {
        Validators.notBlank(salt, "salt");
        if (StringUtils.isBlank(src)) {
            // Any blank src, including whitespace-only, is discarded and the salt is returned
            // twice.
            return salt + salt;
        }
        // For lengths over 6 the salt goes at length/2-2, otherwise at 1. With 10 chars, p=3 gives
        // "abc"+salt+"defghij". With "abc", p=1 gives "a"+salt+"bc". A single char gets the salt
        // appended.
        int p = src.length() > 6 ? src.length() / 2 - 2 : 1;
        return src.substring(0, p) + salt + src.substring(p);
    }
}
