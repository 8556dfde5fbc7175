/*
 * Lists language technologies, each tied to a TechnologiesMaster group, an agent id string, a
 * display label and a flag for using the default model. Several entries can share one master.
 * TechnologiesMaster builds its primary list and its own default-model flag by scanning these
 * constants. fromAgentString resolves an agent id back to its constant by exact match.
 */
package com.brinorix.highlight.common.scan;

/**
 * technologies definition, each one attached to its master technology.
 */
public enum Technologies {
	/**
	 * Arguments are master, agent id, display label and default-model flag. C, CPP, HPP and CCPP
	 * all group under CCPP, and OBJC, OBJCPP and OBJHPP group under OBJCCPP.
	 */
	ABAP(TechnologiesMaster.ABAP, "Abap", "ABAP",false),
	C(TechnologiesMaster.CCPP, "C", "C",false),
	COBOL(TechnologiesMaster.COBOL, "Cobol", "Cobol",false),
	CPP(TechnologiesMaster.CCPP, "Cpp", "C++",false),
	CSHARP(TechnologiesMaster.CSHARP, "CS", "C#",false),
	/**
	 * Shares the display "C++" with CPP, so the label alone cannot tell them apart; their agent
	 * ids differ.
	 */
	HPP(TechnologiesMaster.CCPP, "Hpp", "C++",false),
	JAVA(TechnologiesMaster.JAVA, "Java", "Java",false),
	JS(TechnologiesMaster.JS, "JS", "JavaScript",false),
	KSH(TechnologiesMaster.KSH, "Ksh", "Ksh",false),
	NSDK(TechnologiesMaster.NSDK, "Nsdk", "Nsdk",false),
	OBJC(TechnologiesMaster.OBJCCPP, "ObjC", "Objective C",false),
	OBJCPP(TechnologiesMaster.OBJCCPP, "ObjCpp", "Objective C++",false),
	OBJHPP(TechnologiesMaster.OBJCCPP, "ObjHpp", "Objective Hpp",false),
	PHP(TechnologiesMaster.PHP, "PHP", "PHP",false),
	PL1(TechnologiesMaster.PL1, "PL1", "PL/I",false),
	PLSQL(TechnologiesMaster.PLSQL, "PlSql", "Pl/Sql",false),
	TSQL(TechnologiesMaster.TSQL, "TSql", "T/Sql",false),
	VB(TechnologiesMaster.VB, "VbDotNet", "VB/VB.Net",false),
	JSP(TechnologiesMaster.JSP, "JSP", "JSP",false),
	PYTHON(TechnologiesMaster.PYTHON, "Python", "Python",false),
	POWERBUILDER_AIP(TechnologiesMaster.POWERBUILDER_AIP, "Powerbuilder_AIP", "Powerbuilder_AIP",false),
	/**
	 * This is one of the entries with the flag set to true, which makes TechnologiesMaster.DEFAULT
	 * report isUsingDefaultModel as true.
	 */
	DEFAULT(TechnologiesMaster.DEFAULT,"Default","Default",true),
	COFFEESCRIPT(TechnologiesMaster.COFFEESCRIPT,"Coffeescript","Coffeescript",true),
	TYPESCRIPT(TechnologiesMaster.TYPESCRIPT,"Typescript","Typescript", false),
	SCALA(TechnologiesMaster.SCALA, "Scala", "Scala", false),
	SWIFT(TechnologiesMaster.SWIFT, "Swift", "Swift", false),
	PERL(TechnologiesMaster.PERL, "Perl", "Perl", true),
	GO(TechnologiesMaster.GO, "Go", "Go", false),
	RUBY(TechnologiesMaster.RUBY,"Ruby", "Ruby", true),
	LUA(TechnologiesMaster.LUA,"Lua", "Lua", true),
	DELPHI(TechnologiesMaster.DELPHI, "Delphi", "Delphi", true),
	RUST(TechnologiesMaster.RUST, "Rust", "Rust", true),
	COLDFUSION(TechnologiesMaster.COLDFUSION, "Coldfusion", "Coldfusion", true),
	ERLANG(TechnologiesMaster.ERLANG, "Erlang", "Erlang", true),
	POWERBUILDER(TechnologiesMaster.POWERBUILDER, "Powerbuilder", "Powerbuilder", true),
	REXX(TechnologiesMaster.REXX, "Rexx", "Rexx", true),
	FS(TechnologiesMaster.FS, "FS", "FS", true),
	LISP(TechnologiesMaster.LISP, "Lisp", "Lisp", true),
	ADA(TechnologiesMaster.ADA, "Ada", "Ada", true),
	FORTRAN(TechnologiesMaster.FORTRAN, "Fortran", "Fortran", true),
	SMALLTALK(TechnologiesMaster.SMALLTALK, "Smalltalk", "Smalltalk", true),
	MATLAB(TechnologiesMaster.MATLAB, "Matlab", "Matlab", true),
	R(TechnologiesMaster.R, "R", "R", true),
	ASSEMBLY(TechnologiesMaster.ASSEMBLY,"Assembly","Assembly", true),
	GROOVY(TechnologiesMaster.GROOVY, "Groovy", "Groovy", false),
	KOTLIN(TechnologiesMaster.KOTLIN, "Kotlin", "Kotlin", false),
	APEX(TechnologiesMaster.APEX, "Apex", "Apex", true),
	NATURAL(TechnologiesMaster.NATURAL, "Natural", "Natural", true),
	MYSQL(TechnologiesMaster.MYSQL, "MySQL", "MySQL", true),
	POSTGRES(TechnologiesMaster.POSTGRES,"PostgreSQL","PostgreSQL", true),
	DB2(TechnologiesMaster.DB2, "DB2", "DB2", true),
	CLOJURE(TechnologiesMaster.CLOJURE, "Clojure", "Clojure", false),
	/**
	 * Its agent id "CCpp" equals the CCPP master's own, so the same string resolves both here and
	 * in TechnologiesMaster.fromAgentId.
	 */
	CCPP(TechnologiesMaster.CCPP, "CCpp", "C/C++", false),

