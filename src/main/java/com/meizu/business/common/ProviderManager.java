/*
 * Keeps one manager per process that builds a TsmProvider and an OrderCardProvider from the first
 * getInstance context and returns them by category key. destroy releases the config and settings
 * singletons and drops the instance, so the next getInstance builds new providers.
 */
package com.meizu.business.common;

import android.content.Context;

import com.meizu.business.config.ParseConfig;
import com.meizu.business.util.BusinessSettings;
import com.meizu.tsmcommon.logging.LogUtil2;

public class ProviderManager {

    private static volatile ProviderManager instance = null;
    private Context context;

    private TsmProvider tsmProvider;
    private OrderCardProvider orderCardProvider;

    public static ProviderManager getInstance(Context context){
        // The second null check inside the lock stops two threads that both saw null from building
        // two managers; a context passed once the instance exists is ignored.
        if(instance == null){
            synchronized (ProviderManager.class){
                if(instance == null){
                    instance = new ProviderManager(context);
                }
            }
        }
        return instance;
    }

    private ProviderManager(Context context){
        this.context = context;
        initProviders(context);
    }

    private void initProviders(Context context){
        tsmProvider = new TsmProvider(context);
        orderCardProvider = new OrderCardProvider(context);
    }

    // 1: TSM, 2: 订单/卡片，其他值默认 TSM
    public BaseProvider getProvider(int key){
        BaseProvider provider;
        switch (key){
            case 1:
                provider = tsmProvider;
                break;
            case 2:
                provider = orderCardProvider;
                break;
            default:
                provider = tsmProvider;
                break;
        }
        return  provider;
    }

    /**
     * 销毁所有资源
     */
    public void destroy(){
        // If any step throws, it is printed and the remaining steps, including clearing instance,
        // are skipped.
        try {
            LogUtil2.info("destroy all recource");
            ParseConfig.getInstance().release();
            BusinessSettings.getInstance().release();
            BusinessSettings.getInstance().clear();
            instance = null;
            context = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
