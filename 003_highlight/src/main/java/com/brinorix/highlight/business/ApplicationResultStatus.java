package com.brinorix.highlight.business;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public enum ApplicationResultStatus {
	ongoing, complete, closing,
	@Deprecated finalyzing_deprecated,
	@Deprecated fingerprintActivation_deprecated, fail, exception,
	@Deprecated finalyzingForResultPropagation_deprecated;

	// for jooq
	public static Collection<?> toJooq(List<ApplicationResultStatus> applicationResultStatuses) {
		// Values are stored as ordinals, so constants must never be reordered or removed. The
		// deprecated entries hold the positions of the ones after them.
		return applicationResultStatuses.stream().map(ApplicationResultStatus::ordinal).collect(Collectors.toList());
	}
}
