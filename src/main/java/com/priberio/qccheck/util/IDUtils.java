/*
 * Makes 8-character IDs from a random UUID, each character picked from a 62-letter alphabet.
 */
package com.priberio.qccheck.util;

import java.util.UUID;

public class IDUtils {
    private static final char[] CHARS = ("abcdefghijklmnopqrstuvwxyz"
            + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();

    /**
     * 8 位短 ID：UUID 的 32 个十六进制字符每 4 个一组，按 62 取余映射为一个字符
     */
    public static String generateShortUuid() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        StringBuilder shortId = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            int x = Integer.parseInt(uuid.substring(i * 4, i * 4 + 4), 16);
            // Each 4-hex group is 0..65535; for example "ffff" is 65535, and 65535 % 62 = 1, which
            // gives 'b'.
            shortId.append(CHARS[x % CHARS.length]);
        }
        return shortId.toString();
    }
}
