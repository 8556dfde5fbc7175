/*
 * Four compatibility rule weights, declared in order Low, Medium, High, Critical.
 */
package com.brinorix.highlight.common.cloud;

public enum CompatibilityRuleWeight {
	Low,
	Medium,
	High,
	Critical
}
