package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CacheEntry {
  public byte[] data;
  public String etag;
  public List extraHeaders;
  public long lastModified;
  public long softExpiry;
  public long createdTime;
  public long expiryTime;

  public Map<String, String> responseHeaders = Collections.emptyMap();

  public final boolean isExpired(long currentTimeMs) {
    return this.expiryTime < currentTimeMs;
  }
}
