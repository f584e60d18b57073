package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for the services SDK's Feature (a type and its parcel creator only; nothing here parcels one).
public class Feature {
    public static final Parcelable.Creator<Feature> CREATOR = new Parcelable.Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel parcel) {
            return new Feature();
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };
}
