/*
 * Defines the fixed catalogue of cloud-compatibility rules used elsewhere in the program. Each
 * constant carries a category, a display label, a BLOCKER or BOOSTER type, an optional target
 * platform, a point value, an impact bitmask and a possibly null criticality, plus optional
 * effort, containerization and transferability settings. Every overloaded constructor ends in one
 * base constructor, which seeds the blocker effort from EffortPatternValue.defaultValueHour(); the
 * wider overloads then overwrite effort and containerization only for blockers and transferability
 * only for boosters. Sub-rules reuse a parent constant's scoring, getValue looks rules up by
 * constant name, and a custom Jackson serializer writes each rule either wrapped in its own object
 * or merged into an enclosing one.
 */
package com.brinorix.highlight.common.cloud;

import com.brinorix.highlight.common.effort.EffortPatternValue;
import com.brinorix.highlight.common.time.TimeUnit;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.util.NameTransformer;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Routes every Jackson write of a rule through the nested Serializer. A rule is therefore emitted
 * as a set of descriptive fields (id, display, documentation anchor, type, platform, criticality,
 * impact letters) rather than Jackson's default of the bare constant name.
 */
@JsonSerialize(using = CompatibilityRules.Serializer.class)
public enum CompatibilityRules {

	// MALUS
	Use_Access_Control(CompatibilityCategory.Access_Control_List,"Using Access Control List", RuleType.BLOCKER, 80, 7, Criticality.Critical, new EffortPatternValue(90, TimeUnit.min)),
	/**
	 * The six-argument shape resolves to the constructor with no platform and no effort. This
	 * blocker therefore keeps the default effort seeded by the base constructor and has no
	 * containerization configuration.
	 */
	Use_DirectAccess_Console_Debug(CompatibilityCategory.Application_Logs, "Direct access to console & debug", RuleType.BLOCKER, 1, 1, Criticality.Low),
	/**
	 * Effort plus containerization goes through the nine-argument chain. Both values are kept
	 * because the type is BLOCKER, so getContainerizationDefinition returns this Low/8
	 * configuration rather than null.
	 */
	Use_Configuration_Except_WebConfig(CompatibilityCategory.App_Settings_Configuration,"Using other configuration files than Web configuration", RuleType.BLOCKER, 1, 1, Criticality.Low, new EffortPatternValue(15, TimeUnit.min), new ContainerizationConfiguration(Criticality.Low, 8)),
	Use_COM_Components(CompatibilityCategory.Code_Execution, "Using COM Components", RuleType.BLOCKER,15, 3, Criticality.High, new EffortPatternValue(2, TimeUnit.hour), new ContainerizationConfiguration(Criticality.High, 8)),
	Use_Crypto_API(CompatibilityCategory.Data_Encryption_Keys, "Using Crypto API", RuleType.BLOCKER,8, 7, Criticality.Low, new EffortPatternValue(15, TimeUnit.min)),

	Application_Server_Dependencies(CompatibilityCategory.Execution_Environment,"Application server dependencies",RuleType.BLOCKER,15,2,Criticality.Low, new EffortPatternValue(1, TimeUnit.hour)),
	Use_File_System(CompatibilityCategory.Execution_Environment, "Using file system",RuleType.BLOCKER,16,7,Criticality.Medium, new EffortPatternValue(15, TimeUnit.min), new ContainerizationConfiguration(Criticality.Medium, 4)),
	Use_OS_Dependency(CompatibilityCategory.Execution_Environment, "Using system DLLs",RuleType.BLOCKER,15,3,Criticality.High, new EffortPatternValue(10, TimeUnit.min), new ContainerizationConfiguration(Criticality.High, 8)),
	Use_InterApplication_MiddleWare(CompatibilityCategory.InterApplication_Messaging, "Using a middleware application",RuleType.BLOCKER,16,7,Criticality.Medium, new EffortPatternValue(1, TimeUnit.hour), new ContainerizationConfiguration(Criticality.Medium, 4)),
	Directory_Manipulation_Practice(CompatibilityCategory.Persistant_Files, "Perform Directory Manipulation", RuleType.BLOCKER,8,7,Criticality.Medium, new EffortPatternValue(15, TimeUnit.min), new ContainerizationConfiguration(Criticality.Medium, 4)),
	File_Manipulation_Practice(CompatibilityCategory.Persistant_Files, "Perform File Manipulation", RuleType.BLOCKER,8,7,Criticality.Medium, new EffortPatternValue(15, TimeUnit.min), new ContainerizationConfiguration(Criticality.Medium, 4)),
	Use_Registry_Class(CompatibilityCategory.Registry_Settings, "Using Windows registry", RuleType.BLOCKER,6,3,Criticality.Medium,new EffortPatternValue(15, TimeUnit.min), new ContainerizationConfiguration(Criticality.Medium, 8)),
	Use_Direct_RDBMS_Access(CompatibilityCategory.SensitiveData_Storage_Protection, "Using connection strings for database connection",RuleType.BLOCKER,8,7,Criticality.Low, new EffortPatternValue(15, TimeUnit.min), new ContainerizationConfiguration(Criticality.Low, 8)),
	Use_Connexion_String(CompatibilityCategory.SensitiveData_Storage_Protection, "Using a connexion string",RuleType.BLOCKER,8,7,Criticality.Low),
	/**
	 * Null criticality is accepted: nothing checks it, and the serializer writes an empty string
	 * for this rule and for Use_ThirdPary_Dependencies. A sub-rule declared with this constant as
	 * parent would fail at class initialisation, because the sub-rule constructor reads
	 * criticality with Optional.get(), which throws NoSuchElementException on an empty value.
	 */
	Use_MainProgram_As_WindowsService(CompatibilityCategory.Services_Scheduled_Task,"Using a Windows Service", RuleType.BLOCKER,40,0,null),
	Temporary_Directory_In_Environment(CompatibilityCategory.Temporary_Files,"Using temporary directory",RuleType.BLOCKER,5,0,null),	
	
