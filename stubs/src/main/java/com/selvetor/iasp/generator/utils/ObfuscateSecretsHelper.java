/*
 * Stand-in for the IASP client SDK, which cannot be had: the helper for obfuscated secrets. It
 * knows no obfuscation algorithm, so every configured secret is used as written.
 */
package com.selvetor.iasp.generator.utils;

import java.util.Collections;
import java.util.Map;

public class ObfuscateSecretsHelper {

    public static Map<String, String> getPBEAlgorithmMap() {
        return Collections.emptyMap();
    }

    public static String parseObfuscatedSecretAndDecrypt(String secret) throws Exception {
        throw new Exception("No obfuscation algorithm is known");
    }
}
