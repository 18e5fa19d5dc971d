/*
 * Connection request whose work duration comes from the builder (default 10000), with an initial
 * delay of 0. The builder cannot change hsDuration (10000), disConnectedDuration (5000) or retry
 * (1), and only retry has a setter. Parcelling appends these three values after the base fields.
 */
package com.selvobex.liteblelibrary.requests;

import android.os.Parcel;

public class ConnectRequest extends Request {

    private long hsDuration;
    private long disConnectedDuration;
    private int retry;

    private ConnectRequest(Builder builder) {
        // An initial delay of 0 means the connection may start at once; only the duration of one
        // try is configurable.
        super(0, builder.connectDuration);
        hsDuration = 10000;
        disConnectedDuration = 5000;
        retry = 1;
    }

    protected ConnectRequest(Parcel in) {
        super(in);
        hsDuration = in.readLong();
        disConnectedDuration = in.readLong();
        // Read in the same order that writeToParcel writes: hsDuration, disConnectedDuration,
        // retry.
        retry = in.readInt();
    }

    public long getHsDuration() {
        return hsDuration;
    }

    public long getDisConnectedDuration() {
        return disConnectedDuration;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, because the Parcel constructor calls super(in) before reading
        // its own fields.
        super.writeToParcel(dest, flags);
        dest.writeLong(hsDuration);
        dest.writeLong(disConnectedDuration);
        dest.writeInt(retry);
    }

    public static final Creator<ConnectRequest> CREATOR = new Creator<ConnectRequest>() {
        @Override
        public ConnectRequest createFromParcel(Parcel in) {
            return new ConnectRequest(in);
        }

        @Override
        public ConnectRequest[] newArray(int size) {
            return new ConnectRequest[size];
        }
    };

    public static class Builder {

        /**
         * Used when connectBleDuration is never called.
         */
        private long connectDuration = 10000;

        public Builder connectBleDuration(long duration) {
            connectDuration = duration;
            return this;
        }

        public ConnectRequest build() {
            return new ConnectRequest(this);
        }
    }
}
