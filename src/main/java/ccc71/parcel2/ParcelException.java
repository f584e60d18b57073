package ccc71.parcel2;

import android.os.Parcel;

import ccc71.text.Strings;

/**
 * Runtime exception for errors related to a Parcel.
 * Extends the RuntimeException class.
 */
@SuppressWarnings("serial")
public class ParcelException extends RuntimeException {
    /**
     * Constructs the exception with a message and a Parcel object.
     * The message, position, and size of the parcel are all included in the exception message.
     *
     * @param msg    A string containing the description of the exception.
     * @param p      The Parcel object related to the exception.
     */
    public ParcelException(String msg, Parcel p) {
        // The 41 extra characters cover the fixed text (13 + 6) plus up to 11 characters for each
        // int (19 + 22 = 41). p must not be null.
        super(new StringBuilder(Strings.capacity(msg, 41)).append(msg).append(" Parcel: pos=").append(p.dataPosition())
                .append(" size=").append(p.dataSize()).toString());
    }
}