	Access_To_Environment_Variable(CompatibilityCategory.Execution_Environment, "Access to environment variable",RuleType.BLOCKER,8,7,Criticality.Low, new EffortPatternValue(15, TimeUnit.min), new ContainerizationConfiguration(Criticality.Medium, 8)),
	Use_GetTempPath(CompatibilityCategory.Temporary_Files, "Using GetTempPath", RuleType.BLOCKER,8,7,Criticality.Low, new EffortPatternValue(15, TimeUnit.min), new ContainerizationConfiguration(Criticality.Low, 8)),
	Use_ThirdPary_Dependencies(CompatibilityCategory.Third_Party_External_Dependency, "Using third-party dependencies", RuleType.BLOCKER,3,0,null),
	Use_Impersonate_Identity(CompatibilityCategory.Users_Authentication, "Using impersonate Identity", RuleType.BLOCKER,80,7,Criticality.Critical),
	Use_WebForm_Authentication(CompatibilityCategory.Users_Authentication, "Using Webform Authentication",RuleType.BLOCKER,8,7,Criticality.Low, new EffortPatternValue(1, TimeUnit.hour), new ContainerizationConfiguration(Criticality.Medium, 5)),
	Use_Windows_Authentication(CompatibilityCategory.Users_Authentication, "Use of Windows Authentication", RuleType.BLOCKER,16,7,Criticality.Medium,new EffortPatternValue(1, TimeUnit.hour), new ContainerizationConfiguration(Criticality.Medium, 5)),
	Use_SecuredProtocols(CompatibilityCategory.Users_Authentication, "Use of unsecured network protocols (HTTP, FTP)", RuleType.BLOCKER,8,1,Criticality.Low, new EffortPatternValue(10, TimeUnit.min), new ContainerizationConfiguration(Criticality.Low, 1)),  //This rule will be exploded in following two rules
	/**
	 * A sub-rule's parent must be declared above it, since an enum constant cannot name a later
	 * constant in its arguments. This sub-rule inherits BLOCKER, 8 points, impact 1 and Low
	 * criticality from Use_SecuredProtocols. It does not inherit the parent's 10-minute effort or
	 * its containerization: the chain ends in the base constructor, which gives the default effort
	 * and leaves containerization null.
	 */
	Use_SecuredProtocolsHTTP(Use_SecuredProtocols, CompatibilityCategory.Users_Authentication, "Use of unsecured network protocols (HTTP)"),
	Use_SecuredProtocolsFTP(Use_SecuredProtocols, CompatibilityCategory.Users_Authentication, "Use of unsecured network protocols (FTP)"),
	Use_Hardcoded_IP_Address(CompatibilityCategory.Execution_Environment, "Using hardcoded network IP address (IPV4, IPV6)",RuleType.BLOCKER,8,1,Criticality.Low, new EffortPatternValue(10, TimeUnit.min), new ContainerizationConfiguration(Criticality.Medium, 1)),
	Use_WCF_Service(CompatibilityCategory.Users_Authentication,"Use of WCF (Windows Communication Foundation) services", RuleType.BLOCKER,8,3,Criticality.Low, new EffortPatternValue(10, TimeUnit.min)),	//this rule has two sub rules
	/**
	 * These sub-rules inherit impact 3 from Use_WCF_Service, so the serializer writes "CF" for
	 * them. Unlike the SecuredProtocols children, getDocumentationURL does not fold their names
	 * onto the parent, so each links to an anchor of its own name.
	 */
	Use_WCF_Service_WebConf(Use_WCF_Service, CompatibilityCategory.Users_Authentication, "Use of WCF services in web.config file"),
	Use_WCF_Service_AppConf(Use_WCF_Service, CompatibilityCategory.Users_Authentication, "Use of WCF services in app.config file"),
	
	Launch_Sub_Processes(CompatibilityCategory.Process_Management, "Launching sub processes",RuleType.BLOCKER,8,1,Criticality.Low),
	DB_Access_MySQL(CompatibilityCategory.Execution_Environment, "Using MySQL commands deprecated" ,RuleType.BLOCKER,8,1,Criticality.Low),

	Use_Stateful_Session(CompatibilityCategory.Persistant_Files, "Using stateful session (Servlet)" ,RuleType.BLOCKER,15,7,Criticality.High, new EffortPatternValue(10, TimeUnit.min), new ContainerizationConfiguration(Criticality.High, 5)),
	Use_Stateful_Session_Spring(CompatibilityCategory.Persistant_Files, "Using stateful session (Spring)" ,RuleType.BLOCKER,15,7,Criticality.High),
	Use_Auto_Generated_Machine_Key(CompatibilityCategory.Data_Encryption_Keys, "Using auto generated Machine Key",RuleType.BLOCKER,15,4,Criticality.High),
	Avoid_Code_Skipped(CompatibilityCategory.Code_Execution, "Avoid code that can accidentally get skipped" ,RuleType.BLOCKER,6,1,Criticality.Medium, new EffortPatternValue(5, TimeUnit.min)),
	Use_SQL_Database_Unsecure_Authentication(CompatibilityCategory.SensitiveData_Storage_Protection, "Use an unsecured connection string" ,RuleType.BLOCKER,6,1,Criticality.Medium, new EffortPatternValue(15, TimeUnit.min), new ContainerizationConfiguration(Criticality.Low, 8)),
	Use_HTTPProtocol(CompatibilityCategory.Users_Authentication, "Hardcoded URLs using HTTP protocol", RuleType.BLOCKER,1,1,Criticality.Low, new EffortPatternValue(15, TimeUnit.min)),
	Use_FTPProtocol(CompatibilityCategory.Users_Authentication, "Hardcoded URLs using FTP protocol", RuleType.BLOCKER,1,1,Criticality.Low, new EffortPatternValue(15, TimeUnit.min)),
	Use_LDAPProtocol(CompatibilityCategory.Users_Authentication, "Hardcoded URLs using LDAP protocol", RuleType.BLOCKER,1,1,Criticality.Low, new EffortPatternValue(15, TimeUnit.min)),
	Use_UnSecuredAPI(CompatibilityCategory.Users_Authentication, "Use of an unsecured API",RuleType.BLOCKER,1,1,Criticality.Medium, new EffortPatternValue(15, TimeUnit.min)),
	Use_Unsecured_Data_Strings(CompatibilityCategory.Users_Authentication, "Use of an unsecured data string", RuleType.BLOCKER,40,5,Criticality.Critical, new EffortPatternValue(1, TimeUnit.hour)),
	Use_EventLog_CCpp(CompatibilityCategory.Application_Logs, "Logging to event viewer on Windows", RuleType.BLOCKER,8,5,Criticality.Low),


	/**
	 * Passing a platform selects the seven-argument constructor. That constructor sets no parent
	 * and keeps the default blocker effort. Impact 5 is CODING|ARCHITECTURE, which the serializer
	 * writes as "CA".
	 */
	Use_DbDriverDbLib_AZU(		CompatibilityCategory.Execution_Environment,		"Use of database driver incompatibility (PDO_DBLIB)",RuleType.BLOCKER,	RulePlatform.Azure,	1,	5,	Criticality.Medium),
	Use_SendMail(		CompatibilityCategory.Execution_Environment,		"Use of sendmail utility on Paas instead of specific email sending library",RuleType.BLOCKER,	1,	5,	Criticality.Medium),
	Use_ActiveDirectoryAuthentication(		CompatibilityCategory.Users_Authentication,		"Use of LDAP/AD authentication",RuleType.BLOCKER,	1,	5,	Criticality.Medium),

