/*
 * Builds, saves and loads Java key stores that hold self-signed RSA certificates. The usual order
 * is: generateKeyStore for an empty store, then generateRsaKeyPair, then createRsaCertificate over
 * that pair, then storeKeyEntry to put the private key and certificate under an alias, and finally
 * saveKeyStore. generateKeyStoreWithKeyEntry runs the first four of these steps for a JKS store. A
 * static block registers Bouncy Castle when the class loads, and the certificate converter and BKS
 * stores depend on that provider.
 */
package com.ai.bss.log.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * description: 密钥库与证书工具 <br>
 */
public class JksUtil {

    static {
        // Registering at class load lets createRsaCertificate ask for the BC provider by name and
        // lets KeyStore.getInstance("BKS") find a provider; addProvider does nothing when BC is
        // already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 生成含一个私钥条目（自签名证书，有效期为当前起指定小时数）的JKS密钥库
     */
    public static KeyStore generateKeyStoreWithKeyEntry(int hours, String commonName, String alias, String password) throws Exception {
        KeyStore keyStore = generateKeyStore();
        KeyPair keyPair = generateRsaKeyPair();
        X509Certificate certificate = createRsaCertificate(keyPair, DateUtil.calculateDate(0), DateUtil.calculateDate(hours), commonName);
        // The password here protects only the key entry; the store's own password is chosen later,
        // when saveKeyStore is called.
        storeKeyEntry(alias, keyStore, keyPair, password, certificate);
        return keyStore;
    }

    public static void saveKeyStore(File file, KeyStore keyStore, String password) throws Exception {
        // try-with-resources closes the file even when store throws, and FileOutputStream
        // overwrites any existing file at that path.
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, password.toCharArray());
        }
    }

    public static void saveKeyStore(String path, KeyStore keyStore, String password) throws Exception {
        saveKeyStore(new File(path), keyStore, password);
    }

    public static KeyStore loadKeyStore(String type, InputStream in, String password) throws Exception {
        // The caller's stream is closed here whether loading succeeds or fails, so it cannot be
        // reused afterwards.
        try (InputStream input = in) {
            KeyStore keyStore = KeyStore.getInstance(type);
            keyStore.load(input, password.toCharArray());
            return keyStore;
        }
    }

    /**
     * 生成空的JKS密钥库
     */
    public static KeyStore generateKeyStore() throws Exception {
        return generateKeyStore("JKS");
    }

    /**
     * 生成指定类型（JKS、PKCS12、BKS）的空密钥库
     */
    public static KeyStore generateKeyStore(String type) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(type);
        // Loading with a null stream is what initializes an empty store; without this step,
        // setKeyEntry and store throw KeyStoreException.
        keyStore.load(null, null);
        return keyStore;
    }

    public static KeyPair generateRsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static KeyPair generateKeyPair(String algorithm, String provider, int length) throws Exception {
        // length is the key size in bits, and the provider is named explicitly, such as "BC"; an
        // unregistered name throws NoSuchProviderException.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, provider);
        generator.initialize(length);
        return generator.generateKeyPair();
    }

    /**
     * 创建自签名X.509 v3证书，SHA256withRSA，CN=commonName
     */
    public static X509Certificate createRsaCertificate(KeyPair keyPair, Date notBefore, Date notAfter, String commonName) throws Exception {
        X500Name name = new X500Name("CN=" + commonName);
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(System.currentTimeMillis()), notBefore, notAfter, name, keyPair.getPublic());
        // The signer uses the private key of the same pair whose public key goes into the
        // certificate, and the converter runs under the BC provider registered above.
        return new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME)
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    public static void storeKeyEntry(String alias, KeyStore keyStore, KeyPair keyPair, String password, Certificate certificate) throws Exception {
        // The chain holds just the one self-signed certificate, and an existing entry under the
        // same alias is replaced.
        keyStore.setKeyEntry(alias, keyPair.getPrivate(), password.toCharArray(), new Certificate[]{certificate});
    }
}
