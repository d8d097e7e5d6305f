/*
 * Turns digital car key push events into local actions and then acknowledges each one to the
 * server. The background run asks the server for pending push messages and keeps only those of
 * type "digital_key_type"; their JSON value is parsed into a DkPushPayload and dispatched by
 * event. Depending on the event, a dispatch deletes a CCC or BYD NFC key, notifies share screens,
 * or forwards the payload to an external service. Most branches queue a DKPushConfirmJob with the
 * message id and a success flag, which reports the outcome.
 */
package com.meizu.mznfcpay.dk;

import android.content.Intent;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carkey.VehicleBrand;
import com.meizu.mznfcpay.carkey.eventbus.DkShareFlashEvent;
import com.meizu.mznfcpay.carkey.job.BydNfcCarKeyDeleteJob;
import com.meizu.mznfcpay.carkey.job.DKPushConfirmJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.DkPushPayload;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyServiceProxy;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.network.MzCarKeyServerAccess;
import com.meizu.mznfcpay.push.PushMsg;
import com.meizu.mznfcpay.util.ActionDispatcher;

import java.util.List;
import java.util.Objects;

import applog.AppLogger;
import com.meizu.mznfcpay.db.BaseCardItemStore;

import log.Logger2;

public class DKPushHandleJob extends AbsMeizuPayJob<Boolean> {

  private static final String TAG = "DKPushHandleJob";

  public DKPushHandleJob() {
    // singleInstanceBy(TAG) lets the job queue hold only one pending instance of this job, so
    // repeated triggers collapse into one run; the run also waits until a network is available.
    super(new Params(JobConfig.DEFAULT_PRIORITY).singleInstanceBy(TAG).setRequiresNetwork(true));
  }

  @Override
  public void doInBackground() throws Throwable {
    // On devices without car key support the job completes at once without contacting the server.
    if (!CarKeyUtils.isCarKeySupported()) {
      deliverResponse();
      return;
    }
    // Each message is handled in turn on this background thread, and messages of any other type
    // are skipped.
    List<PushMsg> pushMsgs = MzCarKeyServerAccess.queryPushMsgs();
    Logger2.info(getTag(), "PushMsg: " + pushMsgs.size());
    for (PushMsg pushMsg : pushMsgs) {
      if (Objects.equals(pushMsg.type, "digital_key_type")) {
        handlePushMsg(pushMsg);
      }
    }
  }

  @Override
  public String getTag() {
    return TAG;
  }

  /**
   * Maps a BYD delete event to the delete type passed to BydNfcCarKeyDeleteJob, for example
   * EVENT_BYD_ADMIN_DELETE gives "ADMIN"; any other event falls back to "REMOTE".
   */
  private static String convertDeleteType(String event) {
    String deleteType = "REMOTE";

    if (DkPushPayload.EVENT_BYD_REMOTE_DELETE.equals(event)) {
      deleteType = "REMOTE";
    } else if (DkPushPayload.EVENT_BYD_ADMIN_DELETE.equals(event)) {
      deleteType = "ADMIN";
    } else if (DkPushPayload.EVENT_BYD_DEVICE_CLEAN.equals(event)) {
      deleteType = "DEVICE_CLEAN";
    }

    return deleteType;
  }

  /**
   * Public and static so a push can also be handled outside the job. A message with an empty value
   * is dropped silently and gets no confirmation.
   */
  public static void handlePushMsg(PushMsg pushMsg) {
    AppLogger.tag(TAG).log("handleDKPushMsg..." + pushMsg);
    String value = pushMsg.value;
    if (!TextUtils.isEmpty(value)) {
      Logger2.info(TAG, "handleDKPushMsg = " + value);
      DkPushPayload dkPushPayload = new Gson().fromJson(value, DkPushPayload.class);
      handlePushMsg(dkPushPayload);
    }
  }

