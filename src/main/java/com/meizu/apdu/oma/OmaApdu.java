/*
 * Runs a batch of APDU commands against a secure-element applet through OmaNfcService. handler
 * pulls a channel for the request's instance id, copies the request into a response Content, and
 * sends each command's hex through the channel, checking each reply and stopping at the first
 * failure. executeApdu closes the channel afterwards, while executeApduKeep leaves it open for
 * further calls. fetchChannel only opens a channel and returns it when the select response ends in
 * 9000. Results carry string codes: "0" for success, "400902" for a failed response check and
 * "499999" for other errors. A "400903" code makes release() drop the service.
 */
package com.meizu.apdu.oma;

import android.content.Context;
import androidx.annotation.Keep;

import com.meizu.apdu.channel.Channel2;
import com.meizu.apdu.ApduExecutor;
import com.meizu.apdu.bean.Content;
import com.meizu.apdu.error.ErrorCodes;
import com.meizu.apdu.oma.fundation.NfcObject;
import com.meizu.apdu.oma.fundation.OmaNfcService;
import com.meizu.apdu.service.SnowballNfcException;
import com.meizu.tsmcommon.logging.LogUtil2;
import com.meizu.tsmcommon.bean.Command;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.util.BeanUtil;
import com.meizu.tsmcommon.util.HexUtil;
import com.meizu.tsmcommon.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@Keep
public class OmaApdu implements ApduExecutor {


    private String TAG = "OmaApdu";
    /**
     * One service per executor; every entry point sets the context on it before pulling a channel.
     */
    private OmaNfcService omaNfcService = new OmaNfcService();

    @Override
    public TaskResult<Content> executeApdu(Context context, Content content) {
        // handler catches its own exceptions, so the channel is closed even when the batch failed.
        TaskResult<Content> result = handler(context, content);
        closeChannel(content);
        return result;
    }

    @Override
    public TaskResult<Channel2> fetchChannel(Context context, final Content content) {
        omaNfcService.setContext(context);
        TaskResult<Channel2> result = new TaskResult<>();
        try {
            // A null channel object is reported as 499999.
            NfcObject obj = omaNfcService.pullNfcChannel(content.getInstance_id(), content.getChannelType(), content.getMediaType());
            if (obj != null) {
                // 9000 is the ISO 7816 success status word; e.g. a reply "6A82" gives code 499999
                // with message "6A82".
                String finalResult = HexUtil.bytesToHex(obj.getResponse());
                if (finalResult == null || !finalResult.endsWith("9000")) {
                    //fail
                    result.setResult_code("499999");
                    result.setResult_msg((finalResult == null ? "no data" : finalResult));
                } else {
                    //success
                    result.setData(obj.getNfcChannel());
                    result.setResult_code("0");
                    result.setResult_msg(" fetchChannel successfully ");
                }
            } else {
                result.setResult_code("499999");
                result.setResult_msg("no data");
            }
        } catch (SnowballNfcException e) {
            e.printStackTrace();
            // The numeric code comes from ErrorCodes.resolveCode given 400954 and the exception
            // message.
            result.setResult_code(ErrorCodes.resolveCode(400954, e.getMessage()) + "");
            result.setResult_msg("fetch channle failure " + e.getMessage());
        }
        // After release the service field is null, so this executor cannot pull channels again.
        if (result.getResult_code().equals("400903")) {
            release();
            LogUtil2.infoTagged(TAG, " because basic channel in use,shutdown seservice ");
        }

        return result;
    }


    public void closeChannel(Content content) {
        // Guards the null left by release().
        if (omaNfcService != null) {
            omaNfcService.closeChannel(content);
        }
    }

    @Override
    public void release() {
        omaNfcService.releaseNfc();
        omaNfcService = null;
    }


    @Override
    public void closeChannlAll() {
        omaNfcService.closeChannelAll();
    }

    public TaskResult<Content> executeApduKeep(Context context, Content content) {
        return handler(context, content);
    }

