/*
 * Verification response that Jackson fills and that can also pass between Android components as a
 * Parcelable. createOk and createError build instances with only the status set, and isStatusOk
 * and isError test that status case-insensitively. writeToParcel and the Parcel constructor must
 * keep one field order: request id, lvns, expiry, wait, delivery, retry, status, provider, type.
 * Changing either side alone shifts every later field.
 */
package net.zalmevex.android.model.responses;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VerifyModel implements Parcelable {


    @JsonProperty("request_id")
    private String requestId;

    private String[] lvns;

    private long expiry;

    /**
     * Defaults to 60000 until Jackson or the Parcel constructor replaces it. Instances built by
     * createOk or createError keep this default.
     */
    private Double wait = 60000d;

    private String delivery;

    private boolean retry;

    private String status;

    private String provider;

    private String type;

    public static VerifyModel createOk() {
        final VerifyModel verifyModel = new VerifyModel();
        verifyModel.status = "ok";
        return verifyModel;
    }

    public static VerifyModel createError() {
        final VerifyModel verifyModel = new VerifyModel();
        verifyModel.status = "error";
        return verifyModel;
    }

    public VerifyModel() { }

    @SuppressLint("ParcelClassLoader")
    protected VerifyModel(Parcel in) {
        requestId = in.readString();
        lvns = in.createStringArray();
        expiry = in.readLong();
        // wait is written with writeValue, so it carries a type tag and must be read back with
        // readValue rather than readDouble.
        wait = (Double) in.readValue(Double.class.getClassLoader());
        delivery = in.readString();
        // retry is stored as one byte, 1 for true, and any nonzero byte reads back as true.
        retry = in.readByte() != 0;
        status = in.readString();
        // The provider string is read with a null loader because a String value is read from its
        // type tag and needs no class loading.
        provider = (String) in.readValue(null);
        type = in.readString();
    }

    public String getRequestId() {
        return requestId;
    }

    public long getExpiry() {
        return expiry;
    }

    /**
     * The Double is truncated toward zero, so 60000.0 gives 60000 and 1.9 gives 1.
     */
    public long getWait() {
        return wait.longValue();
    }

    public String getDelivery() {
        return delivery;
    }

    public boolean isRetry() {
        return retry;
    }

    public String getProvider() {
        return provider;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }


    public boolean isError() {
        // A null status makes both isError and isStatusOk return false, since equalsIgnoreCase
        // returns false for null.
        return "error".equalsIgnoreCase(status);
    }

    public boolean isStatusOk() {
        return "ok".equalsIgnoreCase(status);
    }

    public String[] getLvns() {
        return lvns;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeStringArray(lvns);
        dest.writeLong(expiry);
        dest.writeValue(wait);
        dest.writeString(delivery);
        dest.writeByte((byte) (retry ? 1 : 0));
        dest.writeString(status);
        dest.writeValue(provider);
        dest.writeString(type);
    }

    /**
     * Android uses this creator to rebuild instances through the Parcel constructor and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<VerifyModel> CREATOR = new Parcelable.Creator<VerifyModel>() {
        @Override
        public VerifyModel createFromParcel(Parcel in) {
            return new VerifyModel(in);
        }

        @Override
        public VerifyModel[] newArray(int size) {
            return new VerifyModel[size];
        }
    };
}
