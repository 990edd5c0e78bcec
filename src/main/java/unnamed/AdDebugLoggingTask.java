/*
 * Turns ad debug logging on exactly when the advertising id is reported as fake, then logs the new
 * setting.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;

public final class AdDebugLoggingTask extends BaseTask {
  public final Context context;

  public AdDebugLoggingTask(Context context) {
    this.context = context;
  }

  @Override
  public final void updateLogging() {
    boolean fakeAdIdEnabled = false;
    try {
      fakeAdIdEnabled = AdIdUtils.isAdIdFake(context);
    } catch (IOException | IllegalStateException | AdIdException e) {
      AdLog.error("Fail to get isAdIdFakeForDebugLogging", e);
    }
    DebugSettings.setAdDebugLogging(fakeAdIdEnabled);
    AdLog.info(new StringBuilder(String.valueOf(String.valueOf(fakeAdIdEnabled)).length() + 38).append("Update ad debug logging enablement as ").append(fakeAdIdEnabled).toString());
  }
}
