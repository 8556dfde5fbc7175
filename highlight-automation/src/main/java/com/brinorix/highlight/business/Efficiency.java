/*
 * Holds a code-line count and a file count as plain mutable ints.
 */
package com.brinorix.highlight.business;

public class Efficiency {
	private int numberOfCodeLines;
	private int numberOfFiles;
	private int quartile;

	public Efficiency(int numberOfCodeLines,int numberOfFiles){
		this.numberOfCodeLines=numberOfCodeLines;
		this.numberOfFiles=numberOfFiles;
		this.quartile=0;
	
	}
	/**
	 * Delegates with both counts at zero, so a default instance reads 0 for each count.
	 */
	public Efficiency() {
		this(0,0);
	}

	public int getNumberOfCodeLines() {
		return numberOfCodeLines;
	}

	public void setNumberOfCodeLines(int numberOfCodeLines) {
		this.numberOfCodeLines = numberOfCodeLines;
	}

	public int getNumberOfFiles() {
		return numberOfFiles;
	}

	public void setNumberOfFiles(int numberOfFiles) {
		this.numberOfFiles = numberOfFiles;
	}

}
