/*
 * Runs a Perl technology-discovery script over a source tree and turns its CSV output into a map
 * of technology lists. The constructor copies and validates settings from an Analysis. process
 * builds the command with makeCmd, runs it through the given ProcessCaller and fails on a non-zero
 * exit status. It then parses technoFound.csv from the discover directory. Only when default
 * technology preferences are set does it also parse PotentialTechnos.csv and fold those entries
 * into the first map.
 */
package com.brinorix.highlight.discover;

import com.brinorix.highlight.Analysis;
import com.brinorix.highlight.util.ProcessCaller;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Discover {
    private final Logger logger = LoggerFactory.getLogger("highlight");
    private final File sourceDir;
    private final File outputDir;
    private final File perlAnalyzerDir;
    private final boolean hasTechnoPreferences;
    private final List<String> defaultTechnosPreferences;
    private final String ignoreDirectories;
    private final String ignoreFiles;
    private final String ignorePaths;
    private final String technos;
    private final String dbgSourceList;

    /**
     * Only the source, discover and Perl analyzer directories are required; the ignore settings,
     * technos and source listing may be null, and makeCmd turns them into empty values.
     */
    public Discover(final Analysis analysis) {
        sourceDir = analysis.getSourceDirectory();
        if (null == sourceDir) {
            throw new IllegalArgumentException("Discover sourceDir cannot be null");
        }

        outputDir = analysis.getDiscoverDir();
        if (null == outputDir) {
            throw new IllegalArgumentException("Discover outputDir cannot be null");
        }

        perlAnalyzerDir = analysis.getPerlAnalyzerDir();
        if (null == perlAnalyzerDir) {
            throw new IllegalArgumentException("Discover perl script directory connot be null");
        }

        ignoreDirectories = analysis.getIgnoreDirectories();
        ignoreFiles = analysis.getIgnoreFiles();
        ignorePaths = analysis.getIgnorePaths();
        technos = analysis.getTechnos();
        defaultTechnosPreferences = analysis.getDefaultTechnosPreferences();
        // An empty preference list counts as none, so PotentialTechnos.csv is then neither
        // expected nor parsed.
        hasTechnoPreferences = (null!=defaultTechnosPreferences && !defaultTechnosPreferences.isEmpty());
        dbgSourceList = analysis.getDbgSourceList();
    }

    public Map<String, List<String>> process(final ProcessCaller perlProcessCaller) throws Exception {
        final File technoFound = new File(outputDir, "technoFound.csv");

        File potentialTechnos = null;
        if(hasTechnoPreferences) {
            potentialTechnos = new File(outputDir, "PotentialTechnos.csv");
        }

        final String[] cmd = makeCmd();
        logger.info(StringUtils.join(cmd, " "));

        perlProcessCaller.execEntrypoint(cmd);

        final int exitCode = perlProcessCaller.getExitCode();
        // The exit code is checked before any CSV is read, so files left by an earlier run are not
        // parsed after a failed one.
        if (exitCode != 0) {
            throw new Exception("Discovery child process failed with exit status " + exitCode);
        }

        // This parser's map is the one that gets mutated and returned; both parsers receive the
        // same preference list.
        final DiscoveryParser technoFoundParser = new DiscoveryParser(technoFound, defaultTechnosPreferences);
        technoFoundParser.parse();
        final Map<String, List<String>> technoFoundResults = technoFoundParser.getFileTechnoMap();

        if(hasTechnoPreferences) {
            final DiscoveryParser potentialTechnoParser = new DiscoveryParser(potentialTechnos, defaultTechnosPreferences);
            potentialTechnoParser.parse();
            mergeResults(technoFoundResults, potentialTechnoParser.getFileTechnoMap());
        }

        return technoFoundResults;
    }

    public String[] makeCmd() {
        final File technosDir = new File(perlAnalyzerDir, "technos");
        final File findTechnos = new File(technosDir, "find_technos.pl");
        final String perlScript = findTechnos.getPath();
        String ignore = "";
        // Joins whichever ignore lists are set with a comma: directories "a" and files "b" give
        // "a,b", only files "b" gives "b", and neither gives an empty --ignore= value.
        if(null == ignoreDirectories && null != ignoreFiles) {
            ignore = ignoreFiles;
        } else if(null != ignoreDirectories && null == ignoreFiles) {
            ignore =ignoreDirectories;
        } else if(null != ignoreDirectories) {
            ignore=ignoreDirectories+","+ignoreFiles;
        }
        // The script path comes first. Unset technos and source-listing slots become empty strings
        // rather than being dropped, so the array always has nine elements.
        return new String[]{perlScript, sourceDir.getAbsolutePath(), "--output=" + outputDir.getAbsolutePath(), "--ignore=" + ignore,
                "--ignorePath=" + (null == ignorePaths ? "" : ignorePaths), "--export=csv", "--nocrashprevent", (this.technos== null ? "" : "--technos=" + this.technos),
                (dbgSourceList == null ? "" : "--source-listing=" + dbgSourceList)};
    }

    /**
     * An existing key gets the potential list appended to its own list, while a new key takes the
     * potential list object itself, which it then shares with the second parser's map.
     */
    private void mergeResults(Map<String, List<String>> parserResults, Map<String, List<String>> parserResultsPotential) {
        for(String key : parserResultsPotential.keySet()) {
            List<String> entry = parserResults.get(key);
            if(entry != null) {
                entry.addAll(parserResultsPotential.get(key));
            } else {
                parserResults.put(key,parserResultsPotential.get(key));
            }
        }
    }

}
