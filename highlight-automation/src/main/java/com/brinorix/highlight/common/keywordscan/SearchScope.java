/*
 * Search scopes keyed by lowercase text; decode needs an exact, case-sensitive match, so "Code" or
 * null gives null rather than CODE.
 */
package com.brinorix.highlight.common.keywordscan;

import java.util.Arrays;

public enum SearchScope {

		ALL("all"), 
		COMMENT("comment"), 
		CODE("code");
		
		private SearchScope(String scope) {
			this.scope = scope;
		}
		
		public static SearchScope decode(String column) {
			return Arrays.stream(SearchScope.values()).filter(e -> e.getScope()
					.equals(column)).findFirst().orElse(null);
		}

		private String scope;

		public String getScope() {
			return scope;
		}
	}
