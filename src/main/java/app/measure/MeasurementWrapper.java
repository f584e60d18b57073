/*
 * Holds one zzz measurement instance in a public final field.
 */
package app.measure;

import com.google.android.gms.internal.measurement.zzz;

public class MeasurementWrapper {
    public final zzz measurement;

    public MeasurementWrapper(zzz measurement) {
        this.measurement = measurement;
    }
}
