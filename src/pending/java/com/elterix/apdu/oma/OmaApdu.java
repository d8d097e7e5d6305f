/*
 * Runs batches of hex APDU commands against a secure element through OmaNfcService and exposes
 * channel fetching, closing and release for the IApdu interface. handler is the core: it looks up
 * or opens the channel for the request's instance id, channel type and media type, then sends each
 * command in order. It stores each hex response on a copy of the command and stops at the first
 * response that fails its check. executeApdu closes that channel afterwards, while executeApduKeep
 * leaves it cached; result codes 400903 and 400925 from handler or fetchChannel release the whole
 * service.
 */
package com.elterix.apdu.oma;

import android.content.Context;

import com.elterix.apdu.IApdu;
import com.elterix.apdu.bean.Content;
import com.elterix.apdu.internal.INfcChannel;
import com.elterix.apdu.oma.fundation.NfcObject;
import com.elterix.apdu.oma.fundation.OmaNfcService;
import com.elterix.apdu.service.SnowballNfcException;
import com.elterix.apdu.util.Utils;
import com.elterix.common.bean.Command;
import com.elterix.common.bean.TaskResult;
import com.elterix.common.log.LogUtil;
import com.elterix.common.util.ByteHelperUtil;
import com.elterix.common.util.ObjectUtil;
import com.elterix.common.util.ValueUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class OmaApdu implements IApdu {

    private String TAG = "OmaApdu";

    /**
     * One service per OmaApdu instance; it keeps the SE service connection and per-media sessions
     * between calls.
     */
    private OmaNfcService omaNfcService = new OmaNfcService();

    @Override
    public TaskResult<Content> executeApdu(Context context, Content content) {
        // The channel is closed even when handler reports a failure, because closeChannel runs
        // unconditionally after it.
        TaskResult<Content> result = handler(context, content);
        //close channel
        closeChannel(content);
        return result;
    }

    @Override
    public TaskResult<INfcChannel> fetchChannel(Context context, Content content) {
        // The context must be set before pullNfcChannel, which uses it to connect to the SE
        // service the first time.
        omaNfcService.setContext(context);
        TaskResult<INfcChannel> result = new TaskResult<>();
        try {
            NfcObject nfcObject = omaNfcService.pullNfcChannel(content.getInstance_id(), content.getChannelType(), content.getMediaType());
            if (nfcObject != null) {
                String select_response = ByteHelperUtil.toHexString(nfcObject.getResponse());
                // The select response is accepted only when its hex form ends with the success
                // status word 9000; otherwise the whole response hex becomes the message, with
                // code 499999.
                if (select_response.endsWith("9000")) {
                    result.setData(nfcObject.getNfcChannel());
                    result.setResult_code("0");
                    result.setResult_msg(" fetchChannel successfully ");
                } else {
                    result.setResult_code("499999");
                    result.setResult_msg(select_response);
                }
            }
        } catch (SnowballNfcException e) {
            e.printStackTrace();
            // The exception message goes to convertDetailErrorCodeForSe with 400954 as the base
            // code, and the returned number becomes the result code.
            result.setResult_code("" + Utils.convertDetailErrorCodeForSe(400954, e.getMessage()));
            result.setResult_msg("fetch channle failure " + e.getMessage());
        }
        // Release shuts down the service and empties the channel container, so the next fetch
        // reconnects from scratch.
        if (result.getResult_code().equals("400903")) {
            //马上shutdown SE
            release();
            LogUtil.log(TAG, " because basic channel in use,shutdown seservice ");
        }
        if (result.getResult_code().equals("400925")) {
            //马上shutdown SE
            release();
            LogUtil.log(TAG, " because service not connected to system,shutdown seservice ");
        }
        return result;
    }

    //close channel
    @Override
    public void closeChannel(Content content) {
        if (omaNfcService != null) {
            // Removes the cached channel matching the content's three keys and closes it; the
            // session stays open for reuse.
            omaNfcService.closeChannel(content);
        } else {
            LogUtil.log(TAG, " closeChannel return when omaNfcService is null");
        }
    }

    //release
    @Override
    public void release() {
        omaNfcService.releaseNfc();
    }

    @Override
    public void SetDevice(String type) {

    }

    @Override
    public void closeChannlAll() {
        // Closes the channels of every cached session but keeps the sessions and service
        // connected.
        omaNfcService.closeChannelAll();
    }

    //handler
    private TaskResult<Content> handler(Context context, Content content) {
        //set context
        omaNfcService.setContext(context);
        //result
        TaskResult<Content> result = new TaskResult<>();
        // Starts as success; only a failed check, a thrown exception or a missing instance id
        // change it.
        result.setResult_code("0");
        result.setResult_msg("success");
        try {
            Content content_temp = new Content();
            //return data
            result.setData(content_temp);
            LogUtil.log(TAG, " handler " + " start  ");
            if (content != null && !ValueUtil.isEmpty(content.getInstance_id())) {
                // Copies the request into content_temp, passing command_list to the helper. New
                // Command objects are then built below, so responses are written to these copies
                // rather than to the caller's commands.
                ObjectUtil.updateAllValueOfBean(content_temp, content, "command_list");
                //清空command_list
                List<Command> commandes = new ArrayList<>();
                if (content.getCommands() != null && content.getCommands().size() > 0) {
                    for (Command cc : content.getCommands()) {
                        Command command1 = new Command();
                        ObjectUtil.updateAllValueOfBean(command1, cc);
                        commandes.add(command1);
                    }
                }
                content_temp.setCommands(commandes);

                String progress_current = "";

                //获取channel
                NfcObject nfcObject = omaNfcService.pullNfcChannel(content.getInstance_id(), content.getChannelType(), content.getMediaType());
                String select_response = ByteHelperUtil.toHexString(nfcObject.getResponse());
                // channel_status keeps the last four hex digits of the select response, which is
                // its status word; a response ending in 9000 gives "9000".
                content_temp.setChannel_status(select_response.substring(select_response.length() - 4));
                //execute
                LogUtil.log(TAG, " apdu-execute:aid=" + content.getInstance_id());
                for (Command cc : content_temp.getCommands()) {
                    String progress = "";
                    if (cc.getProgress() != null) {
                        progress = cc.getProgress() + "";
                    }
                    // A command's progress, when present, becomes the current progress on both the
                    // caller's content and the copy, so the caller can see how far the batch got
                    // even after a failure.
                    if (!ValueUtil.isEmpty(progress)) {
                        progress_current = progress + "";
                        content.setProgress_current(progress_current + "");
                        content_temp.setProgress_current(progress_current + "");
                    }
                    LogUtil.log(TAG, " handler " + " apdu-execute:progress=" + cc.getProgress());
                    LogUtil.log(TAG, " handler " + " apdu-execute:command=" + cc.getCommand());
                    try {
                        long time_1 = System.currentTimeMillis();
                        byte[] ad = ByteHelperUtil.hexStringToByteArray(cc.getCommand());
                        LogUtil.log(TAG, " handler " + " apdu-execute:ad:" + ad + "," + ad.length);
                        LogUtil.log(TAG, " handler " + " apdu-execute:nfcchannel:" + nfcObject.getNfcChannel());
                        byte[] response = nfcObject.getNfcChannel().transmit(ad);
                        String res = ByteHelperUtil.toHexString(response);
                        //数据处理
                        cc.setResult(res);
                        LogUtil.log(TAG, " apdu-execute:response=" + res + ",costtime:" + (System.currentTimeMillis() - time_1) + " ms ");
                        //judge
                        String checker = cc.getChecker();
                        if (!ValueUtil.isEmpty(checker)) {
                            LogUtil.log(TAG, " need use regex judge ");
                            boolean match = Pattern.matches(checker, res);
                            if (!match) {
                                LogUtil.log(TAG, " apdu-response match regex failure " + checker);
                                // Breaking here means later commands are not sent, and their
                                // results stay unset in the returned copy.
                                result.setResult_code("400902");
                                break;
                            } else {
                                LogUtil.log(TAG, " apdu-response match regex successfully " + checker);
                            }
                        } else {
                            // Without a checker, every command except FFFFFFFFFF must return a
                            // response ending in 9000; that one command skips any status check.
                            if (!cc.getCommand().equals("FFFFFFFFFF")) {
                                LogUtil.log(TAG, " no need use regex judge ");
                                if (!res.endsWith("9000")) {
                                    result.setResult_msg(res+",response error");
                                    result.setResult_code("400902");
                                    break;
                                }
                            } else {
                                LogUtil.log(TAG, " no need judge,uid no response sw ");
                            }
                        }
                    } catch (
                            Exception e) {
                        e.printStackTrace();
                        LogUtil.log(TAG, " apdu-execute exception " + e.getMessage());
                        result.setResult_msg(e.getMessage());
                        // Any failure while converting or sending a single command ends the batch
                        // with code 499999 and the exception message.
                        result.setResult_code("499999");
                        break;
                    }
                }
            } else {
                LogUtil.log(TAG, " no need to " + " handler " + " param is null  ");
                // A null content or an empty instance id skips all channel work and returns 499999
                // with a fixed message.
                result.setResult_code("499999");
                result.setResult_msg("\u5f02\u5e38\u9519\u8bef");
            }
            LogUtil.log(TAG, " executeApduCommon end  ");
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from outside the per-command loop, such as from pulling the channel, are
            // mapped through convertDetailErrorCodeForSe with base 499999.
            result.setResult_code("" + Utils.convertDetailErrorCodeForSe(499999, e.getMessage()));
            result.setResult_msg(e.getMessage());
        }
        //auto shutdown
        if (result.getResult_code().equals("400903")) {
            //马上shutdown SE
            release();
            LogUtil.log(TAG, " because basic channel in use,shutdown seservice ");
        }
        // These checks run after every outcome, so a mapped exception code can also trigger a full
        // release.
        if (result.getResult_code().equals("400925")) {
            //马上shutdown SE
            release();
            LogUtil.log(TAG, " because service not connected to system,shutdown seservice ");
        }
        return result;
    }


    @Override
    public TaskResult<Content> executeApduKeep(Context context, Content content) {
        // Same as executeApdu but leaves the channel open in the container, so a following call
        // with the same keys reuses it without a new select.
        return handler(context, content);
    }
}
