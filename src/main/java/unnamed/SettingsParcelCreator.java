/*
 * Rebuilds a settings object from a Parcel laid out as a header followed by tagged fields.
 * createFromParcel reads the header to learn where the object ends, reads tagged fields up to that
 * position into local variables, and finally builds the object from the nine values.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.zzl;

public final class SettingsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        // These defaults stay in place when a field id never appears: false, 0, 0.0 and null.
        boolean field2 = false;
        float field6 = 0.0f;
        int field7 = 0;
        String field4 = null;
        boolean field3 = false;
        boolean field5 = false;
        boolean field8 = false;
        boolean field9 = false;
        boolean field10 = false;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            // Ids 2 to 10 each fill one value, and a repeated id overwrites the earlier value.
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    field2 = ParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    field3 = ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    field4 = ParcelReader.readString(parcel, header);
                    break;
                case 5:
                    field5 = ParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    field6 = ParcelReader.readFloat(parcel, header);
                    break;
                case 7:
                    field7 = ParcelReader.readInt(parcel, header);
                    break;
                case 8:
                    field8 = ParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    field9 = ParcelReader.readBoolean(parcel, header);
                    break;
                case 10:
                    field10 = ParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Unknown ids, including 1, are passed to skipField, so extra fields don't
                    // stop the read.
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // Runs only after the loop has reached the end position read at the start.
        ParcelReader.finishHeader(parcel, end);
        return new zzl(field2, field3, field4, field5, field6, field7, field8, field9, field10);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzl[i];
    }
}
