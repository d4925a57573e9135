/*
 * Splits decoded marking strings into model objects, with no shared state between its static
 * methods. parseCrudeCode cuts a raw code at a fixed 108-character boundary into a leading
 * encryption part and a trailing marking string. parseDrawingInfo walks a dot-separated marking
 * string using offsets derived from its field lengths and pulls out the anti-fake type, decode
 * state, dot spacing, drawing quality, and the payload's cid, vid and dot size.
 */
package com.priberio.decode.code;

import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CrudeCode;

public class CodeParser {
    private static final String tag = "a";

    private static String dotSplitRegex = "\\.";
    private static String dotSeparator = ".";

    public CodeParser() {
    }

    /**
     * Input shorter than 108 characters makes substring throw StringIndexOutOfBoundsException, and
     * input of exactly 108 characters leaves an empty marking string.
     */
    public static CrudeCode parseCrudeCode(String crodeCode) {
        String encryptionCode = crodeCode.substring(0, 108);
        CrudeCode cc = new CrudeCode();
        cc.setCrudeCode(crodeCode);
        cc.setEncryptionCode(encryptionCode);
        cc.setMarkingString(crodeCode.substring(108, crodeCode.length()));
        return cc;
    }

    public static CodeDrawingInfo parseDrawingInfo(String orginCode) {
        String[] array = orginCode.split("\\.");
        String antiFakeType = array[1];
        String decodeState = array[2];
        // The offset lands just past the third dot when the first field is empty. For example,
        // ".AB.CD.…" gives 2+1+2+1+1 = 7, the index after "CD.".
        int offsetSpace1 = antiFakeType.length() + 1 + decodeState.length() + 1 + 1;
        int offsetSpace2 = offsetSpace1 + 4;
        // Spacing and quality each occupy a fixed four-character slot. If a value is shorter, only
        // the text before the first dot inside the slot is kept, so "12.Q" becomes "12".
        String spacingStr = orginCode.substring(offsetSpace1, offsetSpace2);
        if (spacingStr.contains(".")) {
            String space[] = spacingStr.split("\\.");
            spacingStr = space[0];
        }
        int offsetSpace3 = offsetSpace2 + 4;
        String codeQualityStr = orginCode.substring(offsetSpace2, offsetSpace3);
        if (codeQualityStr.contains(".")) {
            String quality[] = codeQualityStr.split("\\.");
            codeQualityStr = quality[0];
        }
        String qrCodeStr = orginCode.substring(offsetSpace3, orginCode.length());
        // Element 0 of the remainder is skipped, and cid, vid and dot size are read from positions
        // 1–3. A remainder with fewer than four dot-separated parts throws
        // ArrayIndexOutOfBoundsException.
        String[] qrCoeStrArray = qrCodeStr.split("\\.");
        String cid = qrCoeStrArray[1];
        String vid = qrCoeStrArray[2];
        String dotSize = qrCoeStrArray[3];
        Code code = new Code();
        code.setCid(cid);
        code.setVid(vid);
        CodeDrawingInfo info = new CodeDrawingInfo();
        info.setMarkingString(orginCode);
        info.setAntiFakeType(antiFakeType);
        info.setCode(code);
        info.setCodeDrawingQuality(codeQualityStr);
        info.setDecodeState(decodeState);
        info.setDotSpacing(spacingStr);
        info.setDotSize(dotSize);
        return info;
    }
}
