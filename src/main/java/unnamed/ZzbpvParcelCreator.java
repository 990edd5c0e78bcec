/*
 * Rebuilds a zzbpv from a parcel holding a header-delimited series of tagged fields. Each known
 * field id is read into a local, and any other field is skipped. The locals are then passed to the
 * zzbpv constructor. newArray lets the platform allocate typed zzbpv arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzbpv;

public final class ZzbpvParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the parcel position where this object's fields end, and the loop below reads
        // fields only up to that position.
        int end = ParcelReader.beginHeader(parcel);
        // Any field absent from the parcel keeps its default here: zero, false or null.
        long longValue = 0;
        boolean skipAdIfNotAppInstalledAd = false;
        int serializedAdUrlList = 0;
        boolean useClickableSpan = false;
        String mediationAdapterClassName = null;
        byte[] bytes = null;
        String[] firstStrings = null;
        String[] secondStrings = null;

        // Fields may arrive in any order. Ids 1 to 8 each set one local, and a repeated id
        // overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    skipAdIfNotAppInstalledAd = ParcelReader.readBoolean(parcel, header);
                    break;
                case 2:
                    mediationAdapterClassName = ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    serializedAdUrlList = ParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    bytes = ParcelReader.readByteArray(parcel, header);
                    break;
                case 5:
                    firstStrings = ParcelReader.readStringArray(parcel, header);
                    break;
                case 6:
                    secondStrings = ParcelReader.readStringArray(parcel, header);
                    break;
                case 7:
                    useClickableSpan = ParcelReader.readBoolean(parcel, header);
                    break;
                case 8:
                    longValue = ParcelReader.readLong(parcel, header);
                    break;
                // Unknown ids are skipped by their header, so that the loop stays aligned on the
                // start of the next field.
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.finishHeader(parcel, end);
        return new zzbpv(skipAdIfNotAppInstalledAd, mediationAdapterClassName, serializedAdUrlList, bytes, firstStrings, secondStrings, useClickableSpan, longValue);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzbpv[size];
    }
}
