/*
 * Rebuilds a zzv object from a Parcel written in a field-tagged layout. It reads the object header
 * to find where the object's data ends, then loops over tagged fields and stores each value by its
 * field id. Finally it passes the collected values to the zzv constructor.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.ads.internal.client.zzv;

public final class AdInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned end is an absolute data position, and the loop reads fields until the
        // parcel position reaches it.
        int end = ParcelReader.validateObjectHeader(parcel);
        // A field missing from the parcel keeps its default here: null for the objects and 0 for
        // the long.
        String stringField1 = null;
        zze parcelableField3 = null;
        Bundle bundle = null;
        String stringField5 = null;
        String stringField6 = null;
        String stringField7 = null;
        String stringField8 = null;
        long longField2 = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            // Ids 1 to 8 are decoded wherever they appear in the stream, and a repeated id
            // overwrites the value read earlier.
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    stringField1 = ParcelReader.createString(parcel, header);
                    break;
                case 2:
                    longField2 = ParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    parcelableField3 = ParcelReader.createParcelable(parcel, header, zze.CREATOR);
                    break;
                case 4:
                    bundle = ParcelReader.createBundle(parcel, header);
                    break;
                case 5:
                    stringField5 = ParcelReader.createString(parcel, header);
                    break;
                case 6:
                    stringField6 = ParcelReader.createString(parcel, header);
                    break;
                case 7:
                    stringField7 = ParcelReader.createString(parcel, header);
                    break;
                case 8:
                    stringField8 = ParcelReader.createString(parcel, header);
                    break;
                default:
                    // Ids outside 1 to 8 are skipped using their header rather than rejected, so
                    // parsing continues with the next field.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end position computed from the header.
        ParcelReader.ensureAtEnd(parcel, end);
        // Constructor order differs from id order: the long (id 2) comes second and the zze (id 3)
        // third.
        return new zzv(stringField1, longField2, parcelableField3, bundle, stringField5, stringField6, stringField7, stringField8);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzv[i];
    }
}
