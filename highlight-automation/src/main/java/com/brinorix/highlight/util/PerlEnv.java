/*
 * Builds the environment and the Perl executable used to launch Perl processes. The chainable
 * with* setters fill the fields. copyEnvTo then edits a caller's map in place, adding PERL5LIB and
 * PATH entries and saving the prior PATH in PATH_BIS. getEntrypoint picks the executable, and
 * logEnvironment logs it with a filtered set of variables.
 */
package com.brinorix.highlight.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerlEnv implements ProcessEnv {

    /**
     * Explicit Perl executable; when set, getEntrypoint returns it unchanged and ignores
     * installDir.
     */
    private String cmd;
    private String installDir;
    private String perl5lib;
    private final Logger consoleLogger = LoggerFactory.getLogger("console");

    public PerlEnv() {
    }

    public PerlEnv withPerlInstallDir(String perlInstallDir){
        installDir=perlInstallDir;
        return this;
    }

    public PerlEnv withPerlCommand(String perlCommand)
    {
        cmd = perlCommand;
        return this;
    }

    public PerlEnv withPerl5lib(String perl5lib){
        this.perl5lib = perl5lib;
        return this;
    }
    /**
     * Resolves subDir against installDir. The assert runs only with assertions enabled, so a
     * missing directory normally passes. Throws IllegalStateException when installDir is unset,
     * which is why callers check it first.
     */
    private String getRelativeToInstallDir(String subDir){
        if(null != installDir){
            File subDirectory = new File(installDir, subDir);
            assert subDirectory.isDirectory();
            return subDirectory.getAbsolutePath();
        }
        else
            throw new IllegalStateException("Perl install dir not set!");
    }

    @Override
    public void copyEnvTo(Map<String,String> env){
        if (this.perl5lib != null){

            File root = new File(perl5lib);
            if (root.isDirectory()){
                String sep = File.pathSeparator;
                // Example on Unix: perl5lib /opt/lib with an existing /usr/lib gives
                // /opt/lib:/usr/lib; an existing value that already contains the path, even as a
                // substring, is left as is.
                String existing = env.getOrDefault("PERL5LIB", "");
                List<String> toAdd = new ArrayList<>();
                toAdd.add(root.getAbsolutePath());
                String add = String.join(sep,toAdd);
                if(existing.isBlank()){
                    env.put("PERL5LIB", add);
                }
                else if (!existing.contains(add)){
                    String val = add + sep + existing;
                    env.put("PERL5LIB", val);
                }
            }
        }
        // store the existing PATH value in a new variable PATH_BIS

        String sep = File.pathSeparator;

        // reuse the existing key for PATH whatever its case (e.g. "Path" on Windows)
        String pathKey = env.keySet().stream()
                .filter(key -> "PATH".equalsIgnoreCase(key))
                .findFirst()
                .orElse("PATH");
        // When the map has no PATH key in any letter case, the process PATH is the starting value.
        String s = System.getenv("PATH");
        String existingPath = env.getOrDefault(pathKey, s);
        env.put("PATH_BIS", existingPath != null ? existingPath : "");

        // On Windows, the absolute form of installDir\..\c\bin (the .. is kept) is prepended to
        // PATH unless PATH already contains it; without installDir, PATH is written back
        // unchanged, or as empty.
        if (isWindows()){
            // prepend perl bin dir to path
            String perlBin = installDir != null ? getRelativeToInstallDir("..\\c\\bin") : "";
            if(!perlBin.isBlank()){
                if(existingPath == null || existingPath.isBlank())
                    env.put(pathKey, perlBin);
                else{
                    if(!existingPath.contains(perlBin))
                        env.put(pathKey, perlBin + sep + existingPath);
                    else
                        env.put(pathKey, existingPath);
                }
            }
            else
                env.put(pathKey, existingPath != null ? existingPath : "");
        }
        else{
            // Elsewhere PATH is written only when non-blank, which can copy the process PATH into
            // a map that lacked the key.
            if(existingPath != null && !existingPath.isBlank())
                env.put(pathKey, existingPath);
        }
    }
    private boolean isWindows(){
        return SystemUtils.IS_OS_WINDOWS;
    }


    @Override
    public String getEntrypoint(){
        // Without an explicit command, Windows uses installDir\bin\perl.exe or plain perl.exe, and
        // other systems use plain perl.
        String perl = cmd;
        if(null == perl){
            // choose default
            if(isWindows( )){
                if(null != installDir)
                    perl = new File(getRelativeToInstallDir("bin"), "perl.exe").getAbsolutePath();
                else
                    perl = "perl.exe";
            }else{
                perl = "perl";
            }
        }

        return perl;
    }

    List<String> exportedEnv = Arrays.asList("PATH", "PERL_NDEBUG", "PROCESSOR_ARCHITECTURE",
            "PROCESSOR_IDENTIFIER", "JAVA_HOME", "NDEBUG", "PERL5LIB", "OS",
            "PROCESSOR_REVISION");

    public void logEnvironment (Map<String,String> env){
        consoleLogger.info("Perl Executable "+ getEntrypoint() );
        // Keys are uppercased before matching, so a Windows-style Path key is logged too.
        env.entrySet().stream()
                .filter(e -> exportedEnv.contains(e.getKey().toUpperCase()))
                .forEach(e -> consoleLogger.info("Environement: "+e.getKey()+"="+e.getValue()));

    }
}
