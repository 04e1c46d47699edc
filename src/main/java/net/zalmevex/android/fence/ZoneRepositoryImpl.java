/*
 * Creates, updates and deletes zones through the REST api with one pipeline: the call runs on an
 * io thread, the caller's onSuccess hook runs there via doOnSuccess, then the reply moves to the
 * Android main thread and goes to a SingleSubscriber from newResultObserver. That subscriber maps
 * the reply to successCallback, or to errorCallback with a FamilonetException. The onSuccess hook
 * therefore runs for every reply, including ones later judged failures.
 */
package net.zalmevex.android.fence;

import javax.inject.Inject;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.network.RetroApiInterface;
import net.zalmevex.android.util.CallbackUtils;

import retrofit2.Response;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public final class ZoneRepositoryImpl implements ZoneRepository {

  private final RetroApiInterface api;

  @Inject
  public ZoneRepositoryImpl(RetroApiInterface api) {
    this.api = api;
  }

  @Override public void createZone(final ZoneModel zone,
      Action1<? super Response<AbstractResponseObject<ZoneModel>>> onSuccess,
      final VoidCallback successCallback, final ValueCallback<FamilonetException> errorCallback) {
    Single<Response<AbstractResponseObject<ZoneModel>>> single = api.createZone(zone);
    single.subscribeOn(Schedulers.io())
        .doOnSuccess(onSuccess)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(newResultObserver(successCallback, errorCallback));
  }

  @Override public void updateZone(final ZoneModel zone,
      Action1<? super Response<AbstractResponseObject<ZoneModel>>> onSuccess,
      final VoidCallback successCallback, final ValueCallback<FamilonetException> errorCallback) {
    Single<Response<AbstractResponseObject<ZoneModel>>> single =
        api.updateZone(zone, zone.getId());
    single.subscribeOn(Schedulers.io()).doOnSuccess(onSuccess)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(newResultObserver(successCallback, errorCallback));
  }

  @Override public void deleteZone(String zoneId,
      final VoidCallback onSuccess,
      final VoidCallback successCallback, final ValueCallback<FamilonetException> errorCallback) {
    Single<Response<AbstractResponseObject<ZoneModel>>> single = api.deleteZone(zoneId);
    // deleteZone takes a VoidCallback hook instead of an Action1, so it is wrapped in a lambda
    // that ignores the response.
    single.subscribeOn(Schedulers.io()).doOnSuccess(response -> CallbackUtils.invokeCallback(onSuccess))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(newResultObserver(successCallback, errorCallback));
  }

  private SingleSubscriber<Response<AbstractResponseObject<ZoneModel>>> newResultObserver(
      final VoidCallback successCallback,
      final ValueCallback<FamilonetException> errorCallback) {
    return new SingleSubscriber<Response<AbstractResponseObject<ZoneModel>>>() {
      @Override public void onSuccess(
          Response<AbstractResponseObject<ZoneModel>> response) {
        // A 2xx reply with no body counts as success, e.g. a 204; only a non-2xx status, or a
        // present body that reports failure, reaches errorCallback.
        if (response.isSuccessful()
            && (response.body() == null || response.body().isResponseSuccess())) {
          CallbackUtils.invokeCallback(successCallback);
        } else {
          // The same fixed message is used for create, update and delete.
          CallbackUtils.invokeValueCallback(errorCallback,
              new FamilonetException("zone creation couldn't be proceed"));
        }
      }

      @Override public void onError(Throwable e) {
        // Transport errors, and exceptions thrown by the onSuccess hook, arrive here and are
        // wrapped in a FamilonetException.
        CallbackUtils.invokeValueCallback(errorCallback, new FamilonetException(e));
      }
    };
  }
}
