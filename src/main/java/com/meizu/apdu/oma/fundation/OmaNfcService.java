/*
 * Opens and caches logical channels to secure elements through the Open Mobile API. pullNfcChannel
 * first asks the shared NfcObjectContainer for an existing channel. On a miss it connects an
 * SEService through getSeService, opens or reuses one Session per media type from a reader picked
 * by name, then opens an OmaNfcChannel on that session and stores it in the container.
 * closeChannelAll and closeChannel remove channel entries but keep the service and sessions, while
 * releaseNfc closes every session, shuts the service down and empties the container, so the next
 * pull starts over. setContext must come before the first connection, because the service is built
 * with that context.
 */
package com.meizu.apdu.oma.fundation;

import android.content.Context;
import androidx.annotation.Keep;

import com.meizu.apdu.channel.Channel2;
import com.meizu.apdu.bean.Content;
import com.meizu.apdu.service.SnowballNfcException;
import com.meizu.tsmcommon.util.StringUtils2;
import com.meizu.tsmcommon.logging.LogUtil2;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class OmaNfcService {

    private final String TAG = "OmaNfcService";

    /**
     * Passed to the SEService constructor; it stays null until setContext is called.
     */
    private Context context;
    /**
     * Reader picked the last time a session was opened; it is kept across calls and checked again
     * when a cached session is reused.
     */
    private Reader currentReader;
    /**
     * Object returned by the latest pullNfcChannel call, always read back from the container.
     */
    private NfcObject nfcObject;
    /**
     * Connection to the secure element service; getSeService sets it and releaseNfc clears it,
     * which makes the next pull reconnect.
     */
    private SEService seService;
    /**
     * Open sessions keyed by media type, created lazily in pullNfcChannel and set to null by
     * releaseNfc.
     */
    private Map<Integer, Session> sessions;

    public OmaNfcService(){

    }

    /**
     * Builds the SEService on a worker thread and waits for its connection callback. The field is
     * written both when the constructor returns and when the callback fires, so it can be non-null
     * before the connection completes. The method returns normally on timeout or failure, leaving
     * callers to check seService.
     */
    public void getSeService() {

        LogUtil2.infoTagged(TAG, " getSeService start.");
        long t= System.currentTimeMillis();
        // this call's own signal, so a connection that comes after the wait gave up wakes no later call
        final CountDownLatch connected = new CountDownLatch(1);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    OmaNfcService.this.seService = new SEService(context, new org.simalliance.openmobileapi.SEService.CallBack() {

                        @Keep
                        public void serviceConnected(SEService service) {

                            LogUtil2.infoTagged(TAG, " getSeService success.");
                            OmaNfcService.this.seService = service;
                            connected.countDown();
                        }
                    });
                } catch (Exception e) {
                    // no connection follows a service that could not be made
                    e.printStackTrace();
                    connected.countDown();
                }
            }
        }).start();
        // blocks until serviceConnected is called, for at most 10 s as SEManager waits for its bind;
        // a service not connected by then fails at getReaders
        try {
            // The boolean from await is not checked, so a timeout and a connection take the same
            // path from here.
            connected.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread can still see the interruption.
            Thread.currentThread().interrupt();
        }
        LogUtil2.infoTagged(TAG, " getSeService end. seService=" + seService+"costtime="+(System.currentTimeMillis()-t));
    }

    /**
     * Returns the container's channel for this instance id, channel type and media type when one
     * exists, otherwise opens a new one. A failure while finding readers or opening the session
     * releases all NFC state and surfaces as SnowballNfcException carrying the original message.
     */
    public NfcObject pullNfcChannel(String instanceId, int channelType, int mediaType) throws SnowballNfcException {

        LogUtil2.infoTagged(TAG, " pullNFCChannel start ");
        nfcObject = NfcObjectContainer.getInstance().pull(instanceId, channelType, mediaType);
        // The timer starts after the container lookup, so the logged cost covers only the opening
        // path.
        long t= System.currentTimeMillis();
        // A miss while the container is full is refused before any service or session work.
        if (nfcObject == null && NfcObjectContainer.getInstance().isFull()) {
            throw new SnowballNfcException(" channel limit ");
        }else if(nfcObject == null){
            if (seService == null) {
                getSeService();
            } else {
                LogUtil2.infoTagged(TAG, " pullNFCChannel seService is last time object ");
            }
            LogUtil2.infoTagged(TAG, " pullNFCChannel seService= " + seService);
            if (seService == null) {
                throw new SnowballNfcException("seService is null");
            }

            Session session;
            if (sessions == null) {
                sessions = new HashMap<Integer, Session>();
            }
            // One session is kept per media type, so another instance on the same media reuses it
            // and only opens a new channel.
            session = sessions.get(mediaType);
            if (session == null) {

                try {
                    Reader[] readers = seService.getReaders();
                    // With no readers everything is torn down and reconnected once; a second empty
                    // result ends in the readers exception below.
                    if ((readers == null) || (readers.length == 0)) {

                        LogUtil2.infoTagged(TAG, " pullNFCChannel readers is null,need shutdown and getService ");

                        releaseNfc();
                        getSeService();
                        // releaseNfc() dropped the session map
                        sessions = new HashMap<Integer, Session>();
                        readers = seService.getReaders();
                    }
                    if (readers != null && readers.length > 0) {
                        // a reader chosen for another media type is not reused
                        currentReader = null;
                        // The loop does not stop at a match, so the last fitting reader is kept.
                        // Media types other than 0, 1 and 2 match nothing and end in the
                        // reader-null exception.
                        for (Reader reader : readers) {
                            if (!StringUtils2.isEmpty(reader.getName())) {
                                LogUtil2.infoTagged(TAG, "pullNFCChannel readerName= " + reader.getName());
                                switch (mediaType) {
                                    case 0:
                                        if (reader.getName().contains("")) {
                                            currentReader = reader;
                                        }
                                        break;
                                    case 1:
                                        if (reader.getName().contains("")) {
                                            currentReader = reader;
                                        }
                                        break;
                                    case 2:// SIM
                                        if (reader.getName().contains("SIM")) {
                                            currentReader = reader;
                                        }
                                        break;
                                }
                            }
                        }
                    } else {
                        throw new SnowballNfcException(" readers is null");
                    }

                    try {
                        if (currentReader == null) {
                            throw new SnowballNfcException(" reader is null ");
                        }
                        // The session is cached only after openSession succeeds, so a failed
                        // attempt leaves no entry for that media type.
                        session = currentReader.openSession();
                        sessions.put(mediaType, session);
                        LogUtil2.infoTagged(TAG, "pullNFCChannel openSession successfully  ");

                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil2.infoTagged(TAG, "pullNFCChannel openSession failure : " + e.getMessage());

                        releaseNfc();
                        throw new SnowballNfcException(e.getMessage());
                    }

                } catch (Exception e) {

                    releaseNfc();
                    throw new SnowballNfcException(e.getMessage());
                }

            } else {
                LogUtil2.infoTagged(TAG, " pullNFCChannel session is last time object ");
            }
            // On the cached-session path this is whatever reader was chosen last, possibly for
            // another media type, since releaseNfc does not reset it.
            if (currentReader == null) {
                throw new SnowballNfcException(" reader is null ");
            } else {
                LogUtil2.infoTagged(TAG, "pullNFCChannel currentReader = " + currentReader.getName());
            }

            // For example, a first pull for media type 2 opens a SIM session and a channel; a
            // second pull with another instance id on media type 2 skips straight here. The select
            // response is stored with the channel, and pulling again returns the container's own
            // entry.
            Channel2 nfcChannel = new OmaNfcChannel(instanceId, channelType, mediaType, session);
            byte[] selectableResponse = nfcChannel.openChannel();
            NfcObjectContainer.getInstance().push(nfcChannel, selectableResponse, instanceId, channelType, mediaType);
            nfcObject = NfcObjectContainer.getInstance().pull(instanceId, channelType, mediaType);
        }

        LogUtil2.infoTagged(TAG, " pullNFCChannel end,costtime="+(System.currentTimeMillis()-t));
        return nfcObject;
    }

    /**
     * Closes the channels of every cached session but leaves sessions and service open, then
     * empties the container list. With no sessions the container is left untouched.
     */
    public void closeChannelAll() {
        if (sessions != null && sessions.size() > 0) {
            Collection<Session> se = sessions.values();
            for (Session s : se) {
                try {
                    // A failure on one session is printed and does not stop the loop over the
                    // rest.
                    s.closeChannels();
                }catch (Exception e){
                    e.printStackTrace();
                }
                LogUtil2.infoTagged(TAG, " closeChannelAll " + "  execute successfully ");
            }
            NfcObjectContainer.getInstance().list().clear();
        }else {
            LogUtil2.infoTagged(TAG, " closeChannelAll " + "  session is null ");
        }
    }

    /**
     * Removes only the container entry matching the content's instance id, channel type and media
     * type; sessions and service stay open.
     */
    public void closeChannel(Content content) {
        NfcObjectContainer.getInstance().remove(content.getInstance_id(),content.getChannelType(),content.getMediaType());
    }

    /**
     * Tears down in order: channels, then sessions, then the service, then every container entry.
     * Called again with nothing open, it only clears the container.
     */
    public void releaseNfc() {

        if (sessions != null && sessions.size() > 0) {
            Collection<Session> se = sessions.values();
            for (Session s : se) {
                try {
                    s.closeChannels();
                    LogUtil2.infoTagged(TAG, " releaseNfc " + " session closeChannels execute successfully");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                s.close();
                LogUtil2.infoTagged(TAG, " releaseNfc " + " session self close execute successfully");
            }
            sessions.clear();
        }
        // A null map makes pullNfcChannel build a fresh one on the next pull.
        sessions=null;

        if (seService != null) {
            try {
                seService.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil2.infoTagged(TAG, " releaseNfc success.");
            // Cleared so the next pull goes through getSeService again.
            seService = null;
        }
        NfcObjectContainer.getInstance().removeAll();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


}
