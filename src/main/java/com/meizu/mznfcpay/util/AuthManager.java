/*
 * Answers whether the SE can take more. Most checks read the live free memory from SEManager on
 * each call and compare it with a fixed byte budget per kind of install. hasMemory instead relies
 * on SeMemoryManager's cached value, which syncSeMemory refreshes, and queryMemory queues a
 * MemoryQueryJob on the SE job queue. Only one shared instance exists.
 */
package com.meizu.mznfcpay.util;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.MemoryQueryJob;
import com.meizu.tsmagent.se.SEManager;

/**
 * Whether the SE can take what a job is about to put on it: its free memory (the SE's answer,
 * kept by SeMemoryManager) against what the digital key applet and its parts need.
 */
public class AuthManager {
    /** Bytes the SUS wrapper applet needs. */
    private static final int ROOM_SUS = 20_000;
    /** Bytes the digital key applet's load file needs. */
    private static final int ROOM_ELF = 60_000;
    /** Bytes an instance of the digital key applet needs. */
    private static final int ROOM_DKA_INSTALL = 40_000;
    /** Bytes one car maker's CA on the digital key applet needs. */
    private static final int ROOM_CA = 4_000;
    /** Bytes a car key of a maker's own NFC applet needs. */
    private static final int ROOM_CAR_KEY = 10_000;

    private static final AuthManager INSTANCE = new AuthManager();

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    /** Asks the SE its free memory again (after something was installed or deleted). */
    public static void syncSeMemory() {
        // Refreshes the cached value that hasMemory reads; the live freeMemory checks below do not
        // depend on it.
        SeMemoryManager.getInstance().updateFreeMemory(-1, null);
    }

    /** The SE's free memory in bytes; -1 when the SE does not answer. */
    private int freeMemory() {
        SEManager manager = SEManager.getInstance(MeizuPayApp.getAppContext(), null);
        // A missing SEManager is reported as -1, which every room check below treats as too
        // little.
        return manager == null ? -1 : manager.getAvailableMemory();
    }

    /** The SE answers (so jobs on it can run). */
    public boolean isReady() {
        return freeMemory() >= 0;
    }

    public boolean isCaReady() {
        // Example: 15000 free bytes passes isCaReady (4000) but fails hasRoom (20000) and the
        // larger applet checks.
        return freeMemory() >= ROOM_CA;
    }

    public boolean hasRoom() {
        return freeMemory() >= ROOM_SUS;
    }

    public boolean hasRoomForElf() {
        return freeMemory() >= ROOM_ELF;
    }

    public boolean hasRoomForDkaInstall() {
        return freeMemory() >= ROOM_DKA_INSTALL;
    }

    /** Room for a card of this type (53: a car key) and brand. */
    public boolean hasMemoryFor(int cardType, int subType) {
        // Type 53 needs 10000 bytes and every other type needs the 40000 of a key applet instance.
        // For example, 30000 free bytes allows a car key but not another type.
        return freeMemory() >= (cardType == 53 ? ROOM_CAR_KEY : ROOM_DKA_INSTALL);
    }

    /** What the user is told when the SE may lack room for the card about to be added. */
    public static String getAuthTip() {
        return MeizuPayApp.getAppContext().getString(com.meizu.mznfcpay.R.string.se_memory_low_tip);
    }

    /** Room for a card of this type, by the free memory last read from the SE. */
    public boolean hasMemory(int cardType) {
        return SeMemoryManager.getInstance().hasSpaceForType(cardType);
    }

    /** Reads the SE's free memory again and answers it (bytes). */
    public void queryMemory(int cardType, JobCallback<Integer> callback) {
        // The job goes on SeJobManager's queue, so the callback hears later, from that job.
        SeJobManager.getInstance().addJob(new MemoryQueryJob(callback));
    }
}
