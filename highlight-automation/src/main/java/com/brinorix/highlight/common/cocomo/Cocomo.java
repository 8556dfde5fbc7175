/*
 * Static effort-estimation formulas on boxed numbers; each returns null when any argument is null.
 * Effort is 2.94 times the adjusted size in thousands of lines raised to the size exponent, times
 * the effort multipliers. The estimated-size methods invert that formula to turn an effort back
 * into lines, and the maintenance variants scale by a percent and divide by 12.
 */
package com.brinorix.highlight.common.cocomo;

public class Cocomo {

	/**
	 * Shared by the effort formula and both inverses, so the forward and inverse results agree
	 * only while all of them read this one value.
	 */
	private static double A = 2.94;
	
	public static Double getCocomoCodeSizeFactor(Double codeChangedPercent, Double maintenanceAdjustmentFactor){
		if (codeChangedPercent != null && maintenanceAdjustmentFactor != null){
			return codeChangedPercent * maintenanceAdjustmentFactor;
		}
		return null;
	}
	
	public static Double getCocomoEffort(Double sizeExponent, Double effortMultipliers, Integer totalCodeLines, Double codeChangedPercent, Double maintenanceAdjustmentFactor){
		if (sizeExponent != null && effortMultipliers != null && totalCodeLines != null && codeChangedPercent != null && maintenanceAdjustmentFactor != null){
			// The power is taken of the adjusted size in thousands of lines with its fraction, as
			// the inverse estimates read it.
			return A * Math.pow((totalCodeLines * codeChangedPercent * maintenanceAdjustmentFactor) / 1000.0d, sizeExponent) * effortMultipliers;
		}
		return null;
	}
	
	public static Integer getAdjustedCodeSize(Integer totalCodeLines, Double codeChangedPercent, Double maintenanceAdjustmentFactor){
		if (totalCodeLines != null && codeChangedPercent != null && maintenanceAdjustmentFactor != null){
			// Unlike getModifiedActualCodeSize, this is in thousands and truncated toward zero:
			// 1500 lines at 0.5 changed with factor 1.0 give 0.75, returned as 0.
			return (int) ((totalCodeLines * codeChangedPercent * maintenanceAdjustmentFactor) / 1000.0d);
		}
		return null;
	}

	public static Integer getModifiedActualCodeSize(Integer totalCodeLines, Double codeChangedPercent){
		if (totalCodeLines != null && codeChangedPercent != null){
			// Integer times Double widens to double, so a large line count can't overflow before
			// the cast; 1000 lines at 0.25 give 250.
			return (int) (totalCodeLines * codeChangedPercent);
		}
		return null;
	}
	
	public static Integer getModifiedEstimatedCodeSize(Double actualEffort, Double effortMultipliers, Double sizeExponent, Double maintenanceAdjustmentFactor){
		if (actualEffort != null && effortMultipliers != null && sizeExponent != null && maintenanceAdjustmentFactor != null){
			// Solves the effort formula for size: with effort 6.30, multipliers 1.0 and exponent
			// 1.1, (6.30/2.94)^(1/1.1) is about 2, times 1000 gives 2000 lines, then divided by
			// the adjustment factor. Zero multipliers make the quotient infinite, which the int
			// cast turns into Integer.MAX_VALUE.
			return (int)(1000.0 * Math.pow(actualEffort / (A*effortMultipliers), 1/sizeExponent) / maintenanceAdjustmentFactor);
		}
		return null;
	}
	
	public static Double getMaintenanceEstimatedCost(Double maintenancePercent, Double sizeExponent, Double effortMultipliers, Integer totalCodeLines, Double codeChangedPercent, Double maintenanceAdjustmentFactor){
		if (maintenancePercent != null && sizeExponent != null && effortMultipliers != null && totalCodeLines != null && codeChangedPercent != null && maintenanceAdjustmentFactor != null){
			// Every input was checked above, so getCocomoEffort returns a number here and unboxing
			// it can't hit null.
			return((maintenancePercent * getCocomoEffort(sizeExponent, effortMultipliers, totalCodeLines, codeChangedPercent, maintenanceAdjustmentFactor)) / 12.0d);
		}
		return null;
	}
	
	public static Integer getMaintenanceActualCodeSize(Double maintenancePercent, Integer totalCodeLines, Double codeChangedPercent){
		if (maintenancePercent != null && totalCodeLines != null && codeChangedPercent != null){
			return (int) (maintenancePercent * totalCodeLines * codeChangedPercent);
		}
		return null;
	}
	
	public static Integer getMaintenanceEstimatedCodeSize(Double maintenancePercent, Double actualEffort, Double effortMultipliers, Double sizeExponent, Double maintenanceAdjustmentFactor){
		if (maintenancePercent != null && actualEffort != null && effortMultipliers != null && sizeExponent != null && maintenanceAdjustmentFactor != null){
			// Same inverse as getModifiedEstimatedCodeSize, with the effort first scaled by the
			// maintenance percent.
			return (int)(1000.0 * Math.pow((maintenancePercent * actualEffort) / (A*effortMultipliers), 1/sizeExponent) / maintenanceAdjustmentFactor);
		}
		return null;
	}
	
	public static Double getMaintenanceActualCost(Double maintenancePercent, Double actualEffort){
		if (maintenancePercent != null && actualEffort != null){
			// Actual counterpart of getMaintenanceEstimatedCost: it takes a known effort instead
			// of computing one.
			return((maintenancePercent * actualEffort) / 12.0d);
		}
		return null;
	}
}