  /**
   * Only the events tested below are acted on, and unknown events are ignored without a
   * confirmation.
   */
  public static void handlePushMsg(DkPushPayload payload) {
    AppLogger.tag(TAG).log("handleDKPushMsg..." + payload);
    String event = payload.getEvent();
    Logger2.debug(TAG, "event = " + event);
    if (DkPushPayload.EVENT_REMOTE_DELETE.equals(event)) {
      // Without a business id there is no key to delete, so the push is left unconfirmed.
      if (payload.getBzId() == null) {
        Logger2.info(TAG, "handle remote delete BzId is null");
        return;
      }
      // The flag is a one-element array because it is assigned after declaration and must still be
      // readable from the anonymous callback below.
      boolean[] overdue = {false};
      CarKeyItem cardItem = null;
      Logger2.info(TAG, "handle remote delete: " + payload.getBzId());
      String bzId = payload.getBzId();
      // The local card is looked up before deletion so its overdue state and name are still
      // available once the key is gone.
      BaseCardItem localCard = new BaseCardItemStore(MeizuPayApp.getInstance()).findCard(bzId);
      if (localCard instanceof CarKeyItem) {
        cardItem = (CarKeyItem) localCard;
        overdue[0] = cardItem.is3cCardOverdue();
      }
      // Keys of service-proxy brands that were authorized are unbound through that brand's proxy
      // before the CCC key itself is deleted.
      if (cardItem != null
          && CarKeyUtils.isServiceProxyBrand(cardItem.getBrandId())
          && cardItem.hasBeenAuthorized()) {
        CarKeyServiceProxy.getInstance(cardItem.getBrandId()).unbindCarKey(cardItem);
      }
      CCCCarKeyHelper.deleteCarKey(
          payload.getBzId(),
          new ResultCallback() {

            @Override
            public void onSuccess() {
              // overdue[0] is only true when localCard was a CarKeyItem, so localCard is non-null
              // inside this block.
              if (overdue[0]) {
                String cardName =
                    (localCard.getCardName() == null ? "" : localCard.getCardName());
                ActionDispatcher.builder()
                    .title(MeizuPayApp.formatString(R.string.ccc_warn_payment_deleted_title, cardName))
                    .content(MeizuPayApp.formatString(R.string.ccc_warn_payment_deleted_summary, cardName))
                    .notifyId(302)
                    .show();
              }
              Logger2.info(TAG, "EVENT_REMOTE_DELETE = Success");
              // Success is confirmed to the server only after the delete callback fires.
              JobManager.getInstance().addJob(new DKPushConfirmJob(payload.getMsgId(), true, null));
            }

            @Override
            public void onFailure(String msg) {
              Logger2.info(TAG, "EVENT_REMOTE_DELETE = Failure!! " + msg);
              // Example: if the list is ["k1"] and the bzId is "k2", the key is already gone and
              // the push is confirmed as successful despite the failure callback.
              List<String> carKeyList = CCCCarKeyHelper.getCarKeyList();

              // confirmed only if the key is no longer in the list
              boolean isRecover =
                  null != carKeyList
                      && !TextUtils.isEmpty(payload.getBzId())
                      && !carKeyList.contains(payload.getBzId());

              JobManager.getInstance().addJob(new DKPushConfirmJob(payload.getMsgId(), isRecover, null));
            }
          });
    } else if (DkPushPayload.EVENT_FRIEND_DELETE_SELF.equals(event)) {
      Logger2.info(TAG, "EVENT_FRIEND_DELETE_SELF - ccc_share_key_termination");
      // Posts the event so open share screens can refresh, then confirms right away because no
      // local deletion is needed.
      DkShareFlashEvent.postResult(event);
      JobManager.getInstance().addJob(new DKPushConfirmJob(payload.getMsgId(), true, null));
    } else if (DkPushPayload.EVENT_FRIEND_KTS_SUCCESS.equals(event)) {
      Logger2.info(TAG, "EVENT_FRIEND_KTS_SUCCESS - ccc_share_key_add");
      DkShareFlashEvent.postResult(event);
      JobManager.getInstance().addJob(new DKPushConfirmJob(payload.getMsgId(), true, null));
    } else if (DkPushPayload.EVENT_REMOTE_DELETE_SHARE_FRIEND.equals(event)) {
      // This event is only logged, and no confirmation job is queued.
      Logger2.info(TAG, "handle remote delete share friend: " + payload.getBzId());
    } else if (DkPushPayload.EVENT_READ_RELAY_SERVER.equals(event)) {
      Logger2.info(TAG, "handle read relay server");
      // The whole payload is re-serialized into a PushMsg of type "DKF", whose JSON is sent as the
      // "pushMsg" extra of an explicit intent to a fixed external package.
      PushMsg<String> pushMsg = new PushMsg();
      pushMsg.value = new Gson().toJson(payload);
      pushMsg.message = event;
      pushMsg.type = "DKF";
      String out = new Gson().toJson(pushMsg);
      Logger2.debug(TAG, "pushMsg to dkf: " + out);
      Intent intent = new Intent();
      intent.setPackage("com.alnovia.dck.service");
      intent.setAction("com.meizu.mznfcpay.action.GENERAL_SDK_LAUNCH");
      intent.putExtra("pushMsg", out);
      ActivityUtil.sendIntent(MeizuPayApp.getInstance(), intent);
      JobManager.getInstance().addJob(new DKPushConfirmJob(payload.getMsgId(), true, null));
    } else if (!DkPushPayload.EVENT_IGNORED_FIRST.equals(event)
        && !DkPushPayload.EVENT_IGNORED_SECOND.equals(event)
        && !DkPushPayload.EVENT_IGNORED_THIRD.equals(event)
        && (DkPushPayload.EVENT_BYD_REMOTE_DELETE.equals(event)
            || DkPushPayload.EVENT_BYD_ADMIN_DELETE.equals(event)
            || DkPushPayload.EVENT_BYD_DEVICE_CLEAN.equals(event))) {
      // BYD deletes need both the key id and the OEM id, because a key is matched on both values.
      // If either is missing, the push is dropped.
      String targetKeyId = payload.getBzId();
      String oemId = payload.getOemId();
      Logger2.debug(
          TAG,
          "handlePushMsg: delete byd nfc: targetKeyId = " + targetKeyId + ", oemId = " + oemId);
      if (targetKeyId == null || oemId == null) {
        return;
      }

      // 从本地找到对应的数据
      CarKeyItem carkey = null;
      // Only cards of type 53 are scanned. The first CarKeyItem whose carKeyId equals the target
      // and whose brand resolves to the same OEM id is used.
      List<BaseCardItem> cardItems = CardStore.getCardsByTypes(53);
      for (BaseCardItem cardItem : cardItems) {
        if (cardItem instanceof CarKeyItem) {
          CarKeyItem carKeyItem = (CarKeyItem) cardItem;
          VehicleBrand brand = CarKeyUtils.getVehicleBrand(carKeyItem.getBrandId());
          if (targetKeyId.equals(carKeyItem.getCarKeyId()) && oemId.equals(brand.getOemId())) {
            carkey = carKeyItem;
            break;
          }
        }
      }
      Logger2.debug(TAG, "handlePushMsg: carkey = " + carkey);
      if (carkey != null) {
        // The delete runs on the SE job queue, and its result is only logged. This branch queues
        // no DKPushConfirmJob, and nothing happens when no local key matches.
        BydNfcCarKeyDeleteJob job =
            new BydNfcCarKeyDeleteJob(
                carkey.getBrandId(),
                carkey.getCardAid(),
                carkey.getCarKeyId(),
                convertDeleteType(event),
                null,
                model -> {
                  if (model != null && model.isSuccess()) {
                    Logger2.debug(TAG, "deleteCarkey success");
                  } else {
                    Logger2.debug(TAG, "deleteCarkey failure");
                  }
                });
        SeJobManager.getInstance().addJob(job);
      }
    }
  }
}
