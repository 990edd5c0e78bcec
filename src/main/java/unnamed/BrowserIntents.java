/*
 * Builds and resolves Android intents for opening a URI outside the app. createViewIntent makes a
 * VIEW intent, and resolveDefaultBrowser asks the PackageManager which activity handles it by
 * default. createBrowserIntent copies the intent and targets that activity directly.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class BrowserIntents {
    public static final Intent createViewIntent(Uri uri, Context context, BrowserSettings browserSettings, View view, BrowserCallbacks browserCallbacks) {
        Intent intent = null;
        // A null URI yields a null intent, so callers must check the result before resolving it.
        if (uri != null) {
            Intent intent2 = new Intent("android.intent.action.VIEW");
            intent2.addFlags(268435456);
            intent2.setData(uri);
            intent2.setAction("android.intent.action.VIEW");
            intent = intent2;
        }
        return intent;
    }

    public static final ResolveInfo findDefaultBrowser(Intent intent, Context context, BrowserSettings browserSettings, View view, BrowserCallbacks browserCallbacks) {
        // Passes a throwaway list, so callers get only the default activity and never the
        // candidate list.
        return resolveDefaultBrowser(intent, new ArrayList<>(), context, browserSettings, view, browserCallbacks);
    }

    public static final ResolveInfo resolveDefaultBrowser(Intent intent, ArrayList<ResolveInfo> arrayList, Context context, BrowserSettings browserSettings, View view, BrowserCallbacks browserCallbacks) {
        ResolveInfo resolveInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }
            // Both lookups use MATCH_DEFAULT_ONLY, so only activities that accept the default
            // category count as candidates or as the default.
            List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            ResolveInfo resolvedActivity = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // The resolved activity is accepted only when its activityInfo.name matches a
            // candidate's. If the system resolves to an activity outside that list, null is
            // returned.
            if (queryIntentActivities != null && resolvedActivity != null) {
                for (int i = 0; i < queryIntentActivities.size(); i++) {
                    if (resolvedActivity.activityInfo.name.equals(queryIntentActivities.get(i).activityInfo.name)) {
                        resolveInfo = resolvedActivity;
                        break;
                    }
                }
            }
            // Every candidate is appended to the caller's list as an out-parameter, whether or not
            // a default was found.
            arrayList.addAll(queryIntentActivities);
            return resolveInfo;
        } catch (Throwable th) {
            ErrorReporter.get().report(th, "OpenSystemBrowserHandler.getDefaultBrowserResolverForIntent");
            return resolveInfo;
        }
    }

    public static final Intent createBrowserIntent(Intent intent, ResolveInfo resolveInfo, Context context, BrowserSettings browserSettings, View view, BrowserCallbacks browserCallbacks) {
        // Copies the original intent so the input stays untouched, then pins the copy to the
        // resolved package and class.
        Intent intent2 = new Intent(intent);
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        intent2.setClassName(activityInfo.packageName, activityInfo.name);
        return intent2;
    }
}
