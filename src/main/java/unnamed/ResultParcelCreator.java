/*
 * Rebuilds a zzl from a parcel written as a sequence of tagged fields: field 1 is an int, field 2
 * a zzj parcelable, and fields 3 and 4 binders. Unknown field ids are skipped and missing fields
 * keep their defaults. ensureAtEnd checks that reading stopped at the object's recorded end.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzj;
import com.google.android.gms.internal.location.zzl;

public final class ResultParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        zzj locationData = null;
        // The int defaults to 1 when the parcel carries no field 1.
        int i = 1;
        IBinder ibinder = null;
        IBinder ibinder1 = null;

        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    i = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    locationData = ParcelReader.createParcelable(parcel, header, zzj.CREATOR);
                    break;
                case 3:
                    ibinder = ParcelReader.readIBinder(parcel, header);
                    break;
                case 4:
                    ibinder1 = ParcelReader.readIBinder(parcel, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        ParcelReader.ensureAtEnd(parcel, end);
        return new zzl(i, locationData, ibinder, ibinder1);
    }

    @Override
    public final Object[] newArray(int i) {
        // Array factory that Parcelable.Creator requires; the elements start out null.
        return new zzl[i];
    }
}
