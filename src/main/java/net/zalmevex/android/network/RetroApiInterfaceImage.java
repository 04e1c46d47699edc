/*
 * Retrofit declaration for image upload: createImage posts an ImageModel to image/ and emits the
 * parsed response object once subscribed.
 */
package net.zalmevex.android.network;

import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.responses.AbstractResponseObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Single;

public interface RetroApiInterfaceImage {

    @POST("image/")
    Single<AbstractResponseObject<ImageModel>> createImage(@Body ImageModel imageModel);

}
