package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.zzc;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.internal.zzl;

public final class AdOverlayInfoParcelCreator implements Parcelable.Creator {

  @Override
  public final Object[] newArray(int size) {
    return new AdOverlayInfoParcel[size];
  }

  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.validateObjectHeader(parcel);
    long field30Long = 0;
    boolean field8Flag = false;
    int field11Int = 0;
    int field12Int = 0;
    boolean field29Flag = false;
    zzc field2Info = null;
    IBinder field3Binder = null;
    IBinder field4Binder = null;
    IBinder field5Binder = null;
    IBinder field6Binder = null;
    String field7String = null;
    String field9String = null;
    IBinder field10Binder = null;
    String field13String = null;
    VersionInfoParcel versionInfo = null;
    String field16String = null;
    zzl field17Info = null;
    IBinder field18Binder = null;
    String field19String = null;
    String field24String = null;
    String field25String = null;
    IBinder field26Binder = null;
    IBinder field27Binder = null;
    IBinder field28Binder = null;
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      switch (ParcelReader.getFieldId(header)) {
        case 2:
          field2Info = ParcelReader.createParcelable(parcel, header, zzc.CREATOR);
          break;
        case 3:
          field3Binder = ParcelReader.readIBinder(parcel, header);
          break;
        case 4:
          field4Binder = ParcelReader.readIBinder(parcel, header);
          break;
        case 5:
          field5Binder = ParcelReader.readIBinder(parcel, header);
          break;
        case 6:
          field6Binder = ParcelReader.readIBinder(parcel, header);
          break;
        case 7:
          field7String = ParcelReader.createString(parcel, header);
          break;
        case 8:
          field8Flag = ParcelReader.readBoolean(parcel, header);
          break;
        case 9:
          field9String = ParcelReader.createString(parcel, header);
          break;
        case 10:
          field10Binder = ParcelReader.readIBinder(parcel, header);
          break;
        case 11:
          field11Int = ParcelReader.readInt(parcel, header);
          break;
        case 12:
          field12Int = ParcelReader.readInt(parcel, header);
          break;
        case 13:
          field13String = ParcelReader.createString(parcel, header);
          break;
        case 14:
          versionInfo =
              ParcelReader.createParcelable(parcel, header, VersionInfoParcel.CREATOR);
          break;
        case 16:
          field16String = ParcelReader.createString(parcel, header);
          break;
        case 17:
          field17Info = ParcelReader.createParcelable(parcel, header, zzl.CREATOR);
          break;
        case 18:
          field18Binder = ParcelReader.readIBinder(parcel, header);
          break;
        case 19:
          field19String = ParcelReader.createString(parcel, header);
          break;
        case 24:
          field24String = ParcelReader.createString(parcel, header);
          break;
        case 25:
          field25String = ParcelReader.createString(parcel, header);
          break;
        case 26:
          field26Binder = ParcelReader.readIBinder(parcel, header);
          break;
        case 27:
          field27Binder = ParcelReader.readIBinder(parcel, header);
          break;
        case 28:
          field28Binder = ParcelReader.readIBinder(parcel, header);
          break;
        case 29:
          field29Flag = ParcelReader.readBoolean(parcel, header);
          break;
        case 30:
          field30Long = ParcelReader.readLong(parcel, header);
          break;
        default:
          ParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    ParcelReader.ensureAtEnd(parcel, end);
    return new AdOverlayInfoParcel(field2Info,
        field3Binder,
        field4Binder,
        field5Binder,
        field6Binder,
        field7String,
        field8Flag,
        field9String,
        field10Binder,
        field11Int,
        field12Int,
        field13String,
        versionInfo,
        field16String,
        field17Info,
        field18Binder,
        field19String,
        field24String,
        field25String,
        field26Binder,
        field27Binder,
        field28Binder,
        field29Flag,
        field30Long);
  }
}