	//------ MainFrame rules --------------------------------------
	Use_HexaConstants(	CompatibilityCategory.Code_Execution,	"Avoid using hexadecimal constants in mainframes",RuleType.BLOCKER,	8,	1,	Criticality.High),
	/**
	 * Impact 1 sets only the CODING bit, so these mainframe blockers serialize impact as "C", and
	 * Impact.decodeToArray gives a single "Coding" entry.
	 */
	Use_DISPLAY_statement(	CompatibilityCategory.Code_Execution,	"Avoid using DISPLAY statements in mainframes",RuleType.BLOCKER,	8,	1,	Criticality.Low),
	Use_ALTER_statement(	CompatibilityCategory.Code_Execution,	"Avoid using ALTER statements in mainframes",RuleType.BLOCKER,	8,	1,	Criticality.Low),
	Use_PackedDecimal(	CompatibilityCategory.Code_Execution,	"Avoid using packed Decimal unique way of representation of decimal data in mainframes",RuleType.BLOCKER,	8,	1,	Criticality.Low),
	Use_Binary(	CompatibilityCategory.Code_Execution,	"Avoid using binary data type in mainframes",RuleType.BLOCKER,	8,	1,	Criticality.Low),
	Use_CAPanvaletCommand(	CompatibilityCategory.Code_Execution,	"Avoid using CA Panvalet Command in mainframes specific of Z/OS",RuleType.BLOCKER,	8,	1,	Criticality.High),
	Use_DLICalls(	CompatibilityCategory.Execution_Environment,	"Avoid using DL/I Calls",RuleType.BLOCKER,	8,	1,	Criticality.High),
	Use_DoubleByteCharacter(	CompatibilityCategory.Code_Execution,	"Avoid using Double Byte character in mainframes",RuleType.BLOCKER,	8,	1,	Criticality.Low),
	Use_GOTO_statement(	CompatibilityCategory.Code_Execution,	"Avoid using GOTO statements in mainframes",RuleType.BLOCKER,	8,	1,	Criticality.High),
	Use_DecimalPointComma(	CompatibilityCategory.Code_Execution,	"Avoid using DECIMAL POINT IS A COMMA clause in mainframes specific to Z/OS",RuleType.BLOCKER,	8,	1,	Criticality.Low),
	Use_CurrencySign(	CompatibilityCategory.Code_Execution,	"Avoid using CURRENCY SIGN clause in mainframes specific to Z/OS",RuleType.BLOCKER,	8,	1,	Criticality.Low),
	Use_OccurClause(	CompatibilityCategory.Execution_Environment,	"Avoid using OCCURS clause in mainframes",RuleType.BLOCKER,	8,	1,	Criticality.Low),
	Use_RedefinesClause(	CompatibilityCategory.Execution_Environment,	"Avoid using REDEFINES clause in mainframes",RuleType.BLOCKER,	8,	1,	Criticality.Low),
	Use_DummyTable(	CompatibilityCategory.Code_Execution,	"Avoid using the SYSIBM.SYSDUMMY1 dummy table in mainframes",RuleType.BLOCKER,	8,	1,	Criticality.Low),
		
	//------ Cloud specific rules --------------------------------------
	Use_SQL_Semantic_Search_AZU(CompatibilityCategory.Code_Execution, "Using semantic search (SEMANTICKEYPHRASETABLE) - Not supported in Azure SQL Database",RuleType.BLOCKER,RulePlatform.Azure,8,1,Criticality.Low),
	/**
	 * Platform plus effort resolves to the constructor that replaces the default effort with this
	 * one-hour value. The neighbouring Azure SQL rules pass no effort and keep the default.
	 */
	Use_SQL_FnMyPermissions_AZU(CompatibilityCategory.Code_Execution, "Using function 'fn_my_permissions' - Not supported in Azure SQL Database",RuleType.BLOCKER,RulePlatform.Azure,8,1,Criticality.Low,new EffortPatternValue(1, TimeUnit.hour)),
	Use_SQL_SpAddMessage_AZU(CompatibilityCategory.Code_Execution, "Using function 'sp_addmessage' - Not supported in Azure SQL Database",RuleType.BLOCKER,RulePlatform.Azure,8,1,Criticality.Low),
	Use_SQL_Get_VirtualServerNodes(CompatibilityCategory.Code_Execution, "Using  functions 'fn_get_sql', 'fn_virtualservernodes' - Not supported in Azure SQL Database",RuleType.BLOCKER,RulePlatform.Azure,8,1,Criticality.Low),
	Use_SQL_Open_Functions_AZU(CompatibilityCategory.Code_Execution, "Using OPEN functions ('OPENQUERY', 'OPENROWSET', 'OPENDATASOURCE') - Not supported in Azure SQL Database",RuleType.BLOCKER,RulePlatform.Azure,8,1,Criticality.Low),
	Use_SQL_USE_Statements_AZU(CompatibilityCategory.Code_Execution, "Using USE statements - Not supported in Azure SQL Database",RuleType.BLOCKER,RulePlatform.Azure,8,1,Criticality.Low),
	Use_SQL_CREATE_CREDENTIAL_AZU(CompatibilityCategory.Code_Execution, "Using function 'CREATE CREDENTIAL' - Not supported in Azure SQL Database",RuleType.BLOCKER,RulePlatform.Azure,8,1,Criticality.Low),
	Use_SQL_ALTER_DATABASE_AZU(CompatibilityCategory.Code_Execution, "Using function 'ALTER DATABASE' - Not supported in Azure SQL Database",RuleType.BLOCKER,RulePlatform.Azure,8,1,Criticality.Low),
	
	Detect_Use_Log4net(CompatibilityCategory.Application_Logs, "Detect usage of Log4Net",RuleType.BLOCKER,8,3,Criticality.Low, new EffortPatternValue(15, TimeUnit.min)),
	/**
	 * A point value of 0 makes getMalusPoint return 0 for these CloudFoundry blockers, even though
	 * their type is BLOCKER. Impact 7 sets CODING, FRAMEWORK and ARCHITECTURE and serializes as
	 * "CFA".
	 */
	Use_System_ServiceProcess(CompatibilityCategory.Services_Scheduled_Task, "Using System.ServiceProcess (Windows services)",RuleType.BLOCKER,RulePlatform.CloudFoundry,0,7,Criticality.High),
	Use_EventLog(CompatibilityCategory.Application_Logs, "Using EventLog in System.Diagnostics namespace", RuleType.BLOCKER, RulePlatform.CloudFoundry,0,7,Criticality.Low),
	Use_Sub_Processes(CompatibilityCategory.Execution_Environment,"Using New Process in System.Diagnostics namespace",RuleType.BLOCKER,RulePlatform.CloudFoundry,0,7,Criticality.High),
		
	Use_CDI_Beans_Configuration(CompatibilityCategory.Code_Execution,"Using CDI Beans Configuration",RuleType.BLOCKER,RulePlatform.CloudFoundry,0,7,Criticality.High),
	Use_Weblogic(CompatibilityCategory.Execution_Environment,"Using Oracle WebLogic",RuleType.BLOCKER,RulePlatform.CloudFoundry,0,4,Criticality.High),
	Use_Websphere(CompatibilityCategory.Execution_Environment,"Using IBM WebSphere",RuleType.BLOCKER,RulePlatform.CloudFoundry,0,4,Criticality.High),
	Use_JBoss(CompatibilityCategory.Execution_Environment,"Using JBoss Application Server",RuleType.BLOCKER,RulePlatform.CloudFoundry,0,4,Criticality.High),
	Use_JEEConfiguration(CompatibilityCategory.Execution_Environment,"Using JEE Configuration",RuleType.BLOCKER,RulePlatform.CloudFoundry,0,4,Criticality.High),


	
	
	/* BOOSTER */
	
