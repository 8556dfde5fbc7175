/*
 * Fixed catalogue of cloud compatibility categories, each carrying a display name (stored in the
 * rule field), a short description and a documentation reference. The constructor routes its three
 * arguments through the setters, so each constant starts with exactly what it declares until a
 * setter replaces a value. Every constant shown passes an empty short description and the same
 * documentation reference.
 */
package com.brinorix.highlight.common.cloud;

public enum CompatibilityCategory {
	Persistant_Files("Persistent Files","","https://doc.casthighlight.com"),
	Temporary_Files("Temporary Files","","https://doc.casthighlight.com"),
	App_Settings_Configuration("Application Settings Configuration","","https://doc.casthighlight.com"),
	Registry_Settings("Registry Settings","","https://doc.casthighlight.com"),
	Shared_Caching("Shared Caching","","https://doc.casthighlight.com"),
	Application_Logs("Application Logs","","https://doc.casthighlight.com"),
	SensitiveData_Storage_Protection("Sensitive Data Storage Protection","","https://doc.casthighlight.com"),
	Data_Encryption_Keys("Data Encryption Key","","https://doc.casthighlight.com"),
	Users_Authentication("Security & User Authentication","","https://doc.casthighlight.com"),
	Code_Execution("Code Execution","","https://doc.casthighlight.com"),
	Services_Scheduled_Task("Services and Scheduled Tasks","","https://doc.casthighlight.com"),
	InterApplication_Messaging("Inter Application Messaging","","https://doc.casthighlight.com"),
	Access_Control_List("Access Control List","","https://doc.casthighlight.com"),
	Execution_Environment("Execution Environment","","https://doc.casthighlight.com"),
	Third_Party_External_Dependency("Third Party External Dependency","","https://doc.casthighlight.com"),
	Process_Management("Process management","","https://doc.casthighlight.com"),
	Mainframe("IBM Mainframes","","https://doc.casthighlight.com"),
	InterApplication_Middleware("Inter Application Middleware","","https://doc.casthighlight.com"),
	BigData_Analysis("Big data & analysis technologies","","https://doc.casthighlight.com"),
	Search_Engine_Analysis("Cloud based search engine","","https://doc.casthighlight.com"),
	FaaS_Serverless("Function as a service (FaaS)","","https://doc.casthighlight.com");

	/**
	 * Holds display text such as "Persistent Files"; the constant Persistant_Files keeps its own
	 * spelling, so lookups through name() or valueOf need the constant spelling, not this text.
	 */
	private String rule;
	private String shortDesc;
	private String docHRef;

	CompatibilityCategory(String rule, String shortDesc, String docHRef) {
		setRule(rule);
		setShortDesc(shortDesc);
		setDocHRef(docHRef);
	}

	public String getRule() {
		return rule;
	}

	/**
	 * Enum constants are single shared instances, so any setter here changes the value every
	 * caller sees for the rest of the JVM's life.
	 */
	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public String getDocHRef() {
		return docHRef;
	}

	public void setDocHRef(String docHRef) {
		this.docHRef = docHRef;
	}

}
