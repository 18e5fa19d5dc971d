/*
 * A subclass extends writeToParcel after calling super, and reads its own fields after calling
 * super(in), so both sides keep the same order.
 */
package com.selvobex.liteblelibrary.requests;

import android.os.Parcel;
import android.os.Parcelable;

// what every request has: a delay before it starts and how long one try may take
public abstract class Request implements Parcelable {

    protected long initDelay;
    protected long workDuration;

    protected Request(long initDelay, long workDuration) {
        this.initDelay = initDelay;
        this.workDuration = workDuration;
    }

    /**
     * Reads initDelay and then workDuration, the order in which writeToParcel writes them.
     */
    protected Request(Parcel in) {
        initDelay = in.readLong();
        workDuration = in.readLong();
    }

    public long getInitDelay() {
        return initDelay;
    }

    public long getWorkDuration() {
        return workDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(initDelay);
        dest.writeLong(workDuration);
    }
}
