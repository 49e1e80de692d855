/*
 * Reads key material from files and returns it Base64-encoded: the public key from an X.509
 * certificate, or a private key taken by alias from a PKCS12 keystore. Both methods return an
 * empty string for a null or empty path, turn any load or parse failure into
 * IllegalArgumentException, and close the file stream in a finally block.
 */
package com.briletro.sdk.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.commons.codec.binary.Base64;

public class CaUtils {

    /**
     * 提取证书X509公钥
     *
     * @param x509FilePath X509证书路径
     * @return Base64编码的公钥，路径为空时返回空字符串
     */
    public static String getX509Key(String x509FilePath) throws IOException, IllegalArgumentException {
        if (null != x509FilePath && !"".equals(x509FilePath)) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(x509FilePath);
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                Certificate cer = certificateFactory.generateCertificate(inputStream);
                // The public key's encoded form is its standard X.509 encoding, and that byte
                // array is what gets Base64-encoded.
                return Base64.encodeBase64String(cer.getPublicKey().getEncoded());
            } catch (Exception e) {
                // A missing file also lands here, so callers see IllegalArgumentException; only
                // closing the stream can still raise IOException.
                throw new IllegalArgumentException("Failed to get X509 key", e);
            } finally {
                if (null != inputStream) {
                    inputStream.close();
                }
            }
        } else {
            return "";
        }

    }

    /**
     * 提取PKCS8私钥
     *
     * @param pkcs8FilePath PKCS8证书路径
     * @param pkcs8Password PKCS8证书密码
     * @param alias         PKCS8证书别名
     * @return Base64编码的私钥，路径为空时返回空字符串
     */
    public static String getPKCS8Key(String pkcs8FilePath, String pkcs8Password, String alias) throws IOException, IllegalArgumentException {
        if (null != pkcs8FilePath && !"".equals(pkcs8FilePath)) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(pkcs8FilePath);
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                // One password opens both the keystore and the key entry; a null password throws
                // here and the catch rewraps it.
                keyStore.load(inputStream, pkcs8Password.toCharArray());
                PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, pkcs8Password.toCharArray());
                // An unknown alias makes getKey return null, so this line throws and the catch
                // reports it.
                return Base64.encodeBase64String(privateKey.getEncoded());
            } catch (Exception e) {
                throw new IllegalArgumentException("Failed to get PKCS8 key", e);
            } finally {
                if (null != inputStream) {
                    inputStream.close();
                }
            }
        } else {
            return "";
        }
    }
}
