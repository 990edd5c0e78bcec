/*
 * Handles a two-step OAuth login to Twitter through twitter4j, and the posting of statuses once
 * logged in. checkAndConnect starts RequestTokenTask when no access pair is saved; that task keeps
 * the request token in a static field and opens JTwitterLogin with its authorization URL. With the
 * verifier that comes back, fetchAccessToken runs AccessTokenTask, which trades the saved request
 * token for an access token and stores its token and secret in preferences. postTweet and
 * clearTokens use those two preference entries, where an empty value means no login.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.utils.Twitter.JTwitterLogin;

import twitter4j.TwitterException;
import twitter4j.Twitter;
import twitter4j.OAuthAuthorization;
import twitter4j.AccessToken;
import twitter4j.RequestToken;

public class TwitterLoginHelper {
    /**
     * Shared between the two tasks: RequestTokenTask sets it on success and AccessTokenTask reads
     * it. It lives only in process memory.
     */
    public static RequestToken requestToken;

    /**
     * Preference keys for the saved access token and secret; an empty value under either key is
     * treated as being logged out.
     */
    public static String ACCESS_TOKEN_KEY = "TWITTER_ACCESS_TOKEN";
    public static String ACCESS_TOKEN_SECRET_KEY = "TWITTER_ACCESS_TOKEN_SECRET";

    public static RequestToken getRequestToken() {
        return requestToken;
    }

    public static void setRequestToken(RequestToken requestToken) {
        TwitterLoginHelper.requestToken = requestToken;
    }

    /**
     * Second login step, called with the verifier after JTwitterLogin returns; the exchange runs
     * in AccessTokenTask off the UI thread.
     */
    public static void fetchAccessToken(Fragment fragment, Activity activity, String oauthVerifier) {
        new TwitterLoginHelper.AccessTokenTask(fragment, activity, oauthVerifier).execute();
    }

    /**
     * Does nothing when both values are saved; otherwise it starts the request-token step. Any
     * exception is only printed.
     */
    public static void checkAndConnect(Fragment fragment, Activity activity) {
        try {
            String twitter_access_token = MediaUtils.getPrefString(activity, ACCESS_TOKEN_KEY, "");
            String twitter_access_token_secret = MediaUtils.getPrefString(activity, ACCESS_TOKEN_SECRET_KEY, "");
            if (TextUtils.isEmpty(twitter_access_token) || TextUtils.isEmpty(twitter_access_token_secret)) {
                TwitterLoginHelper.RequestTokenTask task = new TwitterLoginHelper.RequestTokenTask(fragment, activity);
                task.execute("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Logs out by writing empty strings, which postTweet and checkAndConnect treat as no login.
     */
    public static void clearTokens(Context context) {
        MediaUtils.putStringPref(context, ACCESS_TOKEN_KEY, "");
        MediaUtils.putStringPref(context, ACCESS_TOKEN_SECRET_KEY, "");
    }

    /**
     * Posts the text as a status of the logged-in account. False when no account is logged in or
     * the post fails (no network, refused token). Makes a blocking network call.
     */
    public static boolean postTweet(Context context, String text) {
        String twitter_access_token = MediaUtils.getPrefString(context, ACCESS_TOKEN_KEY, "");
        String twitter_access_token_secret = MediaUtils.getPrefString(context, ACCESS_TOKEN_SECRET_KEY, "");
        if (TextUtils.isEmpty(twitter_access_token) || TextUtils.isEmpty(twitter_access_token_secret)) {
            return false;
        }

        // A new client is built on every call from the consumer pair and the saved access pair;
        // nothing is cached between calls.
        Twitter.TwitterBuilder configurationBuilder = Twitter.newBuilder();
        configurationBuilder.oAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        configurationBuilder.oAuthAccessToken(twitter_access_token, twitter_access_token_secret);

        Twitter twitter = configurationBuilder.build();

        try {
            twitter.v1().tweets().updateStatus(text);
            return true;
        } catch (Exception exception) {
            // The exception is logged and swallowed, so the caller sees only false.
            Logger.error("TWT: post: " + exception.toString());
            return false;
        }
    }

    /**
     * First login step: fetches a request token off the UI thread and opens JTwitterLogin with it,
     * showing a progress dialog meanwhile.
     */
    public static class RequestTokenTask extends AsyncTask<String, Void, RequestToken> {
        public ProgressDialog progressDialog;
        public Activity activity;
        public Context context;
        public Fragment fragment;

        public RequestTokenTask(Fragment fragment, Activity activity) {
            this.activity = activity;
            // The activity serves both as the context for the dialog, toast and intent, and as the
            // fallback target for starting JTwitterLogin, so it must not be null.
            this.context = activity;
            this.fragment = fragment;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work; the dialog is dismissed in
            // onPostExecute or onCancelled.
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setMessage("Connecting to Twitter...");
            this.progressDialog.show();
        }

        @Override
        public RequestToken doInBackground(String... params) {
            // Only the consumer pair is set, because no user token exists yet at this step; a
            // TwitterException yields null.
            OAuthAuthorization.OAuthAuthorizationBuilder configurationBuilder = OAuthAuthorization.newBuilder();
            configurationBuilder.oAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

            OAuthAuthorization twitter = configurationBuilder.build();

            try {
                RequestToken requestToken = twitter.getOAuthRequestToken();
                return requestToken;
            }

            catch (TwitterException twitterException) {
                twitterException.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(RequestToken requestToken) {
            super.onPostExecute(requestToken);
            // On failure a toast is shown and JTwitterLogin is still opened, but without the
            // auth_url and request_token extras.
            if (requestToken == null) {
                String message = context.getResources().getString(R.string.msg_error_connecting_twitter);
                int duration = Toast.LENGTH_SHORT;
                Toast.makeText(this.context, message, duration).show();
                Intent intent = new Intent(this.context, JTwitterLogin.class);
                // The fragment is preferred when given, so the result returns to its
                // onActivityResult under request code 1090; otherwise the activity receives it.
                if (this.fragment != null) {
                    this.fragment.startActivityForResult(intent, 1090);
                } else if (this.activity != null) {
                    this.activity.startActivityForResult(intent, 1090);
                }
            } else {
                // The token is stored before JTwitterLogin starts, so AccessTokenTask can find it
                // once the verifier comes back.
                setRequestToken(requestToken);
                Logger.log("TWT: AuthorizationURL: " + requestToken.getAuthorizationURL());
                Intent intent = new Intent(this.context, JTwitterLogin.class);
                intent.putExtra("auth_url", requestToken.getAuthorizationURL());
                intent.putExtra("request_token", requestToken.toString());
                if (this.fragment != null) {
                    this.fragment.startActivityForResult(intent, 1090);
                } else if (this.activity != null) {
                    this.activity.startActivityForResult(intent, 1090);
                }
            }
            // The dialog is dismissed after either branch.
            this.progressDialog.dismiss();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            this.progressDialog.dismiss();
        }
    }

    /**
     * Second login step: exchanges the saved request token and the verifier for an access token,
     * then saves that token's key and secret in preferences.
     */
    public static class AccessTokenTask extends AsyncTask<String, Void, AccessToken> {
        public ProgressDialog progressDialog;

        public Context context;
        public Activity activity;
        public String verifier;
        public Fragment fragment;

        public AccessTokenTask(Fragment fragment, Activity activity, String oauthVerifier) {
            context = activity;
            this.activity = activity;
            this.fragment = fragment;
            this.verifier = oauthVerifier;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setMessage("Connecting to Twitter...");
            this.progressDialog.show();
        }

        @Override
        public AccessToken doInBackground(String... params) {
            // Reads the saved access pair; before the first login completes, both values are empty
            // strings.
            String twitter_access_token = MediaUtils.getPrefString(context, ACCESS_TOKEN_KEY, "");
            String twitter_access_token_secret = MediaUtils.getPrefString(context, ACCESS_TOKEN_SECRET_KEY, "");

            OAuthAuthorization.OAuthAuthorizationBuilder configurationBuilder = OAuthAuthorization.newBuilder();
            configurationBuilder.oAuthAccessToken(twitter_access_token, twitter_access_token_secret);
            configurationBuilder.oAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

            OAuthAuthorization twitter = configurationBuilder.build();

            try {
                // Passes the request token that RequestTokenTask saved, together with the
                // verifier. It is gone if the process was restarted in between.
                if (getRequestToken() == null) {
                    return null;
                }
                AccessToken accessToken = twitter.getOAuthAccessToken(getRequestToken(), verifier);
                return accessToken;
            }

            catch (TwitterException twitterException) {
                twitterException.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(AccessToken accessToken) {
            super.onPostExecute(accessToken);
            // On failure a toast is shown and JTwitterLogin is opened again under request code
            // 1090, so the user can retry.
            if (accessToken == null) {
                String message = context.getResources().getString(R.string.msg_error_connecting_twitter);
                int duration = Toast.LENGTH_SHORT;
                Toast.makeText(this.context, message, duration).show();
                Intent intent = new Intent(this.context, JTwitterLogin.class);
                if (this.fragment != null) {
                    this.fragment.startActivityForResult(intent, 1090);
                } else if (this.activity != null) {
                    this.activity.startActivityForResult(intent, 1090);
                }
            } else {
                // Saving both values makes later checkAndConnect calls do nothing and lets
                // postTweet work.
                MediaUtils.putStringPref(context, ACCESS_TOKEN_KEY, accessToken.getToken());
                MediaUtils.putStringPref(context, ACCESS_TOKEN_SECRET_KEY, accessToken.getTokenSecret());
            }
            this.progressDialog.dismiss();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Cancellation only closes the dialog; no token is saved.
            this.progressDialog.dismiss();
        }
    }
}
