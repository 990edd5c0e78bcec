/*
 * Rebuilds PublisherAdViewOptions from a Parcel written as tagged fields. Field 1 is a boolean,
 * fields 2 and 3 are binders, and other ids are skipped. An absent field leaves its default of
 * false or null.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.formats.PublisherAdViewOptions;

public final class PublisherAdViewOptionsCreator
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        boolean z = false;
        IBinder iBinder = null;
        IBinder iBinder2 = null;
        // Reads fields until the end offset from the object header, in whatever order they were
        // written.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        ParcelReader.skipUnknownField(parcel, header);
                        continue;
                    }
                    iBinder2 = ParcelReader.readIBinder(parcel, header);
                    continue;
                }
                iBinder = ParcelReader.readIBinder(parcel, header);
                continue;
            }
            z = ParcelReader.readBoolean(parcel, header);
        }
        // Checks that reading stopped exactly at the object's end.
        ParcelReader.ensureAtEnd(parcel, end);
        return new PublisherAdViewOptions(z, iBinder, iBinder2);
    }

    @Override
    public final Object[] newArray(int size) {
        // Required by Parcelable.Creator for arrays; the slots start null.
        return new PublisherAdViewOptions[size];
    }
}
