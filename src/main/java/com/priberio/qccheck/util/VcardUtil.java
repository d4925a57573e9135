/*
 * Merges one vCard's profile fields into another, using the PribeRio_User.Item constant names as
 * field names.
 */
package com.priberio.qccheck.util;

import com.priberio.qccheck.modules.pojo.PribeRio_User;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class VcardUtil {

    /**
     * 把 src 的资料字段（NICK、CODE、SEX、SIG、ICON）和头像复制到 dst
     */
    public static void copyVcardValue(VCard dst, VCard src) {
        if (dst == null || src == null) {
            return;
        }
        for (PribeRio_User.Item item : PribeRio_User.Item.values()) {
            String value = src.getField(item.name());
            // Only fields present in src overwrite dst, and fields missing from src keep dst's
            // value; the avatar is handled the same way.
            if (value != null) {
                dst.setField(item.name(), value);
            }
        }
        if (src.getAvatar() != null) {
            dst.setAvatar(src.getAvatar(), src.getAvatarMimeType());
        }
    }
}
