/*
 * Rebuilds a zzfwt from a parcel written as tagged fields: after reading the object header, it
 * loops up to the end position, dispatching on each field's id and skipping ids it does not know.
 * Fields absent from the parcel keep null or 0.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzfwt;

public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Reads a {@link zzfwt} from fields 1 to 5 of the parcel, skipping unknown fields.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        String firstString = null;
        String secondString = null;
        int firstInt = 0;
        int secondInt = 0;
        int thirdInt = 0;
        // The loop stops at the end position from the header, not the parcel's end, so data after
        // this object is left unread.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    firstInt = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    secondInt = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    firstString = ParcelReader.createString(parcel, header);
                    break;
                case 4:
                    secondString = ParcelReader.createString(parcel, header);
                    break;
                case 5:
                    thirdInt = ParcelReader.readInt(parcel, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);

        // Field ids map to constructor order differently: ids 1, 2 and 5 are the ints, ids 3 and 4
        // the strings.
        return new zzfwt(firstInt, secondInt, thirdInt, firstString, secondString);
    }

    /**
     * Creates a new array of the given size.
     *
     * @param size The size of the array to create.
     */
    @Override
    public final Object[] newArray(int size) {
        return new zzfwt[size];
    }
}
