/*
 * Provider that builds a UserAgentClient from an ExecutorService, a browser-style user-agent
 * string made from the Android release and device model, and the version info of a ClientInfo.
 */
package unnamed;

import android.os.Build;

import java.util.concurrent.ExecutorService;

public final class UserAgentProvider implements ProviderFactory {
    public final InstanceProvider executor;
    public final InstanceProvider versionInfo;

    public UserAgentProvider(InstanceProvider executor, InstanceProvider versionInfo) {
        this.executor = executor;
        this.versionInfo = versionInfo;
    }

    public static UserAgentProvider create(InstanceProvider executor, InstanceProvider versionInfo) {
        return new UserAgentProvider(executor, versionInfo);
    }

    @Override
    public final Object get() {
        ExecutorService service = (ExecutorService) executor.get();
        ClientInfo info = (ClientInfo) versionInfo.get();
        String release = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        // The builder capacity is the lengths of release and model plus 31. For release 14 and
        // model A5 that is 35, the length of the built string Mozilla/5.0 (Linux; Android 14; A5).
        int length = String.valueOf(release).length() + 30 + String.valueOf(model).length();
        String userAgent = new StringBuilder(length + 1).append("Mozilla/5.0 (Linux; Android ").append(release).append("; ").append(model)
                .append(")").toString();
        return new UserAgentClient(service, userAgent, info.getVersionInfo());
    }
}
