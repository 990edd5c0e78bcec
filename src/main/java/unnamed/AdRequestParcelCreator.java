/*
 * Rebuilds a zzm from a Parcel laid out as a run of tagged fields.
 * ParcelReader.validateObjectHeader yields the position where the object ends, and the loop reads
 * one field header at a time. It dispatches on the header's field id to the reader for that
 * field's type and keeps the value in a local. Ids 1 to 27 are recognized and any other id is
 * skipped. At the end ensureAtEnd runs, the 27 locals go to the zzm constructor in id order, and
 * newArray supplies typed zzm arrays.
 */
package unnamed;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzc;
import com.google.android.gms.ads.internal.client.zzfx;
import com.google.android.gms.ads.internal.client.zzm;

import java.util.ArrayList;

public final class AdRequestParcelCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // end is an absolute data position, not a length, and the loop compares dataPosition
        // against it. So every reader, and the skip, must move the parcel past its field, or the
        // loop would read the same header again.
        final int end = ParcelReader.validateObjectHeader(parcel);
        // Each local starts at the value the object gets when its field is absent: 0, 0L, false or
        // null. A parcel holding only ids 1 and 2 yields zzm(intField1, longField2, null, 0, null,
        // false, 0, false, ...).
        int intField1 = 0;
        long longField2 = 0L;
        Bundle bundleField3 = null;
        int intField4 = 0;
        ArrayList<String> stringListField5 = null;
        boolean boolField6 = false;
        int intField7 = 0;
        boolean boolField8 = false;
        String stringField9 = null;
        zzfx parcelField10 = null;
        Location locationField11 = null;
        String stringField12 = null;
        Bundle bundleField13 = null;
        Bundle bundleField14 = null;
        ArrayList<String> stringListField15 = null;
        String stringField16 = null;
        String stringField17 = null;
        boolean boolField18 = false;
        zzc parcelField19 = null;
        int intField20 = 0;
        String stringField21 = null;
        ArrayList<String> stringListField22 = null;
        int intField23 = 0;
        String stringField24 = null;
        int intField25 = 0;
        long longField26 = 0L;
        long longField27 = 0L;
        while (parcel.dataPosition() < end) {
            final int header = ParcelReader.readHeader(parcel);
            // The header goes to each reader as well as to getFieldId, so the reader can use it to
            // read or skip that field's payload.
            switch (ParcelReader.getFieldId(header)) {
                default: {
                    // An unrecognized id does not fail the read; its payload is skipped and the
                    // loop moves on to the next header.
                    ParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
                case 1: {
                    // If an id occurs more than once, every occurrence is read and the later
                    // assignment overwrites the earlier one, so the last value wins.
                    intField1 = ParcelReader.readInt(parcel, header);
                    continue;
                }
                case 2: {
                    longField2 = ParcelReader.readLong(parcel, header);
                    continue;
                }
                case 3: {
                    bundleField3 = ParcelReader.createBundle(parcel, header);
                    continue;
                }
                case 4: {
                    intField4 = ParcelReader.readInt(parcel, header);
                    continue;
                }
                case 5: {
                    stringListField5 = ParcelReader.createStringList(parcel, header);
                    continue;
                }
                case 6: {
                    boolField6 = ParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 7: {
                    intField7 = ParcelReader.readInt(parcel, header);
                    continue;
                }
                case 8: {
                    boolField8 = ParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 9: {
                    stringField9 = ParcelReader.createString(parcel, header);
                    continue;
                }
                case 10: {
                    // Nested objects are built through the CREATOR of their own type: id 10
                    // through zzfx.CREATOR, and ids 11 and 19 likewise through Location and zzc.
                    parcelField10 = ParcelReader.createParcelable(parcel, header, zzfx.CREATOR);
                    continue;
                }
                case 11: {
                    locationField11 = ParcelReader.createParcelable(parcel, header, Location.CREATOR);
                    continue;
                }
                case 12: {
                    stringField12 = ParcelReader.createString(parcel, header);
                    continue;
                }
                case 13: {
                    bundleField13 = ParcelReader.createBundle(parcel, header);
                    continue;
                }
                case 14: {
                    bundleField14 = ParcelReader.createBundle(parcel, header);
                    continue;
                }
                case 15: {
                    stringListField15 = ParcelReader.createStringList(parcel, header);
                    continue;
                }
                case 16: {
                    stringField16 = ParcelReader.createString(parcel, header);
                    continue;
                }
                case 17: {
                    stringField17 = ParcelReader.createString(parcel, header);
                    continue;
                }
                case 18: {
                    boolField18 = ParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 19: {
                    parcelField19 = ParcelReader.createParcelable(parcel, header, zzc.CREATOR);
                    continue;
                }
                case 20: {
                    intField20 = ParcelReader.readInt(parcel, header);
                    continue;
                }
                case 21: {
                    stringField21 = ParcelReader.createString(parcel, header);
                    continue;
                }
                case 22: {
                    stringListField22 = ParcelReader.createStringList(parcel, header);
                    continue;
                }
                case 23: {
                    intField23 = ParcelReader.readInt(parcel, header);
                    continue;
                }
                case 24: {
                    stringField24 = ParcelReader.createString(parcel, header);
                    continue;
                }
                case 25: {
                    intField25 = ParcelReader.readInt(parcel, header);
                    continue;
                }
                case 26: {
                    longField26 = ParcelReader.readLong(parcel, header);
                    continue;
                }
                case 27: {
                    longField27 = ParcelReader.readLong(parcel, header);
                    continue;
                }
            }
        }
        // Runs after the loop and before construction, so whatever it raises about the final
        // position happens before any zzm is built.
        ParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field ids 1 through 27 in order. Neighbouring parameters share types,
        // such as the three Bundles, the Strings or the ints, so a swap would still compile yet
        // put values in the wrong fields.
        return new zzm(intField1, longField2, bundleField3, intField4, stringListField5, boolField6, intField7, boolField8, stringField9, parcelField10, locationField11, stringField12, bundleField13, bundleField14, stringListField15, stringField16, stringField17, boolField18, parcelField19, intField20, stringField21, stringListField22, intField23, stringField24, intField25, longField26, longField27);
    }
    
    @Override
    public final Object[] newArray(final int size) {
        // The returned array's elements all start as null.
        return new zzm[size];
    }
}
