/*
 * Three priority levels whose ordinals ascend Low, Medium, High.
 */
package com.brinorix.highlight.common.effort;

public enum EffortPriority {
	Low,
	Medium,
	High;
}
