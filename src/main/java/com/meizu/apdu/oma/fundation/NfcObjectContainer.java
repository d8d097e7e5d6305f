/*
 * Keeps a process-wide list of at most four open secure-element channels. Each entry holds the
 * channel, its select response, and the instance id, channel type and media type used to open it,
 * so a later request with the same three keys reuses the channel instead of opening another.
 * Callers push a newly opened channel, pull it back by its keys, and remove one entry or all of
 * them; removal closes the channel before dropping it. The list is shared through a lazily created
 * singleton, and list() hands out the live list, so clearing it elsewhere empties the container.
 */
package com.meizu.apdu.oma.fundation;

import com.meizu.apdu.channel.Channel2;
import com.meizu.tsmcommon.logging.LogUtil2;
import com.meizu.tsmcommon.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class NfcObjectContainer {

    private String TAG = "NfcObjectContainer";

    //max limit
    private final static int maxContainer = 4;

    private NfcObjectContainer() {

    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static NfcObjectContainer singleton;

    /**
     * Checks once without a lock for the common case, then again under the class lock, so two
     * racing first callers still create only one instance.
     */
    public static NfcObjectContainer getInstance() {
        if (singleton == null) {
            synchronized (NfcObjectContainer.class) {
                if (singleton == null) {
                    singleton = new NfcObjectContainer();
                }
            }
        }
        return singleton;
    }

    private List<NfcObject> container = new ArrayList<>();

    /**
     * Replaces the backing list outright; entries in the old list are neither closed nor carried
     * over.
     */
    public void setContainer(List<NfcObject> container) {
        this.container = container;
    }

    public boolean isFull() {
        boolean result = false;
        if (container.size() >= maxContainer) {
            result = true;
        }
        return result;
    }

    public boolean isEmpty() {
        boolean result = false;
        if (container.size() == 0) {
            result = true;
        }
        return result;
    }

    public int getContainerSize(){
        return container.size();
    }

    /**
     * True only when both ids are non-empty and equal, so an empty or null instance id never
     * matches; for example pull("", 0, 0) returns null even if an entry was stored with an empty
     * id.
     */
    private boolean isExist(String instance_id, String inner_id) {
        boolean result = false;
        if (!StringUtils2.isEmpty(instance_id) && !StringUtils2.isEmpty(inner_id)) {
            if (inner_id.equals(instance_id)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * When the list already holds four entries, the channel is not stored and only the start and
     * end are logged, so callers that need to know must check isFull first.
     */
    public void push(Channel2 nfcChannel, byte[] response, String instance_id, int channelType, int mediaType) {
        LogUtil2.infoTagged(TAG, " push  start," + "instance_id=" + instance_id + "channelType=" + channelType + ",mediaType=" + mediaType + ",container.size=" + container.size());
        if (container.size() < maxContainer) {
            NfcObject no = new NfcObject();
            no.setInstance_id(instance_id);
            no.setChannelType(channelType);
            no.setResponse(response);
            no.setMediaType(mediaType);
            no.setNfcChannel(nfcChannel);
            container.add(no);
            LogUtil2.infoTagged(TAG, " push  successfully current container size:" + container.size());
        }
        LogUtil2.infoTagged(TAG, " push " + "  end ");
    }

    /**
     * Returns the first entry whose instance id, channel type and media type all match, or null.
     * The entry stays in the list, so repeated pulls return the same channel object.
     */
    public NfcObject pull(String instance_id, int channelType, int mediaType) {
        LogUtil2.infoTagged(TAG, " pull " + instance_id + ",container.size()=" + container.size());
        NfcObject nfcObject = null;
        if (container != null && container.size() > 0) {
            for (NfcObject nfcObject1 : container) {
                if (isExist(instance_id, nfcObject1.getInstance_id()) && channelType == nfcObject1.getChannelType() && mediaType == nfcObject1.getMediaType()) {
                    nfcObject = nfcObject1;
                    LogUtil2.infoTagged(TAG, " pull  successfully,instance_id= " + instance_id);
                    break;
                }
            }
        }
        LogUtil2.infoTagged(TAG, " pull " + " end ");
        return nfcObject;
    }


    /**
     * Finds the first matching entry, closes its channel, then drops it; a close failure is
     * printed and the entry is still removed. With no match the list is unchanged.
     */
    public void remove(String instance_id, int channelType, int mediaType) {
        LogUtil2.infoTagged(TAG, " remove " + instance_id);
        NfcObject nfc_ocjct_want_to_remove = null;
        if (container != null && container.size() > 0) {
            for (NfcObject nfcObject : container) {
                if (isExist(instance_id, nfcObject.getInstance_id()) && channelType == nfcObject.getChannelType() && mediaType == nfcObject.getMediaType()) {
                    LogUtil2.infoTagged(TAG, " find  remove " + instance_id);
                    nfc_ocjct_want_to_remove = nfcObject;
                    break;
                }
            }

            if (nfc_ocjct_want_to_remove != null) {
                try {
                    nfc_ocjct_want_to_remove.getNfcChannel().closeChannel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                container.remove(nfc_ocjct_want_to_remove);
            } else {
                LogUtil2.infoTagged(TAG, " don't find  remove " + instance_id);
            }
        }
        LogUtil2.infoTagged(TAG, " remove " + " end ");
    }

    /**
     * Closes every stored channel, printing any failure and carrying on with the rest, then
     * empties the list.
     */
    public void removeAll() {
        if (container != null && container.size() > 0) {
            for (NfcObject nfcObject : container) {
                try {
                    nfcObject.getNfcChannel().closeChannel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        container.clear();
        LogUtil2.infoTagged(TAG, " removeAll ");
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it alter the container.
     */
    public List<NfcObject> list() {
        return container;
    }

}
