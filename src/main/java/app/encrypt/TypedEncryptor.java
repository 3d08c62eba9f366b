/*
 * Wraps an Encryptor so it can serve as an applog IEncryptorType, passing encrypt calls to the
 * wrapped one and naming the type.
 */
package app.encrypt;

import android.text.TextUtils;

import com.bytedance.applog.encryptor.IEncryptorType;

import app.crypto.Encryptor;

public class TypedEncryptor implements IEncryptorType, Encryptor {
    public final Encryptor delegate;
    public final String typeName;

    /**
     * 构造
     *
     * @param delegate 加密算法
     * @param typeName 加密类型
     */
    public TypedEncryptor(Encryptor delegate, String typeName) {
        this.delegate = delegate;
        this.typeName = typeName;
    }

    @Override
    public byte[] encrypt(byte[] source, int sourceLength) {
        // With a null delegate the same source array is returned unencrypted.
        return delegate != null ? delegate.encrypt(source, sourceLength) : source;
    }

    @Override
    public String encryptorType() {
        // A null or empty typeName reports "a".
        return TextUtils.isEmpty(typeName) ? "a" : typeName;
    }
}
