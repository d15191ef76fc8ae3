package app.util;

import app.util.option.Predicate;

/**
 * Matches the supported ISO country code that equals the device's country, ignoring case.
 */
public class IsoCodeMatcher implements Predicate<String> {
	public final String countryCode;

	public IsoCodeMatcher(String countryCode) {
		this.countryCode = countryCode;
	}

	@Override
	public boolean apply(String isoCode) {
		return isoCode.equalsIgnoreCase(countryCode);
	}
}
