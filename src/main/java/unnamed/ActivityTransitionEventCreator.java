/*
 * Rebuilds an ActivityTransitionEvent from a Parcel. It reads a bounded object field by field,
 * taking activity type, transition type and nanosecond time by field id. ParcelReader provides the
 * header and bounds handling.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityTransitionEvent;

public final class ActivityTransitionEventCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new ActivityTransitionEvent[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.beginObject(parcel);
        long timeNanos = 0L;
        int activityType = 0;
        int transitionType = 0;

        // Each header carries a field id. Unknown ids are skipped instead of failing, and reading
        // stops at the object's recorded end.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int field = ParcelReader.getFieldId(header);
            switch (field) {
                case 1:
                    activityType = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    transitionType = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    timeNanos = ParcelReader.readLong(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
            }
        }

        ParcelReader.finishObject(parcel, end);
        // Fields absent from the parcel keep their default of 0. Constructor order is activity
        // type, transition type, then time, not the field-id order.
        return new ActivityTransitionEvent(activityType, transitionType, timeNanos);
    }
}
