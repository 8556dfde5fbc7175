package com.brinorix.highlight.business;

/**
 * Status of an e-mail address, stored in the database as a one-letter code.
 */
public enum EMailStatus {

	active("A"),
	needValidation("V"),
	inactive("I");

	private String dbValue="";

	EMailStatus(String dbValue){
		this.dbValue = dbValue;
	}

	public String getDbValue(){
		return dbValue;
	}

	/**
	 * Returns null for a null or unknown code. The comparison is case-sensitive.
	 */
	public static EMailStatus fromDbValue(String dbValue){
		for(EMailStatus mailStatus : EMailStatus.values()){
			if(mailStatus.dbValue.equals(dbValue))
				return mailStatus;
		}
		return null;
	}

}
