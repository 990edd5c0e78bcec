package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;

/**
 * A {@link ConnectionFetcher} that opens the given URL and follows HTTP redirects itself,
 * at most 20 of them and only to http or https URLs.
 */
public final class RedirectFollowingFetcher implements ConnectionFetcher {

  /** The URL that we want to connect to. */
  public final String url;

  public RedirectFollowingFetcher(String url) {
    this.url = url;
  }

  /** If an IOException occurs, it will be thrown up. */
  @Override
  public final URLConnection fetchConnection() throws IOException {
    Set entries = FetchRegistry.entries;
    NetworkPolicy.check();
    // The same timeout, in milliseconds, applies to both connecting and reading on every hop.
    int timeoutMs = ((Integer) FlagRegistry.instance().value(Flags.FETCH_TIMEOUT_MS)).intValue();
    URL next = new URL(url);
    int iteration = 0;
    while (true) {
      // Counts every request, including the first, so at most 20 connections are opened.
      iteration++;

      if (iteration > 20) {
        throw new IOException("Too many redirects (20)");
      }

      int mode = ConnectionSettings.mode;
      URLConnection urlConnection = next.openConnection();
      urlConnection.setConnectTimeout(timeoutMs);
      urlConnection.setReadTimeout(timeoutMs);
      // Only HttpURLConnection exposes status codes and redirect control. Other schemes are
      // rejected before any request.
      if (!(urlConnection instanceof HttpURLConnection)) {
        throw new IOException("Invalid protocol.");
      }
      HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
      ConnectionTracer traceOnInternalRedirectHelper =
          new ConnectionTracer(null);
      traceOnInternalRedirectHelper.onRequest(httpConnection, null);

      // we do not want HttpUrlConnection to automatically follow redirects
      // for us; they are followed here instead.
      httpConnection.setInstanceFollowRedirects(false);
      int status = httpConnection.getResponseCode();

      traceOnInternalRedirectHelper.onResponse(httpConnection, status);
      // Any 3xx status, including 304, is taken as a redirect. Any other status returns the
      // still-open connection.
      int statusCategory = status / 100;
      if (statusCategory != 3) {
        // not a redirect. This is the status we want.
        return httpConnection;
      }
      String location = httpConnection.getHeaderField("Location");
      if (location == null) {
        httpConnection.disconnect();
        throw new IOException("Missing Location header in redirect");
      }

      // destination might be relative to source. This handles absolute paths,
      // full URLs, and everything in between.
      next = new URL(next, location);
      String nextProtocol = next.getProtocol();
      if (nextProtocol == null) {
        httpConnection.disconnect();
        throw new IOException("Protocol is null");
      } else if (!nextProtocol.equals("http") && !nextProtocol.equals("https")) {
        httpConnection.disconnect();
        throw new IOException("Unsupported scheme: " + nextProtocol);
      } else {
        String msg = "Redirecting to " + location;
        int level = LogSettings.level;
        FetchLog.debug(msg);
      }
      // Each redirect response is closed before the next hop is opened.
      httpConnection.disconnect();
    }
  }
}
