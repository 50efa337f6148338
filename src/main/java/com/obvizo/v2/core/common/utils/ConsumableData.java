package com.obvizo.v2.core.common.utils;

import java.util.Calendar;

/**
 * The purpose of this class is to wrap data with an expiration date.
 * It allows to automatically clean up and free resources using the isDataValidToConsume() method.
 * Once the data has expired, it is freed and won't be consumable anymore since all references were released to the GC.
 * A null value is returned after consuming the data.
 */
public final class ConsumableData {
    //fields
    private Object data;
    private long timeStamp = -1;
    /**
     * A duration in milliseconds from creation, not an absolute time. A value of 5000 keeps the
     * data consumable for five seconds.
     */
    private long expirationTimeStamp;

    public ConsumableData(Object object, long expirationTimeStamp) {
        this.data = object;
        this.expirationTimeStamp = expirationTimeStamp;
        this.timeStamp = Calendar.getInstance().getTimeInMillis();
    }

    private boolean isDataValidToConsume() {
        return Calendar.getInstance().getTimeInMillis() - timeStamp < expirationTimeStamp;
    }

    /**
     * Hands the data out at most once. Later calls, expired data and null data all return null,
     * and the reference is dropped in every case.
     */
    public Object consumeData() {
        Object rData = null;
        //check if data has not expired
        if (data != null) {
            if (isDataValidToConsume()) {
                rData = data;
                data = null;
            } else {
                //make sure the data is totally freed
                data = null;
            }
        }

        return rData;
    }
}
