// Stand-in for the smart access-card (door-card) SDK's APDU helper com.elterix.smartAC.common.utils.CommandUtil (outside
// code, not in the tree). The SDK's own command set is not in the tree; these are GlobalPlatform commands on the issuer
// security domain (ISD, A000000151000000): the CPLC is GET DATA 9F7F, the applet version is the version tag (CE) of a
// GET STATUS on the applet's AID, and the active AID is read from a CRS GET STATUS answer (tag 4F). A sector is written
// with 80D6 (P1 the sector number) after selecting the applet. Each select carries no Le, as the presenter takes the
// AID from the select's data.
package com.elterix.smartAC.common.utils;

import com.elterix.smartAC.common.SmartAccessCardException;
import com.elterix.smartAC.common.bean.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CommandUtil {
    public static final String UPDATE_SECTOR = "80D6";
    private static final String ISD_AID = "A000000151000000";
    private static final String OK = ".*9000$";

    private CommandUtil() {
    }

    private static String select(String aid) {
        return "00A40400" + String.format("%02X", aid.length() / 2) + aid;
    }

    public static List<Command> buildCommandsCPLC() {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command(0, select(ISD_AID), OK));
        commands.add(new Command(1, "80CA9F7F00", OK));
        return commands;
    }

    /** The CPLC bytes (hex) of a GET DATA 9F7F answer. */
    public static String getCPLCFromCommand(Command command) {
        if (!command.checkResult()) {
            throw new SmartAccessCardException(1100, "read CPLC failed: " + command.getResult());
        }
        String value = findTag(dropStatus(command.getResult()), "9F7F");
        return value != null ? value : dropStatus(command.getResult());
    }

    public static List<Command> buildCommandsAppletVersion(String aid) {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command(0, select(ISD_AID), OK));
        String search = "4F" + String.format("%02X", aid.length() / 2) + aid;
        commands.add(new Command(1, "80F24002" + String.format("%02X", search.length() / 2) + search + "00", OK));
        return commands;
    }

    /** The version (hex) of the applet's GET STATUS answer, or null when the card gives none. */
    public static String getAppletVersionFromCommand(Command command) {
        if (!command.checkResult()) {
            return null;
        }
        return findTag(dropStatus(command.getResult()), "CE");
    }

    /** The first AID (tag 4F) of a CRS GET STATUS answer; empty when it lists none. */
    public static String parseActiveAIDCMD(String result) {
        String aid = result == null ? null : findTag(dropStatus(result), "4F");
        return aid == null ? "" : aid;
    }

    /** Select the applet, then one sector write per sector (P1 the sector number, data the sector's hex). */
    public static List<Command> buildCommandsUpdate(String aid, Map<Integer, String> sections) {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command(0, select(aid), OK));
        int index = 1;
        for (Map.Entry<Integer, String> section : sections.entrySet()) {
            String data = section.getValue();
            commands.add(new Command(index++, UPDATE_SECTOR + String.format("%02X", section.getKey()) + "00"
                    + String.format("%02X", data.length() / 2) + data, OK));
        }
        return commands;
    }

    private static String dropStatus(String result) {
        return result.length() >= 4 ? result.substring(0, result.length() - 4) : "";
    }

    /** The value of the first TLV with this tag, looking inside constructed (template) tags; null if absent. */
    static String findTag(String hex, String tag) {
        int i = 0;
        try {
            while (i + 4 <= hex.length()) {
                int first = Integer.parseInt(hex.substring(i, i + 2), 16);
                int tagLen = (first & 0x1F) == 0x1F ? 4 : 2;
                String t = hex.substring(i, i + tagLen);
                i += tagLen;
                int len = Integer.parseInt(hex.substring(i, i + 2), 16);
                i += 2;
                if (len == 0x81) {
                    len = Integer.parseInt(hex.substring(i, i + 2), 16);
                    i += 2;
                }
                String value = hex.substring(i, Math.min(hex.length(), i + len * 2));
                i += len * 2;
                if (t.equalsIgnoreCase(tag)) {
                    return value;
                }
                if ((first & 0x20) != 0) {
                    String inner = findTag(value, tag);
                    if (inner != null) {
                        return inner;
                    }
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
