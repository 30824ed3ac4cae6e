/*
 * Stand-in for the third-party MiGBase64 class, which is not served by any registry: hands on to
 * java.util.Base64.
 */
package util;

public class Base64 {

    /**
     * @param lineSep true to break the output into MIME lines of 76 characters
     */
    public static String encodeToString(byte[] bytes, boolean lineSep) {
        return (lineSep ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encodeToString(bytes);
    }
}
