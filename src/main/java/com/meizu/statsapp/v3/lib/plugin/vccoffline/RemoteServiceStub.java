/*
 * Receives binder calls from client processes through the generated IVccOfflineStatsInterface stub
 * and hands each one to the OfflineStatsService it was built with, most of them after logging the
 * call. Every method except netRequest forwards its arguments unchanged, keyed by the calling
 * package name, so all queueing, config and callback handling happens in the service. Both
 * emitterInit and emitterUpdateConfig reach the same updateConfig call.
 */
package com.meizu.statsapp.v3.lib.plugin.vccoffline;

import android.os.RemoteException;

import com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsCallback;
import com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsInterface;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterConfig;
import com.meizu.statsapp.v3.lib.plugin.net.NetResponse;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.utils.log.Logger;

import java.util.List;
import java.util.Map;

public class RemoteServiceStub
  extends IVccOfflineStatsInterface.Stub
{
  private static final String TAG = RemoteServiceStub.class.getSimpleName();
  /**
   * Set only by the constructor; each forwarding method dereferences it directly on the binder
   * thread that delivered the call.
   */
  private OfflineStatsService service;
  
  public RemoteServiceStub(OfflineStatsService service)
  {
    this.service = service;
  }
  
  @Override
  @Deprecated
  public void emitterInit(String packageName, EmitterConfig config)
    throws RemoteException
  {
    Logger.log(TAG, "actually call emitterUpdateConfig packageName:" + packageName + ", config:" + config);
    this.service.updateConfig(packageName, config);
  }
  
  @Override
  public void emitterAddEvent(String packageName, long timestamp, TrackerPayload trackerPayload)
    throws RemoteException
  {
    Logger.log(TAG, "emitterAddEvent packageName:" + packageName + ", id:" + timestamp);
    this.service.addEvent(packageName, timestamp, trackerPayload);
  }
  
  @Override
  public void emitterAddEventRealtime(String packageName, long timestamp, TrackerPayload trackerPayload)
    throws RemoteException
  {
    Logger.log(TAG, "emitterAddEventRealtime packageName:" + packageName + ", id:" + timestamp);
    this.service.addEventRealtime(packageName, timestamp, trackerPayload);
  }
  
  @Override
  public void emitterBulkAddEvents(String packageName, List ids, List events)
    throws RemoteException
  {
    Logger.log(TAG, "emitterBulkAddEvents packageName:" + packageName + "ids:" + ids);
    this.service.bulkAddEvents(packageName, ids, events);
  }
  
  @Override
  public void emitterFlush(String packageName)
    throws RemoteException
  {
    Logger.log(TAG, "emitterFlush packageName:" + packageName);
    this.service.flush(packageName);
  }
  
  @Override
  public void emitterUpdateConfig(String packageName, EmitterConfig config)
    throws RemoteException
  {
    Logger.log(TAG, "emitterUpdateConfig packageName:" + packageName + ", config:" + config);
    this.service.updateConfig(packageName, config);
  }
  
  @Override
  public String emitterGetUmid(String packageName)
    throws RemoteException
  {
    Logger.log(TAG, "emitterGetUmid packageName:" + packageName);
    return this.service.getUmid(packageName);
  }
  
  @Override
  public void emitterUpdateEventSource(String packageName, String eventFrom)
    throws RemoteException
  {
    Logger.log(TAG, "emitterUpdateEventSource sessionId:" + packageName + ", eventSource:" + eventFrom);
    this.service.updateEventSource(packageName, eventFrom);
  }
  
  // Only logs the call; no request is made.
  @Override
  @Deprecated
  public NetResponse netRequest(String url, Map headers, String content)
    throws RemoteException
  {
    Logger.log(TAG, "### deprecated netRequest url:" + url + ", headers:" + headers + ", content:" + content);
    return null;
  }
  
  @Override
  public void setCallback(String packageName, IVccOfflineStatsCallback callback)
  {
    this.service.setCallback(packageName, callback);
  }
}
