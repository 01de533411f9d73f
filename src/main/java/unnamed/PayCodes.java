/*
 * Builds an SMS payment request from a bundled config resource. createPayInfo validates the
 * numeric ids and price, then calls getSmsRoute. That method reads the config and picks one of two
 * code slots. Where a slot lists several ';'-separated entries, it picks one by the current time.
 * It decodes the code and destination with decodeString and composes the command from the ids.
 * When the chosen destination starts with X, getFreeRoute builds a second destination and command
 * from the free-code keys. Each lookup rereads and rescans the whole resource through readConfig
 * and findConfigValue.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class PayCodes {

    public PayCodes() {
    }

    /**
     * Any exception inside becomes IllegalArgumentException, e.g. a missing key, a code without
     * '|' or fewer destinations than codes. The command is the text before '|', then cpId, gameId,
     * channelId and sceneId, then the text after '|', then '-' and the price. Code "A|B" with ids
     * 001, 002, 03, 004 and price 10 gives A00100203004B-10.
     */
    private static String[] getFreeRoute(String cpId, String gameId, String channelId, String sceneId, String price) {
        try {
            String content;
            content = readConfig();
            String freeCode = decodeString(findConfigValue(content, "DJFreeCode"));
            String freeDest = decodeString(findConfigValue(content, "DJFreeDest"));
            String[] ids;
            // Only a ';' after the first character switches to list mode. The same index picks
            // from dests, so both lists must line up entry for entry.
            if (freeCode.indexOf(';') > 0) {
                ids = splitString(freeCode, ";");
                String[] dests = splitString(freeDest, ";");
                int idx;
                // The index comes from the clock: with three entries and a time of 1234 ms it is
                // 1234 % 3 = 1.
                idx = (int) (System.currentTimeMillis() % ids.length);
                freeCode = ids[idx];
                freeDest = dests[idx];
            }
            int sepIdx = freeCode.indexOf('|');
            String command = new StringBuffer().append(freeCode.substring(0, sepIdx)).append(cpId).append(gameId).append(channelId).append(sceneId).append(freeCode.substring(sepIdx + 1)).append("-").append(price).toString();
            return new String[]{freeDest, command};
        } catch (Exception ex) {
            throw new IllegalArgumentException("未找到免费代码！");
        }
    }

    // When both codes are configured, the second one is chosen about 70% of the time
    private static String[] getSmsRoute(String cpId, String gameId, String channelId, String sceneId) {
        // Returns {destination, command, slot "1" or "2", description, "true" or "false" for
        // free}, and createPayInfo reads these by position. Only IOException is turned into
        // IllegalArgumentException here, so a null or malformed value further down escapes as its
        // own runtime exception.
        try {
            String content;
            content = readConfig();
            String d1 = findConfigValue(content, "DJSMSCode1");
            String d2 = findConfigValue(content, "DJSMSCode2");
            // An empty value counts as absent, the same as a missing key.
            if ((d1 == null || d1.length() == 0) && (d2 == null || d2.length() == 0)) {
                throw new IllegalArgumentException("必须提供至少一个收费代码！");
            } else if (d2 != null && d2.length() > 0 && System.currentTimeMillis() % 10L < 7L
                    || d1 == null || d1.length() == 0) {
                // Slot 2 is used when it is set and the clock's last decimal digit is 0 to 6, or
                // when slot 1 is empty. A time ending in 8 therefore falls to slot 1 if slot 1 is
                // set.
                String code = decodeString(d2);
                String dest = decodeString(findConfigValue(content, "DJSMSDest2"));
                String supportStr = findConfigValue(content, "DJSMSDesc2");
                // The description and short-code flag are read as-is, without decodeString.
                String is2bytes = findConfigValue(content, "DJSMSShortCode2");
                boolean shortCode = "1".equals(is2bytes);
                String[] codes;
                if (code.indexOf(';') > 0) {
                    codes = splitString(code, ";");
                    String[] dests = splitString(dest, ";");
                    String[] supports = splitString(supportStr, ";");
                    int idx = (int) (System.currentTimeMillis() % codes.length);
                    // A per-entry short-code list overrides the single flag read above. It is
                    // split with the same index, so it needs an entry for each code.
                    if (is2bytes != null && is2bytes.length() > 0) {
                        shortCode = "1".equals(splitString(is2bytes, ";")[idx]);
                    }
                    code = codes[idx];
                    dest = dests[idx];
                    supportStr = supports[idx];
                }
                int sepIdx = code.indexOf('|');
                // A leading X in either case marks a free destination. The X is stripped in the
                // result, and the command keeps only the text before '|'.
                boolean free = dest.toUpperCase().startsWith("X");
                String command;
                if (free) {
                    command = code.substring(0, sepIdx);
                } else if (shortCode) {
                    // The short-code form replaces the ids with a five-character base-62 token
                    // from encodeIds, built from cpId, gameId and the text after '|'; channelId
                    // and sceneId are left out.
                    command = new StringBuffer().append(code.substring(0, sepIdx)).append(encodeIds(cpId, gameId, code.substring(sepIdx + 1))).toString();
                } else {
                    command = new StringBuffer().append(code.substring(0, sepIdx)).append(cpId).append(gameId).append(channelId).append(sceneId).append(code.substring(sepIdx + 1)).toString();
                }
                return new String[]{free ? dest.substring(1) : dest, command, "2", supportStr, free ? "true" : "false"};
            } else {
                // Slot 1 mirrors slot 2 except for the keys it reads and the slot number it
                // returns.
                String code = decodeString(d1);
                String dest = decodeString(findConfigValue(content, "DJSMSDest1"));
                String supportStr = findConfigValue(content, "DJSMSDesc1");
                String is2bytes = findConfigValue(content, "DJSMSShortCode1");
                boolean shortCode = "1".equals(is2bytes);
                String[] codes;
                if (code.indexOf(';') > 0) {
                    codes = splitString(code, ";");
                    String[] dests = splitString(dest, ";");
                    String[] supports = splitString(supportStr, ";");
                    int idx = (int) (System.currentTimeMillis() % codes.length);
                    if (is2bytes != null && is2bytes.length() > 0) {
                        shortCode = "1".equals(splitString(is2bytes, ";")[idx]);
                    }
                    code = codes[idx];
                    dest = dests[idx];
                    supportStr = supports[idx];
                }
                boolean free = dest.toUpperCase().startsWith("X");
                int sepIdx = code.indexOf('|');
                String command;
                if (free) {
                    command = code.substring(0, sepIdx);
                } else if (shortCode) {
                    command = new StringBuffer().append(code.substring(0, sepIdx)).append(encodeIds(cpId, gameId, code.substring(sepIdx + 1))).toString();
                } else {
                    command = new StringBuffer().append(code.substring(0, sepIdx)).append(cpId).append(gameId).append(channelId).append(sceneId).append(code.substring(sepIdx + 1)).toString();
                }
                return new String[]{free ? dest.substring(1) : dest, command, "1", supportStr, free ? "true" : "false"};
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new IllegalArgumentException("未找到收费代码！");
        }
    }

    /**
     * Validation runs in this order. cpId and gameId must be three characters that parse as int.
     * channelId must be null or two such characters, and sceneId null or three. price must be one
     * or two characters, parseable and even. Each failure throws IllegalArgumentException with its
     * own message. The route's slot number becomes parts and divides the price: price "10" on slot
     * 2 gives parts 2 and price 5, on slot 1 parts 1 and price 10.
     */
    public static PayInfo createPayInfo(String cpId, String gameId, String channelId, String sceneId, String price) {
        if (cpId != null && gameId != null && cpId.length() == 3 && gameId.length() == 3 && isNumeric(cpId) && isNumeric(gameId)) {
            if (channelId == null || channelId.length() == 2 && isNumeric(channelId)) {
                if (sceneId != null && (sceneId.length() != 3 || !isNumeric(sceneId))) {
                    throw new IllegalArgumentException("无效机型ID！");
                } else if (price != null && price.length() <= 2 && isNumeric(price)) {
                    int parsedPrice = Integer.parseInt(price);
                    if (parsedPrice % 2 != 0) {
                        throw new IllegalArgumentException("无效计费金额！");
                    } else {
                        PayInfo payInfo = new PayInfo();
                        int amount = Integer.parseInt(price);
                        String[] route = PayCodes.getSmsRoute(cpId, gameId, channelId, sceneId);
                        int per = Integer.parseInt(route[2]);
                        payInfo.setSmsDest(route[0]);
                        payInfo.setSmsCommand(route[1]);
                        payInfo.setParts(per);
                        payInfo.setDescription(route[3]);
                        payInfo.setPrice(amount / per);
                        // Only free routes get the extra destination and command; otherwise
                        // freeDest and freeCommand stay null.
                        if (route[4].equals("true")) {
                            String[] freeRoute = PayCodes.getFreeRoute(cpId, gameId, channelId, sceneId, price);
                            payInfo.setFreeDest(freeRoute[0]);
                            payInfo.setFreeCommand(freeRoute[1]);
                        }
                        return payInfo;
                    }
                } else {
                    throw new IllegalArgumentException("无效计费金额！");
                }
            } else {
                throw new IllegalArgumentException("无效动作ID！");
            }
        } else {
            throw new IllegalArgumentException("无效厂商、游戏ID！");
        }
    }

    /**
     * Accepts exactly what Integer.parseInt accepts, so a leading sign passes and an empty string
     * fails.
     */
    private static boolean isNumeric(String s) {
        try {
            Integer.parseInt(s);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Reads the whole bundled resource in 512-byte chunks, decoding each chunk as UTF-8. Each
     * carriage return becomes a space, so CRLF lines end in a space that findConfigValue trims
     * away.
     */
    private static String readConfig() throws IOException {
        StringBuffer configContent = new StringBuffer();
        InputStream in = null;
        try {
            int currIndex = 0;
            Object t = new Object();
            in = t.getClass().getResourceAsStream("/dcn.bin");
            byte[] buffer = new byte[512];
            while ((currIndex = in.read(buffer)) > 0) {
                configContent.append(new String(buffer, 0, currIndex, "UTF-8"));
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
        String config = configContent.toString();
        return config.replace('\r', ' ');
    }

    /**
     * Only text ending in '\n' is scanned, so a last line without a newline never matches. A line
     * matches when it starts with key, so a longer key sharing that prefix can match first. The
     * value is everything after the first ':', or the whole line when there is none. Returns null
     * when nothing matches.
     */
    private static String findConfigValue(String config, String key) {
        int startIndex = 0;
        int endIndex = config.indexOf("\n");
        String line = null;
        while (endIndex > 0) {
            line = config.substring(startIndex, endIndex).trim();
            if (line.startsWith(key)) {
                return line.substring(line.indexOf(':') + 1);
            }
            startIndex = endIndex + 1;
            endIndex = config.indexOf("\n", startIndex);
        }
        return null;
    }

    /**
     * Splits on every literal occurrence of subStr and keeps empty fields, including a trailing
     * one. "a;;b;" gives {"a", "", "b", ""}, and a string without the separator gives one element.
     */
    public static String[] splitString(String content, String subStr) {
        Vector strVec = new Vector();
        int sublen = subStr.length();
        int idx2 = 0;
        int idx1 = 0;
        while (content.indexOf(subStr, idx2) >= idx2) {
            idx1 = content.indexOf(subStr, idx2);
            if (idx1 == idx2) {
                strVec.addElement("");
            } else {
                strVec.addElement(content.substring(idx2, idx1));
            }
            idx2 = idx1 + sublen;
        }
        String subString = null;
        if (idx2 < content.length()) {
            subString = content.substring(idx2);
            strVec.addElement(subString);
        } else {
            strVec.addElement("");
        }
        String[] output = new String[strVec.size()];
        strVec.copyInto(output);
        return output;
    }

    // Drops the last character and shifts digits and upper-case letters back by three, wrapping around
    private static String decodeString(String str) {
        // Shift examples: '5' becomes '2', '1' wraps to '8', 'D' becomes 'A', 'B' wraps to 'Y';
        // lower-case letters and other bytes pass through unchanged. An empty input throws, since
        // the substring end becomes -1.
        int len = str.length();
        str = str.substring(0, len - 1);
        byte[] content = str.getBytes();
        byte[] outContent = new byte[content.length];
        for (int i = 0; i < content.length; i++) {
            int val = content[i];
            if (val >= '0' && val <= '9') {
                val += val <= '2' ? 7 : -3;
            } else if (val >= 'A' && val <= 'Z') {
                val += val <= 'C' ? 23 : -3;
            }
            outContent[i] = (byte)val;
        }
        return new String(outContent);
    }

    // Writes the joined ids in base 62, left-padded with '0' to five characters
    private static String encodeIds(String cpId, String gameId, String channelId) {
        // The three strings are joined and parsed as one int, so together they must be digits
        // within int range, or a NumberFormatException escapes.
        int gid = Integer.parseInt(new StringBuffer().append(cpId).append(gameId).append(channelId).toString());
        if (gid > 916132831) {
            throw new IllegalArgumentException(new StringBuffer("cpId:").append(cpId).append("gameId:").append(gameId).append("channelId:").append(channelId).append(", too large! unsupports!@_@").toString());
        }
        byte[] codes = new byte[200];
        int codeIdx = 0;
        int bit;
        while (true) {
            // Digits are emitted least significant first: 0-9 as '0'-'9', 10-35 as 'A'-'Z', 36-61
            // as 'a'-'z'. For 125, 125 % 62 = 1 gives '1'. Then (125 - 1) / 62 = 2 gives '2' and
            // stops, and the result reverses to "21", padded to "00021".
            bit = gid % 62;
            codes[codeIdx++] = bit >= 10 && bit < 36 ? (byte)((bit - 10) + 65) : (bit < 36 || bit >= 62 ? (byte)(bit + 48) : (byte)((bit - 36) + 97));
            // Tested after emitting, so a value of 0 still yields the single digit '0'.
            if (gid < 62) {
                break;
            }
            gid = (gid - bit) / 62;
        }
        // stripNonPositive drops the unused zero bytes of codes and restores
        // most-significant-first order.
        String out = new String(stripNonPositive(codes));
        int idlen = 5 - out.length();
        if (idlen == 0) {
            return out;
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < idlen; i++) {
                sb.append('0');
            }
            sb.append(out);
            return sb.toString();
        }
    }

    // Reverses the bytes and keeps as many trailing ones as there are positive bytes
    private static byte[] stripNonPositive(byte[] data) {
        // Correct only when all positive bytes come before the zeros in data, which encodeIds
        // ensures by filling codes from index 0.
        byte[] temp = new byte[data.length];
        int tempLen = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] > 0) {
                tempLen++;
            }
            temp[data.length - i - 1] = data[i];
        }
        byte[] out = new byte[tempLen];
        for (int i = 0; i < tempLen; i++) {
            out[i] = temp[temp.length - tempLen + i];
        }
        return out;
    }
}
