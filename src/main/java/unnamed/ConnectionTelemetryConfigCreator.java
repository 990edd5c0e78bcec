/*
 * Rebuilds a ConnectionTelemetryConfiguration from a Parcel that holds a sequence of tagged
 * fields. Each field begins with a header whose id picks the constructor argument it fills, so
 * field order does not matter, and fields that are absent keep their defaults of null, false or 0.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;

public final class ConnectionTelemetryConfigCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end marks where this object's data stops; the loop below must not read past it.
        int end = ParcelReader.validateObjectHeader(parcel);
        RootTelemetryConfiguration rootTelemetryConfiguration = null;
        boolean firstEnabled = false;
        int[] firstKeys = null;
        boolean secondEnabled = false;
        int[] secondKeys = null;
        int maxCount = 0;
        // Ids 4 and 6 both hold int arrays and 2 and 3 both hold booleans; keeping this id mapping
        // is what keeps the constructor arguments in the right slots.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    rootTelemetryConfiguration = ParcelReader.createParcelable(parcel, header, RootTelemetryConfiguration.CREATOR);
                    break;
                case 2:
                    firstEnabled = ParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    secondEnabled = ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    firstKeys = ParcelReader.createIntArray(parcel, header);
                    break;
                case 5:
                    maxCount = ParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    secondKeys = ParcelReader.createIntArray(parcel, header);
                    break;
                default:
                    // Unrecognised ids are skipped using their header, so data with extra fields
                    // still parses.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at end before the object is built.
        ParcelReader.ensureAtEnd(parcel, end);
        return new ConnectionTelemetryConfiguration(rootTelemetryConfiguration, firstEnabled, secondEnabled, firstKeys, maxCount, secondKeys);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ConnectionTelemetryConfiguration[i];
    }
}
