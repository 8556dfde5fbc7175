/*
 * Four campaign states; each overrides toString to return text equal to its own constant name.
 */
package com.brinorix.highlight.common.scan;

public enum CampaignStatus {
	pending {
		@Override
		public String toString() {
			return "pending";
		}
	},
	started {
		@Override
		public String toString() {
			return "started";
		}
	},
	closed {
		@Override
		public String toString() {
			return "closed";
		}
	},
	archived {
		@Override
		public String toString() {
			return "archived";
		}
	};

}