    /**
     * The result starts as success and is only overwritten on failure. The response Content is
     * attached before validation, so even an error result carries a Content.
     */
    private TaskResult<Content> handler(Context context, Content content) {
        omaNfcService.setContext(context);
        TaskResult<Content> result = new TaskResult<Content>();
        result.setResult_code("0");
        result.setResult_msg("success");
        try {
            //create response
            Content contentResponse = new Content();
            result.setData(contentResponse);
            LogUtil2.infoTagged(TAG, " handler "
                    + " start  ");

            //check param
            if (content == null ||
                    StringUtils2.isEmpty(content.getInstance_id())) {
                LogUtil2.infoTagged(TAG, " no need to "
                        + " handler " + " param is null  ");
                result.setResult_code("499999");
                result.setResult_msg("异常错误");
            } else {

                //copy property
                BeanUtil.copyProperties(contentResponse, content, "command_list");

                //copy commands
                List<Command> commandList = new ArrayList<Command>();
                if (content.getCommands() != null && content.getCommands().size() > 0) {
                    for (Command command : content.getCommands()) {
                        Command tmp = new Command();
                        BeanUtil.copyProperties(tmp, command);
                        commandList.add(tmp);
                    }
                }

                contentResponse.setCommands(commandList);
                //get nfc command channel status
                NfcObject obj = omaNfcService.pullNfcChannel(content.getInstance_id(), content.getChannelType(), content.getMediaType());
                // A null channel object or null response throws here and is caught by the outer
                // catch, which passes 499999 to resolveCode.
                String finalResult = HexUtil.bytesToHex(obj.getResponse());
                // The last four hex digits are the status word, e.g. a select reply ending
                // "...9000" gives channel_status "9000".
                contentResponse.setChannel_status(finalResult.substring(finalResult.length() - 4));

                LogUtil2.infoTagged(TAG, " apdu-execute:aid=" + content.getInstance_id());
                for (Command command : contentResponse.getCommands()) {

                    //update progress
                    String checkProgress = command.getProgress() == null ? "" : (command.getProgress() + "");
                    // When a command carries a progress, it is written to both the request and the
                    // response, so they hold the progress of the last command reached.
                    if (!StringUtils2.isEmpty(checkProgress)
                            ) {
                        content.setProgress_current(checkProgress + "");
                        contentResponse.setProgress_current(checkProgress + "");
                    }

                    LogUtil2.infoTagged(TAG, " handler "
                            + " apdu-execute:progress=" + command.getProgress());

                    LogUtil2.infoTagged(TAG, " handler "
                            + " apdu-execute:command=" + command.getCommand());
                    try {
                        //send apdu
                        long startTime = System.currentTimeMillis();
                        byte[] ad = HexUtil.hexToBytes(command.getCommand());
                        LogUtil2.infoTagged(TAG, " handler "
                                + " apdu-execute:ad:" + ad + "," + ad.length);
                        LogUtil2.infoTagged(TAG, " handler "
                                + " apdu-execute:nfcchannel:" + obj.getNfcChannel());
                        finalResult = HexUtil.bytesToHex(obj.getNfcChannel().transmit(ad));

                        command.setResult(finalResult);
                        long costTime = System.currentTimeMillis() - startTime;
                        LogUtil2.infoTagged(TAG, " apdu-execute:response=" + finalResult + ",costtime:" + costTime + " ms ");

                        //check command result
                        if (!StringUtils2.isEmpty(command.getChecker())) {
                            LogUtil2.infoTagged(TAG, " need use regex judge ");
                            String regexStr = command.getChecker();
                            // Pattern.matches must match the whole hex reply: a checker "9000"
                            // fails on "6F009000", while ".*9000" passes.
                            if (!Pattern.matches(regexStr, finalResult)) {
                                LogUtil2.infoTagged(TAG, " apdu-response match regex failure " + regexStr);
                                // Only the code is set here; the message keeps its earlier value
                                // "success".
                                result.setResult_code("400902");
                                break;
                            } else {
                                LogUtil2.infoTagged(TAG, " apdu-response match regex successfully " + regexStr);
                            }
                        } else {
                            // The command "FFFFFFFFFF" gets a reply without a status word, so its
                            // reply is not checked; every other command without a checker must end
                            // in 9000.
                            if (!command.getCommand().equals("FFFFFFFFFF")) {
                                LogUtil2.infoTagged(TAG, " no need use regex judge ");
                                if (!finalResult.endsWith("9000")) {
                                    result.setResult_msg(finalResult + ",response error");
                                    result.setResult_code("400902");
                                    break;
                                }
                            } else {
                                LogUtil2.infoTagged(TAG, " no need judge,uid no response sw ");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil2.infoTagged(TAG, " apdu-execute exception " + e.getMessage());
                        result.setResult_msg(e.getMessage());
                        result.setResult_code("499999");
                        break;
                    }
                }

            }
            LogUtil2.infoTagged(TAG, " executeApduCommon"
                    + " end  ");
        } catch (Exception e) {
            e.printStackTrace();
            result.setResult_code(ErrorCodes.resolveCode(499999, e.getMessage()) + "");
            result.setResult_msg(e.getMessage());
        }
        // Same handling as in fetchChannel: a 400903 code drops the service.
        if (result.getResult_code().equals("400903")) {
            release();
            LogUtil2.infoTagged(TAG, " because basic channel in use,shutdown seservice ");
        }

        return result;
    }
}
