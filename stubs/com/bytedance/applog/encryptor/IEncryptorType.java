/*
 * Stand-in for the AppLog analytics SDK (not served by any registry): a plain replacement with only
 * the members this app calls; it hands one generated OAID to its observer.
 */
package com.bytedance.applog.encryptor;

public interface IEncryptorType {
    String encryptorType();
}
