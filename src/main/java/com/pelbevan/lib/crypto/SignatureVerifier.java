package com.pelbevan.lib.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Helpers to load an RSA public key and verify signatures with it.
 */
public class SignatureVerifier {
	
    /**
     * Reads an RSA key's bytes, provided as a raw binary stream.
     * 
     * @param stream The stream to read from.
     * @return Public key embodied by the key bytes.
     * @throws IOException if the stream has a problem.
     * @throws NoSuchAlgorithmException if RSA algorithm cannot be retrieved for the key factory.
     * @throws InvalidKeySpecException if the encoded key is invalid.
     */
    public static PublicKey readPublicKey(InputStream stream) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException
    {
        byte[] keyByteArray = new byte[stream.available()];
        stream.read(keyByteArray);
        // The stream is closed here, so callers must not read from it again afterwards.
        stream.close();
        PublicKey key = parsePublicKey(keyByteArray);
        return key;
    }
    
    /**
     * Parses a public key, represented as a raw X.509 encoded binary array.
     * 
     * @param publicKey Public key bytes.
     * @return Result embodied by the public key data.
     * @throws NoSuchAlgorithmException if RSA algorithm cannot be retrieved for the key factory.
     * @throws InvalidKeySpecException if the encoded key is invalid.
     */
    public static PublicKey parsePublicKey(byte[] publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
    	// The bytes must be a DER X.509 SubjectPublicKeyInfo. PEM text or a bare PKCS#1 key fails
    	// with InvalidKeySpecException.
    	X509EncodedKeySpec ks = new X509EncodedKeySpec(publicKey);
    	// Only RSA keys are accepted. An EC or DSA encoding is rejected by generatePublic.
    	KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    	PublicKey key = keyFactory.generatePublic(ks);

    	return key;
    }
    
    /**
     * Verifies the signature for the specified data using the given public key.
     * 
     * @param publicKey The public key to use for verification
     * @param algorithm The signature algorithm to use for verification
     * @param signature The signature to verify
     * @param dataBytes The data bytes to verify
     * @throws java.security.InvalidKeyException
     * @throws NoSuchAlgorithmException if the specified algorithm could not be found in the providers configured.
     * @throws SignatureException if client fails to initialise or perform Signature verification.
     */
    public static boolean verifySignature(PublicKey publicKey, String algorithm, byte[] signature, byte[] dataBytes) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
    	// algorithm is a JCA name such as SHA256withRSA and must match the key type, or initVerify
    	// throws InvalidKeyException.
    	Signature sign = Signature.getInstance(algorithm);
        sign.initVerify(publicKey);
        sign.update(dataBytes);
    	// A well-formed signature that does not match returns false. A malformed signature can
    	// throw SignatureException instead.
    	return sign.verify(signature);
    }

}
