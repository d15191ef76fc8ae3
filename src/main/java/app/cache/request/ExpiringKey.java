package app.cache.request;

public class ExpiringKey {

	/**
	 * Cache time to live in milliseconds.  Default is 30 seconds.
	 *
	 * @return ttlMillis
	 */
	public long ttlMillis() {
		return 30 * 1000;
	}

	/**
	 * Expiry is fixed once, at creation: a key made at 1,000 ms expires at 31,000 ms.
	 */
	public ExpiringKey() {
		long now = System.currentTimeMillis();
		long ttlMillis = this.ttlMillis();
		long expiresAt = now + ttlMillis;
		this.expiresAt = expiresAt;
	}

	public long expiresAt;
}
