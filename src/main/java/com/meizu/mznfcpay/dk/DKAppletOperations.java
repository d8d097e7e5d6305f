package com.meizu.mznfcpay.dk;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.Result;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmcommon.bean.Command;
import com.meizu.tsmcommon.bean.TaskResult;

import log.Logger2;

/**
 * The TSM operations on the digital key applet's parts: loading its load file (the CCC applet,
 * the file of the SE's TSM platform), installing the secure UWB service wrapper and deleting the
 * applet. Each is one applet-manage request; it succeeded when the TSM answers result_code 0.
 */
public class DKAppletOperations {
    private static final String TAG = "DKAppletOperations";
    /** The ISD the status of a load file is asked of. */
    private static final String ISD_AID = "A00000015100000072657365745345";

    /** The digital key load file of this phone's TSM platform. */
    public static String elfAid() {
        // The TMS check comes first, so when both the TMS and GDX flags are set, the TMS load file
        // is used.
        if (AppConfig.isTmsEnv()) return CardAids.DK_TMS_ELF_AID;
        if (AppConfig.isGdxEnv()) return CardAids.DK_GDX_ELF_AID;
        return CardAids.DK_ELF_AID;
    }

    public Result loadCccApplet() {
        return run("loadCccApplet", elfAid());
    }

    public Result installSusWrapper() {
        // The wrapper instance follows only the TMS flag; a GDX setup gets the default wrapper
        // AID.
        return run("installSusWrapper", AppConfig.isTmsEnv() ? CardAids.SUS_TMS_WRAPPER_AID : CardAids.SUS_WRAPPER_AID);
    }

    public Result deleteApplet() {
        // Records are cleared only after the TSM answered 0. A failed delete keeps the installed
        // flag and every stored CA certificate.
        Result result = run("deleteDka", CardAids.DK_AID);
        if (result.isSuccess()) {
            DigitalKeyManager.clear();
        }
        return result;
    }

    private static Result run(String operation, String instanceId) {
        JsonObject jsonCmd = new JsonObject();
        jsonCmd.addProperty("operation", operation);
        jsonCmd.addProperty("instance_id", instanceId);
        String ret = SEManager.getInstance().appletManage(true, jsonCmd.toString());
        Logger2.debug(TAG, operation + " " + instanceId + ": " + ret);
        // A reply that is not valid JSON makes Gson throw JsonSyntaxException, which reaches the
        // caller instead of a failed Result.
        TaskResult taskResult = ret == null ? null : new Gson().fromJson(ret, TaskResult.class);
        // Only the string "0" counts as success. A null answer gives a failure with a null error
        // code and the "no answer" message.
        Result result = new Result("0".equals(taskResult == null ? null : taskResult.getResult_code()));
        Result.setErrCode(result, taskResult == null ? null : taskResult.getResult_code());
        Result.setMessage(result, taskResult == null ? "no answer from the TSM" : taskResult.getResult_msg());
        return result;
    }

    /** The digital key load file is on the SE: the ISD lists it (GET STATUS answers 9000). */
    public static boolean isDkaLoaded() {
        String elf = elfAid();
        JsonObject jsonReq = new JsonObject();
        jsonReq.addProperty("sdAid", "");
        jsonReq.addProperty("loadFileAid", elf);
        JsonObject jsonCmd = new JsonObject();
        jsonCmd.addProperty("operation", "getStatusByAid");
        jsonCmd.addProperty("instance_id", ISD_AID);
        jsonCmd.addProperty("extra_info", jsonReq.toString());
        String ret = SEManager.getInstance().appletManage(true, jsonCmd.toString());
        TaskResult taskResult = ret == null ? null : new Gson().fromJson(ret, TaskResult.class);
        // A null answer or a nonzero result code reads as not loaded, the same as a missing load
        // file.
        if (taskResult == null || !"0".equals(taskResult.getResult_code())) return false;
        Command cmd = taskResult.getLastCmd();
        // The command is upper-cased before the match, so this only finds the load file when its
        // AID is written in upper case.
        return cmd != null && cmd.getCommand() != null && cmd.getCommand().toUpperCase().contains(elf)
                && cmd.getResult() != null && cmd.getResult().endsWith("9000");
    }

    /**
     * Runs a script the SE's TSM platform keeps (e.g. "deleteDka") on the digital key applet,
     * with the script's parameters; it succeeded when the TSM answers result_code 0.
     */
    public static Result runScript(String script, String scriptParams) {
        JsonObject jsonCmd = new JsonObject();
        jsonCmd.addProperty("operation", script);
        jsonCmd.addProperty("instance_id", CardAids.DK_AID);
        jsonCmd.addProperty("extra_info", scriptParams);
        String ret = SEManager.getInstance().appletManage(true, jsonCmd.toString());
        Logger2.debug(TAG, script + ": " + ret);
        TaskResult taskResult = ret == null ? null : new Gson().fromJson(ret, TaskResult.class);
        // Unlike run(), no message is set, even when the TSM gave no answer.
        Result result = new Result("0".equals(taskResult == null ? null : taskResult.getResult_code()));
        Result.setErrCode(result, taskResult == null ? null : taskResult.getResult_code());
        return result;
    }
}
