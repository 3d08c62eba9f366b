/*
 * Maps a source buffer and its used length to output bytes.
 */
package app.crypto;

public interface Encryptor {
    byte[] encrypt(byte[] source, int sourceLength);
}
