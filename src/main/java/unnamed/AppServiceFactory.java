package unnamed;

import android.content.Context;

public final class AppServiceFactory {

  public static final Service create(Context context) {
    return new DefaultService(context);
  }
}
