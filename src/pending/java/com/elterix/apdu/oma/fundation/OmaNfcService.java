/*
 * Manages the connection to the platform SE service, one session per media type, and the channels
 * opened on those sessions, backed by the shared NfcObjectContainer. pullNfcChannel is the entry
 * point: it reuses a cached channel for the given instance id, channel type and media type, or
 * else connects the service if needed and reuses or opens a session on the reader whose name fits
 * the media type. It then opens the channel and stores it in the container. closeChannel and
 * closeChannelAll close channels but keep sessions, while releaseNfc closes everything, shuts the
 * service down and empties the container.
 */
package com.elterix.apdu.oma.fundation;

import android.content.Context;

import com.elterix.apdu.bean.Content;
import com.elterix.apdu.internal.INfcChannel;
import com.elterix.apdu.service.SnowballNfcException;
import com.elterix.common.log.LogUtil;
import com.elterix.common.synctask.SynchronizedManager;
import com.elterix.common.util.ValueUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class OmaNfcService {

    private final String TAG = "OmaNfcService";

    private SEService seService;

    private Context context;

    /**
     * Holds the result of the most recent pullNfcChannel call.
     */
    private NfcObject nfcObject;

    /**
     * Sessions keyed by media type (0, 1 or 2), so channels on the same media type share one
     * session; null until first needed and again after releaseNfc.
     */
    private Map<Integer, Session> sessions;

    /**
     * Stays set after the call that opened a session, so later calls that reuse a cached session
     * still see the reader chosen then.
     */
    private Reader currentReader;

    /**
     * Builds the SEService on a new thread. The caller waits on the shared lock from
     * SynchronizedManager, which the connection callback releases after storing the connected
     * service.
     */
    public void getSeService() {
        LogUtil.log(TAG, " getSeService start.");
        final long time1 = System.currentTimeMillis();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                seService = new SEService(context, new SEService.CallBack() {
                    @Override
                    public void serviceConnected(SEService seService) {
                        LogUtil.log(TAG, " getSeService success.");
                        OmaNfcService.this.seService = seService;
                        SynchronizedManager.getInstance().getSm().unLock();
                    }
                });
            }
        });
        t.start();
        SynchronizedManager.getInstance().getSm().lock();
        LogUtil.log(TAG, " getSeService end. seService=" + seService + "costtime=" + (System.currentTimeMillis() - time1));
    }

    public NfcObject pullNfcChannel(String instance_id, int channelType, int mediaType) throws SnowballNfcException {
        LogUtil.log(TAG, " pullNFCChannel start ");
        nfcObject = NfcObjectContainer.getInstance().pull(instance_id, channelType, mediaType);
        long time = System.currentTimeMillis();
        // Only a cache miss counts against the limit: a full container still serves channels that
        // are already open, but refuses to open a fifth.
        if (nfcObject == null) {
            if (NfcObjectContainer.getInstance().isFull()) {
                throw new SnowballNfcException(" channel limit ");
            }
        }
        if (nfcObject == null) {
            if (seService == null) {
                getSeService();
            } else {
                LogUtil.log(TAG, " pullNFCChannel seService is last time object ");
            }
            LogUtil.log(TAG, " pullNFCChannel seService= " + seService);
            Session session = null;
            if (seService != null) {
                // The map is created lazily here and recreated after a reconnect below.
                if (sessions == null) {
                    sessions = new HashMap<>();
                }
                //judge
                session = sessions.get(mediaType);
                if (session == null) {
                    try {
                        Reader[] readers = seService.getReaders();
                        // An empty reader list is treated as a stale connection: the service is
                        // released, reconnected once and queried again, and if it is still empty
                        // the request fails with "readers is null".
                        if (readers == null || readers.length == 0) {
                            LogUtil.log(TAG, " pullNFCChannel readers is null,need shutdown and getService ");
                            releaseNfc();
                            getSeService();
                            sessions = new HashMap<>();
                            readers = seService.getReaders();
                        }
                        if (readers != null && readers.length > 0) {
                            // If several readers match the media type, the last one wins. With no
                            // match, no reader is chosen and the request fails.
                            this.currentReader = null;
                            for (Reader reader : readers) {
                                if (!ValueUtil.isEmpty(reader.getName())) {
                                    LogUtil.log(TAG, "pullNFCChannel readerName= " + reader.getName());
                                    // Reader names are matched by substring: media type 0 needs
                                    // eSE, 1 needs SD, 2 needs SIM, and any other value selects
                                    // none. For example, readers SIM1 and eSE1 with media type 2
                                    // pick SIM1.
                                    switch (mediaType) {
                                        case 0:
                                            if (reader.getName().contains("eSE")) {
                                                this.currentReader = reader;
                                            }
                                            break;
                                        case 1:
                                            if (reader.getName().contains("SD")) {
                                                this.currentReader = reader;
                                            }
                                            break;
                                        case 2:
                                            if (reader.getName().contains("SIM")) {
                                                this.currentReader = reader;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            try {
                                if (currentReader == null) {
                                    throw new SnowballNfcException(" reader is null ");
                                }
                                session = currentReader.openSession();
                                // Caching the session lets later requests on the same media type
                                // skip reader lookup.
                                sessions.put(mediaType, session);
                                LogUtil.log(TAG, "pullNFCChannel openSession successfully  ");
                            } catch (IOException e) {
                                e.printStackTrace();
                                LogUtil.log(TAG, "pullNFCChannel openSession failure : " + e.getMessage());
                                releaseNfc();
                            }
                        } else {
                            throw new SnowballNfcException(" readers is null");
                        }
                    } catch (Exception e) {
                        // Any other failure while finding a reader or opening a session releases
                        // the whole service before being rethrown, so the next call reconnects.
                        releaseNfc();
                        throw new SnowballNfcException(e.getMessage());
                    }
                } else {
                    LogUtil.log(TAG, " pullNFCChannel session is last time object ");
                }
            } else {
                throw new SnowballNfcException("seService is null");
            }
            // After this check a new OmaNfcChannel is opened on the session, pushed into the
            // container and pulled back, so the caller gets the container's entry; the earlier
            // isFull check leaves room for it.
            if (currentReader != null) {
                LogUtil.log(TAG, "pullNFCChannel currentReader = " + currentReader.getName());
            } else {
                throw new SnowballNfcException(" reader is null ");
            }
            //创建channel
            INfcChannel nfcChannel = new OmaNfcChannel(instance_id, channelType, mediaType, session);
            //打开channel
            byte[] response = nfcChannel.openChannel();
            //放入队列
            NfcObjectContainer.getInstance().push(nfcChannel, response, instance_id, channelType, mediaType);
            //获取nfcOBject
            nfcObject = NfcObjectContainer.getInstance().pull(instance_id, channelType, mediaType);
        }
        LogUtil.log(TAG, " pullNFCChannel end," + "costtime=" + (System.currentTimeMillis() - time));
        return nfcObject;
    }

    public void closeChannelAll() {
        // Closes the channels of every session but leaves the sessions and the service open. The
        // container list is then cleared directly, without calling closeChannel on each entry.
        if (sessions != null && sessions.size() > 0) {
            Collection<Session> liv = sessions.values();
            for (Session se : liv) {
                try {
                    se.closeChannels();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.log(TAG, " closeChannelAll " + "  execute successfully ");
            }
            NfcObjectContainer.getInstance().list().clear();
        } else {
            LogUtil.log(TAG, " closeChannelAll " + "  session is null ");
        }
    }

    public void closeChannel(Content content) {
        // Closes only the matching channel through the container; the session stays cached for
        // reuse.
        NfcObjectContainer.getInstance().remove(content.getInstance_id(), content.getChannelType(), content.getMediaType());
    }

    public void releaseNfc() {
        // Each session's channels are closed first, then the session itself; a failing
        // closeChannels is printed and the session is still closed.
        if (sessions != null && sessions.size() > 0) {
            Collection<Session> liv = sessions.values();
            for (Session se : liv) {
                try {
                    se.closeChannels();
                    LogUtil.log(TAG, " releaseNfc " + " session closeChannels execute successfully");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                se.close();
                LogUtil.log(TAG, " releaseNfc " + " session self close execute successfully");
            }
            sessions.clear();
        }
        // Nulling sessions and seService makes the next pullNfcChannel reconnect and reopen
        // sessions from scratch. removeAll at the end then closes and drops every cached channel
        // entry, even those whose session was already closed above.
        this.sessions = null;
        if (seService != null) {
            try {
                seService.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.log(TAG, " releaseNfc success.");
            seService = null;
        }
        //清空所有
        NfcObjectContainer.getInstance().removeAll();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Used when constructing the SEService, so it must be set before the first pullNfcChannel.
     */
    public void setContext(Context context) {
        this.context = context;
    }

}
