/*
 * Sends a ByteBuffer through ISubpackageHandle.subpackageSend in chunks of at most _LIMIT bytes
 * (20 by default), one at a time. After each send it waits up to 3 seconds on its own monitor. A
 * chunk counts as delivered only if error is 0 by then; otherwise the position is rewound and the
 * chunk resent, up to _MAX tries (2 by default). At the end, subpackageStatus reports whether the
 * whole buffer went out without a forced stop.
 */
package com.selvobex.loAndroid.bleMaster;

import java.nio.ByteBuffer;

public class SubpackageThread extends Thread {
    public static final String TAG="com.selvobex.loAndroid.bleMaster.SubpackageThread";
    private ISubpackageHandle listener;
    private ByteBuffer buffer;

    private int lastPosition =-1;
    public volatile int error;

    private int max, _LIMIT,_MAX;

    public volatile boolean isForceToStop;

    public void setForceToStop(){
        isForceToStop=true;
        this.interrupt();
    }

    public SubpackageThread(ByteBuffer buffer, ISubpackageHandle listener){
        this(buffer, 20,2, listener);
    }

    public SubpackageThread(ByteBuffer buffer, int limit, int times, ISubpackageHandle listener){
        this.buffer=buffer;
        this._LIMIT=limit;
        this._MAX=times;
        this.listener=listener;
    }

    @Override
    public void run() {
        byte[] bytes;
        boolean resend;
        int size;
        while(!Thread.currentThread().isInterrupted()&&buffer.hasRemaining()&&!isForceToStop) {
            synchronized (this) {
                size = buffer.remaining() < _LIMIT ? buffer.remaining() : _LIMIT;
                bytes = new byte[size];
                // The first chunk is never a resend because lastPosition starts at -1; after a
                // rewind the position equals lastPosition again, so resend is true and max keeps
                // counting down.
                resend = lastPosition == buffer.position();
                if (!resend) {
                    max = _MAX;
                }
                lastPosition = buffer.position();
                buffer.get(bytes);
                error = -1;
                listener.subpackageSend(bytes, resend);
                // The wait ends early when another thread calls notify on this object; catching
                // InterruptedException clears the interrupt flag, so setForceToStop ends the loop
                // through isForceToStop.
                try {
                    this.wait(3000);
                } catch (InterruptedException i) {
                }
                if (error != 0) {
                    // rewind and retry the same subpackage until the retry budget runs out
                    buffer.position(lastPosition);
                    max -= 1;
                    if (max <= 0) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
        listener.subpackageStatus(!buffer.hasRemaining()&&!isForceToStop);
    }

    public interface ISubpackageHandle {
        void subpackageStatus(boolean isSuccess);
        void subpackageSend(byte[] bytes, boolean resend);
    }
}
