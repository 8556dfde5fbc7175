/*
 * Analysis statuses, each stored with a one-letter code, plus a rule for folding another status
 * into this one.
 */
package com.brinorix.highlight.common.scan;

public enum AnalysisStatus{
	Processing("P"),
	Complete("C"),
	Fail("F"),

	@Deprecated
	Differential("D"),
	CompleteWithWarning("W");

	String status;
	AnalysisStatus(String status) {
		this.status = status;
	}

	/**
	 * Processing in the incoming status always wins, and Complete keeps this. A Fail with a
	 * warning reason turns anything but Fail into CompleteWithWarning, while a blocking reason
	 * gives Fail. reason is read only for Fail and must then be non-null.
	 */
	public AnalysisStatus aggregate(AnalysisStatus status, AnalysisFailureReason reason) {
		switch (status){
			case Processing:
				return Processing;
			case Complete:
				return this;
			case Fail:
				if (reason.getWarning()){
					if (this == Fail) {
						return this;
					}else {
						return CompleteWithWarning;
					}
				}else{
					return Fail;
				}
				default:
					return this;
		}
	}
}
