// Stand-in for the device-data collector SDK's core interface (cn.zenbedex.android.shell.fql.inter.FMInter),
// which is not in the tree: the two calls the shell makes on its core.
package cn.zenbedex.android.shell.fql.inter;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

public interface FMInter {

    void init(Context context, String appKey, String channel, boolean sandbox, String appId, String appSecret,
              boolean debug, boolean enableNetwork, CountDownLatch countDownLatch, int collectType);

    String onEvent(Context context);
}