	Use_Explicit_Logging_API(CompatibilityCategory.Application_Logs,"Correct usage of Logging",RuleType.BOOSTER,40,0,Criticality.Low),
	
	/**
	 * Boosters get no effort: the base constructor sets defaultEffortPatternValue to null for any
	 * type other than BLOCKER. Impact 0 serializes as an empty string, and Impact.decodeToArray
	 * returns null for it.
	 */
	Use_WebConfig_File(CompatibilityCategory.App_Settings_Configuration, "Presence of a web configuration file", RuleType.BOOSTER, 20, 0,Criticality.Low),
	Use_Configuration_Manager(CompatibilityCategory.App_Settings_Configuration, "Using ConfigurationManager", RuleType.BOOSTER, 40, 0,Criticality.Low),

	Use_MySQL_Database(CompatibilityCategory.Execution_Environment, "Using MySQL database", RuleType.BOOSTER, 80,0,Criticality.Low),
	Use_MongoDB_Database(CompatibilityCategory.Execution_Environment,"Using MongoDB database", RuleType.BOOSTER, 80,0,Criticality.Low),
	Use_PostgreSQL_Database(CompatibilityCategory.Execution_Environment,"Using PostgreSQL database", RuleType.BOOSTER, 80,0,Criticality.Low),
	Use_Oracle_Database(CompatibilityCategory.Execution_Environment,"Using Oracle database", RuleType.BOOSTER, 80,0,Criticality.Low),
	Use_SQL_Server_Database(CompatibilityCategory.Execution_Environment, "Using SQL server database", RuleType.BOOSTER, 80,0,Criticality.Low),
	Use_RetryPatterns(CompatibilityCategory.Code_Execution, "Using retry patterns (RetryPolicy, RetryManager...)", RuleType.BOOSTER, 40, 0,Criticality.Low),

	Use_InMemoryRedis(CompatibilityCategory.Third_Party_External_Dependency, "Using a Cloud-based cache in-memory database (Redis)", RuleType.BOOSTER, 40,0,Criticality.Low),
	Use_InMemoryMemcached(CompatibilityCategory.Third_Party_External_Dependency, "Using a Cloud-based cache in-memory database (Memcached)",RuleType.BOOSTER,40,0,Criticality.Low),
	Use_Kubernetes(CompatibilityCategory.Execution_Environment, "Using Kubernetes product open-source platform for managing containerized workloads and services",RuleType.BOOSTER,40,0,Criticality.Low),
	Use_Docker(CompatibilityCategory.Execution_Environment, "Using Docker product open-source platform for managing containerized workloads and services",RuleType.BOOSTER,40,0,Criticality.Low),


	Use_JSONParsing(CompatibilityCategory.InterApplication_Middleware, "Using a processing JSON input", RuleType.BOOSTER,40,0,Criticality.Low),
	Use_XMLParsing(CompatibilityCategory.InterApplication_Middleware, "Using a processing XML input",RuleType.BOOSTER,40,0,Criticality.Low),

	Use_Blockchain(CompatibilityCategory.Data_Encryption_Keys, "Using a Cloud-based Blockchain technology", RuleType.BOOSTER,40,0,Criticality.Low),

	Use_Data_Search_Engine(CompatibilityCategory.Application_Logs, "Using a Cloud-based search engine", RuleType.BOOSTER,40,0,Criticality.Low),

	Use_FaaS(CompatibilityCategory.FaaS_Serverless, "Using a Cloud-based function as a service (Serverless)", RuleType.BOOSTER,40,0,Criticality.Low),
	Use_BigDataTechnology(CompatibilityCategory.BigData_Analysis, "Using a Cloud-based big data & analysis technology", RuleType.BOOSTER,40,0,Criticality.Low),

