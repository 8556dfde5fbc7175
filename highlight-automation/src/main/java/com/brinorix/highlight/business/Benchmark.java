package com.brinorix.highlight.business;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * A benchmark is a collection which can be any set of {@link ApplicationResult}. It may be the population of a
 * {@link Campaign}, the sample used to evaluate a {@link CompanyResult}, a targeted customer segment (identified by
 * {@link BenchmarkSelector}) or any subset of applications
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Benchmark {

	/**
	 * Under default construction avg and benchDate stay null, so JSON omits them.
	 */
	private BusinessDate benchDate;
	private EfficiencyIndicator min, max, avg;
	private EfficiencyIndicator quartile1, quartile2, quartile3;

	/**
	 * used to exclude field to be displayed by Swagger
	 */
	@ApiModelProperty(hidden = true)
	private List<ApplicationResult> sampleResults = null;

	/**
	 * Number of results that are part of this benchmark
	 */
	private int sampleSize, yourSize;

	/**
	 * Creates empty indicators for everything but avg, which stays null, with sampleSize 0.
	 */
	public Benchmark() {
		min = new EfficiencyIndicator();
		max = new EfficiencyIndicator();
		quartile1 = new EfficiencyIndicator();
		quartile2 = new EfficiencyIndicator();
		quartile3 = new EfficiencyIndicator();
		sampleSize = 0;
	}

	/**
	 * avg is not a parameter and yourSize stays 0, so both must be set separately.
	 */
	public Benchmark(BusinessDate benchDate, EfficiencyIndicator min, EfficiencyIndicator max,
			EfficiencyIndicator quartile1, EfficiencyIndicator quartile2, EfficiencyIndicator quartile3, int sampleSize) {
		this.benchDate = benchDate;
		this.min = min;
		this.max = max;
		this.quartile1 = quartile1;
		this.quartile2 = quartile2;
		this.quartile3 = quartile3;
		this.sampleSize = sampleSize;
	}

	public BusinessDate getBenchDate() {
		return benchDate;
	}

	public void setBenchDate(BusinessDate benchDate) {
		this.benchDate = benchDate;
	}

	public EfficiencyIndicator getMin() {
		return min;
	}

	public void setMin(EfficiencyIndicator min) {
		this.min = min;
	}

	public EfficiencyIndicator getMax() {
		return max;
	}

	public void setMax(EfficiencyIndicator max) {
		this.max = max;
	}

	public EfficiencyIndicator getAvg() {
		return avg;
	}

	public void setAvg(EfficiencyIndicator avg) {
		this.avg = avg;
	}

	public EfficiencyIndicator getQuartile1() {
		return quartile1;
	}

	public void setQuartile1(EfficiencyIndicator quartile1) {
		this.quartile1 = quartile1;
	}

	public EfficiencyIndicator getQuartile2() {
		return quartile2;
	}

	public void setQuartile2(EfficiencyIndicator quartile2) {
		this.quartile2 = quartile2;
	}

	public EfficiencyIndicator getQuartile3() {
		return quartile3;
	}

	public void setQuartile3(EfficiencyIndicator quartile3) {
		this.quartile3 = quartile3;
	}

	public int getSampleSize() {
		return sampleSize;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	/**
	 * yourSize is 0 after either constructor until set.
	 */
	public int getYourSize() {
		return yourSize;
	}

	public void setYourSize(int yourSize) {
		this.yourSize = yourSize;
	}

	/**
	 * Hidden only from Swagger. Jackson still writes sampleResults whenever it is non-null.
	 */
	public List<ApplicationResult> getSampleResults() {
		return sampleResults;
	}

	public void setSampleResults(List<ApplicationResult> sampleResults) {
		this.sampleResults = sampleResults;
	}
}
