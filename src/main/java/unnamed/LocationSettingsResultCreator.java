/*
 * Rebuilds a LocationSettingsResult from a Parcel of tagged fields. Field 1 holds the Status and
 * field 2 the LocationSettingsStates, and either one stays null if it is absent.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;

public final class LocationSettingsResultCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.validateObjectHeader(parcel);
    Status status = null;
    LocationSettingsStates locationSettingsStates = null;
    // Reads headers until the object's end offset, so fields may appear in any order.
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      switch (ParcelReader.getFieldId(header)) {
        case 1:
          status = ParcelReader.createParcelable(parcel, header, Status.CREATOR);
          break;
        case 2:
          locationSettingsStates = ParcelReader.createParcelable(parcel, header, LocationSettingsStates.CREATOR);
          break;
        default:
          // Unknown ids are skipped instead of failing, which lets data with extra fields still
          // parse.
          ParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    // Confirms that reading stopped exactly at end before the result is built.
    ParcelReader.ensureAtEnd(parcel, end);
    return new LocationSettingsResult(status, locationSettingsStates);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new LocationSettingsResult[size];
  }
}
