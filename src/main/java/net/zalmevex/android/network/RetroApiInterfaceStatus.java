/*
 * Retrofit declarations for the status, consistency and tracking endpoints; each returns a Call,
 * which the caller runs synchronously or enqueues.
 */
package net.zalmevex.android.network;

import net.zalmevex.android.model.ConsistencyModel;
import net.zalmevex.android.model.TrackingModel;
import net.zalmevex.android.model.responses.BaseResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RetroApiInterfaceStatus {

    /**
     * ResponseBody leaves the reply unparsed; the caller reads the raw stream and must close it.
     */
    @GET("status/")
    Call<ResponseBody> queryStatus(@Query("circle") String circleId);

    @POST("consistency/")
    Call<BaseResponse> createConsistency(@Body ConsistencyModel consistencyModel);

    @POST("tracking/")
    Call<BaseResponse> uploadTracking(@Body TrackingModel trackingModel);

}