	MARIADB(TechnologiesMaster.MARIADB, "MariaDB", "MariaDB", true),
	JCL(TechnologiesMaster.JCL,"JCL","JCL", true),
	IMSDB(TechnologiesMaster.IMSDB,"IMSDB","IMS DB", true),
	IMSDC(TechnologiesMaster.IMSDC,"IMSDC","IMS DC", true),
	CICS(TechnologiesMaster.CICS,"CICS","CICS", true);

	private String agentId;
	private String display;
	/**
	 * Read per technology, then ORed over a master's primaries by
	 * TechnologiesMaster.isUsingDefaultModel.
	 */
	private boolean usingDefaultModel;
	private TechnologiesMaster technologyMaster;

	Technologies(TechnologiesMaster technologyMaster, String agentId,
			String display, boolean usingDefaultModel) {
		this.agentId = agentId;
		this.display = display;
		this.technologyMaster = technologyMaster;
		this.usingDefaultModel = usingDefaultModel;
	}

	public String getAgentId() {
		return this.agentId;
	}

	public TechnologiesMaster getMasterTechnology() {
		return this.technologyMaster;
	}

	public String getDisplay() {
		return this.display;
	}

	public boolean isUsingDefaultModel() {
		return this.usingDefaultModel;
	}

	/**
	 * Matches agentId exactly and case-sensitively, so "Java" returns JAVA while "java" returns
	 * null. Null input or an unknown id gives null. Each agent id appears once, so at most one
	 * constant matches.
	 */
	public static Technologies fromAgentString(String idAgent) {
		if (idAgent == null) {
			return null;
		}
		for (Technologies t : Technologies.values()) {
			if (idAgent.equals(t.agentId)) {
				return t;
			}
		}
		return null;
	}

}