	/**
	 * This constant and Use_Cloud_ActiveDirectory_AZU share the same label text but differ in
	 * category. getValue and the serializer's id tell them apart only by constant name.
	 */
	Use_CloudActiveDirectory_AZU(CompatibilityCategory.Code_Execution, "Using a Cloud-based Active Directory",RuleType.BOOSTER,RulePlatform.Azure,20,0,Criticality.Low),
	Use_Cloud_KeyVault_Encryption_AZU(CompatibilityCategory.Data_Encryption_Keys, "Using a Cloud-based encryption mechanism",RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low),
	Use_Cloud_KeyVault_AZU(CompatibilityCategory.SensitiveData_Storage_Protection, "Using a Cloud-based key storage",RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low),
	Use_Cloud_Storage_AZU(CompatibilityCategory.Registry_Settings, "Using a Cloud-based data storage", RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low),
	Use_Cloud_Database_AZU(CompatibilityCategory.Registry_Settings, "Using Azure database services", RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low),
	Use_Cloud_Scheduling_Service_AZU(CompatibilityCategory.Services_Scheduled_Task, "Using a Cloud-based task scheduling service", RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low),
	Use_CacheManagement_Framework_AZU(CompatibilityCategory.Shared_Caching, "Using a Cloud-based cache management framework", RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low),
	Use_Cloud_ActiveDirectory_AZU(CompatibilityCategory.Users_Authentication, "Using a Cloud-based Active Directory",RuleType.BOOSTER,RulePlatform.Azure,20,0,Criticality.Low),
	Use_Cloud_Service_Bus_AZU(CompatibilityCategory.InterApplication_Messaging, "Using a Cloud-based service bus", RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low),
	Use_Batch_AZU(CompatibilityCategory.Code_Execution, "Using a Cloud-based batch job orchestration", RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low),
	/**
	 * The ten-argument shape reaches the widest constructor. The two nulls change nothing, because
	 * effort and containerization are stored only for blockers. The transferability configuration
	 * is kept because this is a booster.
	 */
	Use_NoSQL_Storage_AZU(CompatibilityCategory.Execution_Environment, "Using NoSQL document storage (CosmosDB)", RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.proprietaryFormatDatabase)),
	Use_ContainerRegistry_AZU(CompatibilityCategory.Execution_Environment, "Using a Cloud-based container service", RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low),
	
	Use_Cloud_Access_Control_AWS(CompatibilityCategory.Access_Control_List, "Using a Cloud-based access control",RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low),
	Use_Cloud_Service_Bus_AWS(CompatibilityCategory.InterApplication_Messaging, "Using a Cloud-based service bus", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low),
	Use_Cloud_KeyVault_AWS(CompatibilityCategory.SensitiveData_Storage_Protection, "Using a Cloud-based key storage", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low),
	Use_CacheManagement_Framework_AWS(CompatibilityCategory.Shared_Caching, "Using a Cloud-based cache management framework", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low),
	Use_Cloud_ActiveDirectory_AWS(CompatibilityCategory.Users_Authentication, "Using a Cloud-based Active Directory",RuleType.BOOSTER,RulePlatform.AWS,20,0,Criticality.Low),
	Use_Batch_AWS(CompatibilityCategory.Code_Execution, "Using a Cloud-based batch job orchestration", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low),

	Use_Cloud_Database_AWS(CompatibilityCategory.Execution_Environment, "Using AWS database services", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low),
	Use_NoSQL_Storage_AWS(CompatibilityCategory.Execution_Environment, "Using NoSQL document storage", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.proprietaryFormatDatabase)),
	Use_Cloud_Storage_AWS(CompatibilityCategory.Registry_Settings, "Using a Cloud-based data storage", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low),
	Use_Cloud_Scheduling_Service_AWS(CompatibilityCategory.Services_Scheduled_Task, "Using a Cloud-based task scheduling service", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low),	
	Use_CloudIAM_AWS(CompatibilityCategory.Users_Authentication, "Using a Cloud-based IAM (Identity & Access Management) for managing specific resources access authorization",RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low),
	Use_BigDataTechnology_AWS(CompatibilityCategory.BigData_Analysis, "Using a Cloud-based big data & analysis technology", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low),
	Use_container_service_AWS(CompatibilityCategory.Execution_Environment, "Using a Cloud-based container service", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low),
	
	Use_BigDataTechnology_GCP(CompatibilityCategory.BigData_Analysis, "Using a Cloud-based big data & analysis technology", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),
	Use_container_service_GCP(CompatibilityCategory.Execution_Environment, "Using a Cloud-based container service", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),
	
	/**
	 * getDocumentationURL strips the platform suffix, so the AWS, Azure and GCP extended-storage
	 * rules all link to the same anchor, Use_Extended_Storage.
	 */
	Use_Extended_Storage_AWS(CompatibilityCategory.Registry_Settings, "Using cloud specific storage component",RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.storage)),
	Use_Extended_Storage_AZU(CompatibilityCategory.Registry_Settings, "Using cloud  specific storage component",RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.storage)),
	Use_Extended_Storage_GCP(CompatibilityCategory.Registry_Settings, "Using cloud specific storage component",RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.storage)),
	
	/**
	 * After suffix stripping, these three FaaS rules share the anchor Use_FaaS with the
	 * platform-less Use_FaaS constant declared earlier. The same holds for the ETL, DevOps, load
	 * balancer and monitoring triples below.
	 */
	Use_FaaS_AWS(CompatibilityCategory.FaaS_Serverless, "Using a Cloud-based function as a service (Serverless)", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.functionAsAService)),
	Use_FaaS_AZU(CompatibilityCategory.FaaS_Serverless, "Using a Cloud-based function as a service (Serverless)", RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.functionAsAService)),
	Use_FaaS_GCP(CompatibilityCategory.FaaS_Serverless, "Using a Cloud-based function as a service (Serverless)", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.functionAsAService)),
	
	Use_ETL_AWS(CompatibilityCategory.InterApplication_Middleware, "Using ETLs (Extract Transform Load)", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.etl)),
	Use_ETL_AZU(CompatibilityCategory.InterApplication_Middleware, "Using ETLs (Extract Transform Load)", RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.etl)),
	Use_ETL_GCP(CompatibilityCategory.InterApplication_Middleware, "Using ETLs (Extract Transform Load)", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.etl)),
	
	Use_DevOps_IaC_AWS(CompatibilityCategory.Process_Management,	"Using Devops automation and IaC",RuleType.BOOSTER,	RulePlatform.AWS,	40,	0,	Criticality.Low, null, null, new TransferabilityConfiguration(TransferabilityCategory.devOpsAutomationAndIaC)),
	Use_DevOps_IaC_AZU(CompatibilityCategory.Process_Management,	"Using Devops automation and IaC",RuleType.BOOSTER,	RulePlatform.Azure,	40,	0,	Criticality.Low, null, null, new TransferabilityConfiguration(TransferabilityCategory.devOpsAutomationAndIaC)),
	Use_DevOps_IaC_GCP(CompatibilityCategory.Process_Management,	"Using Devops automation and IaC",RuleType.BOOSTER,	RulePlatform.GCP,	40,	0,	Criticality.Low, null, null, new TransferabilityConfiguration(TransferabilityCategory.devOpsAutomationAndIaC)),
	Use_LoadBalancer_AWS(CompatibilityCategory.Execution_Environment, "Using Load balancer", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.loadBalancing)),
	Use_LoadBalancer_AZU(CompatibilityCategory.Execution_Environment, "Using Load balancer", RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.loadBalancing)),
	Use_LoadBalancer_GCP(CompatibilityCategory.Execution_Environment, "Using Load balancer", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low, null, null,new TransferabilityConfiguration(TransferabilityCategory.loadBalancing)),
	Use_Monitoring_Service_AWS(CompatibilityCategory.Application_Logs, "Using Monitoring Service", RuleType.BOOSTER,RulePlatform.AWS,40,0,Criticality.Low, null, null ,new TransferabilityConfiguration(TransferabilityCategory.monitoringService)),
	Use_Monitoring_Service_AZU(CompatibilityCategory.Application_Logs, "Using Monitoring Service", RuleType.BOOSTER,RulePlatform.Azure,40,0,Criticality.Low, null, null ,new TransferabilityConfiguration(TransferabilityCategory.monitoringService)),
	Use_Monitoring_Service_GCP(CompatibilityCategory.Application_Logs, "Using Monitoring Service", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low, null, null ,new TransferabilityConfiguration(TransferabilityCategory.monitoringService)),
	


	
	/**
	 * The GCP suffix is stripped for the documentation anchor, so this rule links to the same
	 * anchor as the platform-less Use_Kubernetes booster.
	 */
	Use_Kubernetes_GCP(CompatibilityCategory.Third_Party_External_Dependency, "Using Kubernetes product open-source platform for managing containerized workloads and services",RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),
	Use_BigQuery_GCP(CompatibilityCategory.Third_Party_External_Dependency, "Using BigQuery product cloud data warehouse", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),
	Use_CloudDataStore_GCP(CompatibilityCategory.Third_Party_External_Dependency, "Using Cloud Datastore product NoSQL document database ", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),
	Use_BigTable_GCP(CompatibilityCategory.Third_Party_External_Dependency, "Using BigTable product fully managed NoSQL database service", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low, null, null ,new TransferabilityConfiguration(TransferabilityCategory.proprietaryFormatDatabase)),
	

	Use_CloudSpanner_GCP(CompatibilityCategory.Third_Party_External_Dependency, "Using Cloud Spanner product relational database service", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low, null, null ,new TransferabilityConfiguration(TransferabilityCategory.proprietaryFormatDatabase)),
	Use_InMemoryRedis_GCP(CompatibilityCategory.Third_Party_External_Dependency, "Using Cloud Memorystore for Redis fully managed in-memory data store service", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),

	Use_CloudIAM_GCP(CompatibilityCategory.Third_Party_External_Dependency, "Using Cloud IAM (Identity & Access Management) for managing specific resources access authorization", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),
	Use_FireBase_GCP(CompatibilityCategory.Third_Party_External_Dependency, "Using Firebase Google's mobile platform", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),
	Use_CloudIAP_GCP(CompatibilityCategory.Third_Party_External_Dependency, "Using Cloud IAP (Identity Aware Proxy)", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),
	Use_GCPServicesKms_GCP(CompatibilityCategory.Third_Party_External_Dependency, "Using a Cloud-based Key storage (KMS)", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),
	Use_GCPStorage_GCP(CompatibilityCategory.Third_Party_External_Dependency, "Using a Cloud-based data storage", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),
	Use_GCPScheduler_GCP(CompatibilityCategory.Third_Party_External_Dependency, "Using a Cloud-based task scheduling service", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),
	Use_UsingCloudDataflow_GCP(CompatibilityCategory.Third_Party_External_Dependency, "Using a Cloud-based Stream and Batch data processing", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),
	Use_UsingCloudPubSub_GCP(CompatibilityCategory.InterApplication_Middleware, "Using a Cloud-based middleware application", RuleType.BOOSTER,RulePlatform.GCP,40,0,Criticality.Low),
	
	
	/**
	 * Mainframe boosters worth 40 points: getBonusPoint returns 40 and getMalusPoint returns 0 for
	 * each of them.
	 */
	Use_JSONGenerate(	CompatibilityCategory.Mainframe,	"Using a processing JSON output in mainframes",RuleType.BOOSTER,	40,	0,	Criticality.Low),
	Use_UROption(	CompatibilityCategory.Mainframe,	"Using uncommit read option UR in mainframes",RuleType.BOOSTER,	40,	0,	Criticality.Low),
	Use_SubsetRow(	CompatibilityCategory.Mainframe,	"Using a subset of data rows in DB2 in mainframes",RuleType.BOOSTER,	40,	0,	Criticality.Low),
	Use_CICSWebservice(	CompatibilityCategory.Mainframe,	"Using a CICS webservice in mainframes",RuleType.BOOSTER,	40,	0,	Criticality.Low),
	Use_MQCallBatch(	CompatibilityCategory.Mainframe,	"Using a connection to IBM MQ series in mainframes",RuleType.BOOSTER,	40,	0,	Criticality.Low),
	Use_MQCall(	CompatibilityCategory.Mainframe,	"Using a connection to IBM IMS CSQ series in mainframes",RuleType.BOOSTER,	40,	0,	Criticality.Low),
	Use_DB2Connect(	CompatibilityCategory.Mainframe,	"Using a connection to DB2 in mainframes",RuleType.BOOSTER,	40,	0,	Criticality.Low),
	Use_CASE_statement(	CompatibilityCategory.Mainframe,	"Using CASE statements in mainframes",RuleType.BOOSTER,	40,	0,	Criticality.Low),
	
	
	/**
	 * New constants go above this semicolon. Their argument shape picks one of the constructors
	 * below. Arguments that do not match the rule type (effort or containerization on a booster,
	 * transferability on a blocker) are dropped without error.
	 */
	;
	
	
	/**
	 * Null for top-level rules; set only by the two sub-rule constructors. The serializer writes a
	 * parent field only when this is set.
	 */
	private final CompatibilityRules parent;
	private final CompatibilityCategory category;
	private final String rule;
	private final RuleType ruleType;
	private final RulePlatform rulePlatform;
	private final int pointValue;
	/**
	 * A bitmask of Impact flags. It is boxed, so a null here would make Impact.decode throw
	 * NullPointerException when unboxing; every constant passes an int literal or inherits one
	 * from its parent.
	 */
	private final Integer impact;
	private final Criticality criticality;
	/**
	 * Not final because the wider constructors assign these after delegating to the base
	 * constructor. Effort is seeded there, while containerization and transferability stay null
	 * unless an overload sets them.
	 */
	private EffortPatternValue defaultEffortPatternValue;
	private ContainerizationConfiguration containerizationDefinition;
	private  TransferabilityConfiguration transferabilityConfiguration;

	/**
	 * Each flag occupies its own bit, so flags combine with OR. For example, 7 =
	 * CODING|FRAMEWORK|ARCHITECTURE, 5 = CODING|ARCHITECTURE, and 12 = ARCHITECTURE|CONTAINER.
	 */
	public static class Impact {
		public static final int NONE = 0b0000_0000;
		public static final int CODING = 0b0000_0001;
		public static final int FRAMEWORK = 0b0000_0010;

		public static final int ARCHITECTURE = 0b0000_0100;
		public static final int CONTAINER = 0b0000_1000;

		/**
		 * Appends one letter per set bit, always in the order C, F, A; the CONTAINER bit is not
		 * reflected. Examples: 7 gives "CFA", 3 gives "CF", and both 0 and 8 give "". A null
		 * argument throws NullPointerException when unboxed for the first AND.
		 */
		public static String decode(Integer impact) {
			return ((impact & CODING) == CODING ? "C" : "")
					+ ((impact & FRAMEWORK) == FRAMEWORK ? "F" : "")
					+ ((impact & ARCHITECTURE) == ARCHITECTURE ? "A" : "")
			;
		}


		/**
		 * Returns null rather than an empty list when none of the three bits is set, so callers
		 * must handle null for impact 0 or 8. For example, 5 gives ["Coding", "Architecture"].
		 */
		public static List<String> decodeToArray(Integer impact) {
			List<String> impacts = new ArrayList<>();
			if ((impact & CODING) == CODING) {
				impacts.add("Coding");
			}
			if ((impact & FRAMEWORK) == FRAMEWORK) {
				impacts.add("Framework");
			}
			if ((impact & ARCHITECTURE) == ARCHITECTURE) {
				impacts.add("Architecture");
			}
			return impacts.size() > 0 ? impacts : null;
		}

		/**
		 * Reads CODING, ARCHITECTURE and CONTAINER but ignores FRAMEWORK. So 2 gives null, 7 gives
		 * ["Code", "Container Architecture"], and 12 gives ["Container Architecture", "Container
		 * only"].
		 */
		public static List<String> decodeToArrayContainerization(Integer impact) {
			List<String> impacts = new ArrayList<>();
			if ((impact & CODING) == CODING) {
				impacts.add("Code");
			}

			if ((impact & ARCHITECTURE) == ARCHITECTURE) {
				impacts.add("Container Architecture");
			}
			if ((impact & CONTAINER) == CONTAINER) {
				impacts.add("Container only");
			}
			return impacts.size() > 0 ? impacts : null;
		}
	}
	
	/**
	 * The type decides which point getter reports the value, and which optional settings the
	 * constructors keep.
	 */
	public static enum RuleType {
		BOOSTER,
		BLOCKER;
	}

	/**
	 * Every other constructor ends here. The default effort is set only for BLOCKER; for BOOSTER,
	 * or for a null type (BLOCKER.equals(null) is false), effort is null. Containerization and
	 * transferability are left null for the wider overloads to fill.
	 */
	CompatibilityRules(CompatibilityRules parent, CompatibilityCategory category, String rule, RuleType ruleType, RulePlatform rulePlatform, int pointValue, Integer impact, Criticality criticality) {
		this.parent = parent;
		this.category = category;		
		this.rule = rule;
		this.ruleType = ruleType;
		this.pointValue = pointValue;
		this.impact = impact;
		this.criticality = criticality;
		this.rulePlatform = rulePlatform;
		if (RuleType.BLOCKER.equals(ruleType)) {
			this.defaultEffortPatternValue = EffortPatternValue.defaultValueHour();
		} else {
			this.defaultEffortPatternValue = null;
		}
	}

	/**
	 * Transferability is stored only when the type is BOOSTER; for a blocker the argument is
	 * discarded without error.
	 */
	CompatibilityRules(CompatibilityRules parent, CompatibilityCategory category, String rule, RuleType ruleType, RulePlatform rulePlatform, int pointValue, Integer impact, Criticality criticality, TransferabilityConfiguration transferabilityConfiguration) {
		this(parent,category, rule, ruleType, rulePlatform, pointValue, impact, criticality);
		if (RuleType.BOOSTER.equals(ruleType)) {
			this.transferabilityConfiguration = transferabilityConfiguration;
		}
	}
	
	/**
	 * Top-level rule with an explicit platform, which may be null. The parent is always null on
	 * this path.
	 */
	CompatibilityRules(CompatibilityCategory category, String rule, RuleType ruleType,  RulePlatform rulePlatform, int pointValue, Integer impact, Criticality criticality) {
		this(null,category, rule, ruleType, rulePlatform, pointValue, impact, criticality);
	}
	
	/**
	 * The nested checks mean that a null effort, or any effort passed for a booster, leaves
	 * whatever the base constructor set: the default for blockers, null for boosters.
	 */
	CompatibilityRules(CompatibilityCategory category, String rule, RuleType ruleType,  RulePlatform rulePlatform, int pointValue, Integer impact, Criticality criticality, EffortPatternValue defaultEffortPatternValue) {
		this(null,category, rule, ruleType, rulePlatform, pointValue, impact, criticality);
		if (RuleType.BLOCKER.equals(ruleType)) {
			if (defaultEffortPatternValue != null) {
				this.defaultEffortPatternValue = defaultEffortPatternValue;
			}
		}
	}

	/**
	 * Effort follows the same rule as the overload above. Containerization is kept only for
	 * blockers and only when non-null, so a booster's containerization argument is ignored.
	 */
	CompatibilityRules(CompatibilityCategory category, String rule, RuleType ruleType,  RulePlatform rulePlatform, int pointValue, Integer impact, Criticality criticality, EffortPatternValue defaultEffortPatternValue, ContainerizationConfiguration containerizationDefinition) {
		this(null,category, rule, ruleType, rulePlatform, pointValue, impact, criticality);
		if (RuleType.BLOCKER.equals(ruleType)) {
			if (defaultEffortPatternValue != null) {
				this.defaultEffortPatternValue = defaultEffortPatternValue;
			}
		}
		if (RuleType.BLOCKER.equals(ruleType)) {
			if (containerizationDefinition != null) {
				this.containerizationDefinition = containerizationDefinition;
			}
		}
	}

	/**
	 * Widest form. Effort and containerization apply only to blockers and transferability only to
	 * boosters; any null leaves the base constructor's value in place.
	 */
	CompatibilityRules(CompatibilityCategory category, String rule, RuleType ruleType,  RulePlatform rulePlatform, int pointValue, Integer impact, Criticality criticality, EffortPatternValue defaultEffortPatternValue, ContainerizationConfiguration containerizationDefinition, TransferabilityConfiguration transferabilityConfiguration) {
		this(null,category, rule, ruleType, rulePlatform, pointValue, impact, criticality);
		if (RuleType.BLOCKER.equals(ruleType)) {
			if (defaultEffortPatternValue != null) {
				this.defaultEffortPatternValue = defaultEffortPatternValue;
			}
		}
		if (RuleType.BLOCKER.equals(ruleType)) {
			if (containerizationDefinition != null) {
				this.containerizationDefinition = containerizationDefinition;
			}
		}
		if (RuleType.BOOSTER.equals(ruleType)) {
			if (transferabilityConfiguration != null) {
				this.transferabilityConfiguration = transferabilityConfiguration;
			}
		}
	}

	// Sub rule: inherits type, platform, points, impact and criticality from its parent
	CompatibilityRules(CompatibilityRules parent,CompatibilityCategory category, String id) {
		// Arguments are evaluated left to right, so a null parent throws IllegalArgumentException
		// from orElseThrow before the later Optional.of(parent) calls could throw
		// NullPointerException. The platform uses orElse(null) because top-level rules may have
		// none. The other values use get(), which throws NoSuchElementException if the parent's
		// type or criticality is null.
		this(
				Optional.ofNullable(parent)
						.orElseThrow( () -> new IllegalArgumentException("this constructor must have parent")),
				category,
				id,
				Optional.of(parent)
						.map(CompatibilityRules::getRuleType)
						.get(),
				Optional.of(parent)
						.map(CompatibilityRules::getRulePlatform)
						.orElse(null),
				Optional.of(parent)
						.map(CompatibilityRules::getPointValue)
						.get(),
				Optional.of(parent)
						.map(CompatibilityRules::getImpact)
						.get(),
				Optional.of(parent)
						.map(CompatibilityRules::getCriticality)
						.get());
	}

	CompatibilityRules(CompatibilityRules parent,CompatibilityCategory category, String id, TransferabilityConfiguration transferabilityConfiguration) {
		// Inherits the same parent values as the three-argument sub-rule constructor, then
		// forwards to the transferability overload. That overload keeps the configuration only if
		// the inherited type is BOOSTER.
		this(
				Optional.ofNullable(parent)
						.orElseThrow( () -> new IllegalArgumentException("this constructor must have parent")),
				category,
				id,
				Optional.of(parent)
						.map(CompatibilityRules::getRuleType)
						.get(),
				Optional.of(parent)
						.map(CompatibilityRules::getRulePlatform)
						.orElse(null),
				Optional.of(parent)
						.map(CompatibilityRules::getPointValue)
						.get(),
				Optional.of(parent)
						.map(CompatibilityRules::getImpact)
						.get(),
				Optional.of(parent)
						.map(CompatibilityRules::getCriticality)
						.get(),
				transferabilityConfiguration);
	}

	/**
	 * Platform defaults to null here, so the serializer writes empty strings for both platform
	 * fields. Effort stays at the base constructor's default.
	 */
	CompatibilityRules(CompatibilityCategory category, String rule, RuleType ruleType, int pointValue, Integer impact, Criticality criticality) {
		this(category, rule, ruleType, null, pointValue, impact, criticality);
	}

	CompatibilityRules(CompatibilityCategory category, String rule, RuleType ruleType, int pointValue, Integer impact, Criticality criticality, EffortPatternValue defaultEffortPatternValue, ContainerizationConfiguration containerizationDefinition) {
		this(category, rule, ruleType, null, pointValue, impact, criticality, defaultEffortPatternValue, containerizationDefinition);
	}
	
	/**
	 * Passes null containerization, so only the effort can differ from the base defaults.
	 */
	CompatibilityRules(CompatibilityCategory category, String rule, RuleType ruleType, int pointValue, Integer impact, Criticality criticality, EffortPatternValue defaultEffortPatternValue) {
		this(category, rule, ruleType, null, pointValue, impact, criticality, defaultEffortPatternValue,null);

	}

	/**
	 * Passes null effort, so a blocker keeps the default effort while still receiving its
	 * containerization configuration.
	 */
	CompatibilityRules(CompatibilityCategory category, String rule, RuleType ruleType, int pointValue, Integer impact, Criticality criticality, ContainerizationConfiguration containerizationDefinition) {
		this(category, rule, ruleType, null, pointValue, impact, criticality, null, containerizationDefinition);

	}


	/**
	 * Null for every constant built without a parent argument.
	 */
	public CompatibilityRules getParent() {
		return parent;
	}
	public CompatibilityCategory getCategory() {
		return category;
	}

	public String getRule() {
		return rule;
	}

	/**
	 * A linear scan of values() comparing name() exactly and case-sensitively. Unlike valueOf, it
	 * returns null instead of throwing for an unknown or null name. For example, "Use_FaaS_AWS"
	 * finds the constant, while "use_faas_aws" returns null.
	 */
	public static CompatibilityRules getValue(String value) {
		for (CompatibilityRules e : CompatibilityRules.values()) {
			if(e.name().equals(value)) {
				return e;
			}
		}
		return null;
	}

	public RuleType getRuleType() {
		return ruleType;
	}

	/**
	 * Null for every booster, and for blockers declared without a containerization argument.
	 */
	public ContainerizationConfiguration getContainerizationDefinition() {
		return containerizationDefinition;
	}


	/**
	 * Null for every blocker, and for boosters declared without a transferability argument.
	 */
	public TransferabilityConfiguration getTransferabilityConfiguration() {
		return transferabilityConfiguration;
	}

	public int getPointValue() {
		return pointValue;
	}

	/**
	 * Exactly one of bonus or malus carries the point value, chosen by type. For example,
	 * Use_MySQL_Database gives 80 here and 0 from getMalusPoint, while Use_Access_Control gives 0
	 * here and 80 from getMalusPoint.
	 */
	public int getBonusPoint() {
		return RuleType.BOOSTER.equals(this.getRuleType()) ? getPointValue() : 0;
	}


	public int getMalusPoint() {
		return RuleType.BLOCKER.equals(this.getRuleType()) ? getPointValue() : 0;
	}


	public Criticality getCriticality() {
		return criticality;
	}

	public Integer getImpact() {
		return impact;
	}

	/**
	 * Null for rules declared without a platform argument; the serializer maps that to empty
	 * strings.
	 */
	public RulePlatform getRulePlatform() {
		return rulePlatform;
	}

	/**
	 * Null for boosters. For blockers it holds either the declared effort or the default from
	 * EffortPatternValue.defaultValueHour().
	 */
	public EffortPatternValue getDefaultEffortPatternValue() {
		return defaultEffortPatternValue;
	}

	
	/**
	 * Hashes the input's bytes in the platform default charset. Each byte is masked to 0–255 and
	 * ORed with 0x100, which forces three hex digits; substring(1,3) then keeps the last two,
	 * preserving a leading zero. For example, byte 0x0A becomes "10a", then "0a". The 16-byte
	 * digest yields 32 lowercase hex characters, or null if the algorithm is unavailable.
	 */
	private String MD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(input.getBytes());
            StringBuffer sb = new StringBuffer();
            
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
	
	/**
	 * Builds the anchor from the constant name. The literal replace calls remove "_AWS", "_AZU"
	 * and "_GCP" wherever they occur, and the regex then folds the HTTP and FTP sub-rules onto
	 * Use_SecuredProtocols. For example, Use_ETL_GCP gives Use_ETL, and Use_SecuredProtocolsHTTP
	 * gives Use_SecuredProtocols. The serializer writes the result as hrefDoc.
	 */
	@JsonIgnore
	public String getDocumentationURL() {
		return "https://docs.example/cloudreadypatterns/#"+this.toString().replace("_AWS","").replace("_AZU","").replace("_GCP","").replaceFirst("Use_SecuredProtocols(HTTP|FTP)", "Use_SecuredProtocols");
	}
	
	/**
	 * Works as a pair of instances: an outer one that wraps output in braces, and an inner one
	 * that writes bare fields. This lets the same rule be written as a standalone object or merged
	 * into an enclosing one.
	 */
	public static class Serializer extends JsonSerializer<CompatibilityRules> {

		/**
		 * Non-null on the outer instance, which delegates to it; null on the inner instance, which
		 * writes the fields itself.
		 */
		private final Serializer unwrapping;

	    /**
	     * The annotation instantiates this public constructor. It builds the inner instance
	     * through the private constructor, because calling the public one again would recurse
	     * without end.
	     */
	    public Serializer() {
	        this(new Serializer(null));
	    }

	    private Serializer(Serializer unwrapping) {
	        this.unwrapping = unwrapping;
	    }

	    @Override
	    public JsonSerializer<CompatibilityRules> unwrappingSerializer(NameTransformer unwrapper) {
	        return (unwrapping == null) ? this : unwrapping;
	    }

	    /**
	     * True only for the inner instance, since its unwrapping field is null.
	     */
	    @Override
	    public boolean isUnwrappingSerializer() {
	        return (unwrapping == null);
	    }

		@Override
		public void serialize(CompatibilityRules rule, JsonGenerator jgen, SerializerProvider provider)
				throws IOException {

			// The outer instance opens and closes the object around the inner instance's fields.
			// Removing the start and end calls would produce fields with no enclosing object.
			if (unwrapping != null) {
				jgen.writeStartObject();
				unwrapping.serialize(rule, jgen, provider);
				jgen.writeEndObject();
			} else {

				// The id is the constant name, because toString is not overridden; getValue
				// accepts this same string to find the rule again.
				jgen.writeFieldName("id");
				jgen.writeString(rule.toString());
				// Emitted only for sub-rules such as Use_SecuredProtocolsFTP, whose parent id is
				// written as Use_SecuredProtocols.
				if (Optional.of(rule).map(CompatibilityRules::getParent).isPresent()) {
					jgen.writeFieldName("parent");
					jgen.writeString(rule.getParent().toString());
				}

				jgen.writeFieldName("display");
				// Joins the category's own getRule text and this rule's label with " : ".
				jgen.writeString(rule.getCategory().getRule()+" : "+rule.getRule());
				jgen.writeFieldName("hrefDoc");
				jgen.writeString(rule.getDocumentationURL());
				jgen.writeFieldName("ruleType");
				jgen.writeString(rule.getRuleType().name());
				jgen.writeFieldName("rulePlatform");
				// A null platform is written as an empty string rather than JSON null, for both
				// the platform and its label.
				jgen.writeString(rule.getRulePlatform() == null ? "" : rule.getRulePlatform().toString());
				jgen.writeFieldName("rulePlatformLabel");
				jgen.writeString(rule.getRulePlatform() == null ? "" : rule.getRulePlatform().getLabel());
				// A null criticality, as on Use_MainProgram_As_WindowsService, is written as an
				// empty string.
				jgen.writeFieldName("criticality");
				if(rule.getCriticality() != null)
					jgen.writeString(rule.getCriticality().toString());
				else 
					jgen.writeString("");
				jgen.writeFieldName("impact");
				// Written as letters from Impact.decode. For example, Use_Access_Control with
				// impact 7 gives "CFA", and impact 0 gives "".
				jgen.writeString(Impact.decode(rule.getImpact()));

			}
		}
	}

}
