/*
 * Search request whose delay (default 0) and duration (default 10000) come from the builder, plus
 * a times counter that starts at 1 and can be changed only through setTimes. Parcelling writes
 * times after the base fields, and the Parcel constructor reads it in the same place.
 */
package com.selvobex.liteblelibrary.requests;

import android.os.Parcel;

public class SearchRequest extends Request {

    // how many scans are left to run
    private int times;

    private SearchRequest(Builder builder) {
        super(builder.delay, builder.duration);
        // The builder offers no way to set times, so every built request starts with 1.
        times = 1;
    }

    protected SearchRequest(Parcel in) {
        super(in);
        times = in.readInt();
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after the base fields to match the constructor, which calls super(in) before
        // reading times.
        super.writeToParcel(dest, flags);
        dest.writeInt(times);
    }

    public static final Creator<SearchRequest> CREATOR = new Creator<SearchRequest>() {
        @Override
        public SearchRequest createFromParcel(Parcel in) {
            return new SearchRequest(in);
        }

        @Override
        public SearchRequest[] newArray(int size) {
            return new SearchRequest[size];
        }
    };

    public static class Builder {

        /**
         * Left at 0 as an unset long unless searchBleDelay is called.
         */
        private long delay;
        private long duration = 10000;

        public Builder searchBleDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder searchBleDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(this);
        }
    }
}
