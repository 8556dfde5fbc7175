/*
 * Checks the business and common value types against fixed expectations. It covers JSON round
 * trips through one shared Jackson mapper and conversions between enum constants, bit flags and
 * codes. It also covers indicator and COCOMO formulas, threshold rules for licenses, alarms and
 * analysis status, bounded histories and top-N lists, and setters that trim or deduplicate their
 * input. Each test builds its own objects, so no state passes between tests; the mapper, the
 * result factory and toList are the only shared pieces. Most checks pin one worked example, so a
 * changed formula or threshold shows up as a changed expected number.
 */
package com.brinorix.highlight.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinorix.highlight.common.cloud.CompatibilityRules;
import com.brinorix.highlight.common.effort.EffortPriority;
import com.brinorix.highlight.common.license.ComplianceConfiguration;
import com.brinorix.highlight.common.license.LicenseCategory;
import com.brinorix.highlight.common.license.LicenseCategoryScore;
import com.brinorix.highlight.common.license.LicenseCompliance;
import com.brinorix.highlight.common.scan.AlarmLevel;
import com.brinorix.highlight.common.scan.AnalysisFailureReason;
import com.brinorix.highlight.common.scan.AnalysisStatus;
import com.brinorix.highlight.common.scan.TechnologiesMaster;
import com.brinorix.highlight.dto.domain.BusinessUnitDetail;
import com.brinorix.highlight.dto.export.ReportConfiguration;
import com.brinorix.highlight.dto.export.ReportConfigurationOption;
import com.brinorix.highlight.dto.export.ReportFormat;
import com.brinorix.highlight.keywordscan.KeywordResultDto;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class BusinessLibraryTest {
    /**
     * No modules or features are set on the mapper, so each round trip depends only on how the
     * types themselves are declared.
     */
    private final ObjectMapper json = new ObjectMapper();

    @Test
    void selectionSetsOfUniqueObjectsRoundTripWithTheirUuidAndFlag() throws Exception {
        Application shop = new Application();
        shop.setId(7L);
        shop.setName("Shop");
        // The UUID is read before writing, so the later checks compare against the identity the
        // object already had, not one created while reading.
        UUID uuid = shop.getUUID();
        SelectionSet<Application> set = new SelectionSet<Application>().addItems(true, shop);

        // The anonymous TypeReference keeps the generic element type, so the reader builds
        // Application items rather than plain maps.
        SelectionSet<Application> read = json.readValue(json.writeValueAsString(set), new TypeReference<SelectionSet<Application>>() {
        });
        SelectionSet.Item<Application> item = read.iterator().next();
        assertTrue(item.isSelected());
        assertEquals("Shop", item.getItem().getName());
        assertEquals(uuid, item.getItem().getUUID());
        // Beyond matching name and UUID, the read item must also be equal to the original object.
        assertEquals(shop, item.getItem());

        SelectionSet<String> names = json.readValue(json.writeValueAsString(new SelectionSet<String>().addItems(true, "a")),
                new TypeReference<SelectionSet<String>>() {
                });
        // getItems(true) yields the selected items; the single "a" added as selected comes back
        // alone.
        assertEquals(List.of("a"), toList(names.getItems(true)));
        // addEnums is given an EffortPriority constant under AlarmLevel.class, and the set must
        // yield AlarmLevel.High when read back as AlarmLevel.
        SelectionSet<AlarmLevel> levels = new SelectionSet<AlarmLevel>().addEnums(true, AlarmLevel.class, EffortPriority.High);
        assertSame(AlarmLevel.High, levels.getItemsAsEnum(true, AlarmLevel.class).iterator().next());

        ReportConfiguration configuration = new ReportConfiguration();
        // The section selector maps a report format to a selection set; filling it for PPT checks
        // that a nested set survives as a map value.
        configuration.getSectionSelector().put(ReportFormat.PPT, new SelectionSet<ReportConfigurationOption>().addItems(true, ReportConfigurationOption.LastResults));
        ReportConfiguration readConfiguration = json.readValue(json.writeValueAsString(configuration), ReportConfiguration.class);
        assertEquals(configuration.getSectionSelector(), readConfiguration.getSectionSelector());

        Application nil = new Application();
        nil.setUuid(new UUID(0, 0));
        assertEquals(new UUID(0, 0), json.readValue(json.writeValueAsString(nil), Application.class).getUUID());
    }

    @Test
    void enumsRoundTripThroughTheirOwnSerializers() throws Exception {
        // fromShortCode maps two-letter codes, with "HN" giving Honduras and "MA" giving Morocco,
        // alongside the write-then-read round trips.
        assertSame(Country.Honduras, json.readValue(json.writeValueAsString(Country.Honduras), Country.class));
        assertSame(Country.Honduras, Country.fromShortCode("HN"));
        assertSame(Country.Morocco, Country.fromShortCode("MA"));
        assertSame(Country.Scotland, json.readValue(json.writeValueAsString(Country.Scotland), Country.class));
        assertSame(Country.Grenada, json.readValue(json.writeValueAsString(Country.Grenada), Country.class));
        assertSame(UserRole.portfolioManager, json.readValue(json.writeValueAsString(UserRole.portfolioManager), UserRole.class));
        assertSame(NotificationConfiguration.Cve, json.readValue(json.writeValueAsString(NotificationConfiguration.Cve), NotificationConfiguration.class));
        assertSame(ReportConfigurationOption.SendMail, json.readValue(json.writeValueAsString(ReportConfigurationOption.SendMail), ReportConfigurationOption.class));
        // This reads a hand-written JSON string rather than one the writer produced, so the bare
        // constant name must be accepted as input.
        assertSame(NotificationConfiguration.Watchlist, json.readValue("\"Watchlist\"", NotificationConfiguration.class));
    }

    @Test
    void notificationFlagsConvertBothWays() {
        Set<NotificationConfiguration> flags = EnumSet.of(NotificationConfiguration.Portfolio, NotificationConfiguration.Cve);
        // Portfolio and Cve together give 5 = 1 + 4, so the two flags sit on bits 0 and 2, in an
        // order this test does not fix.
        assertEquals(5L, NotificationConfiguration.getBitStatus(flags));
        assertEquals(flags, NotificationConfiguration.getNotificationConfigurations(5L));
        // Zero maps to an empty set, but an empty set maps to null rather than 0, so the two
        // directions differ at the empty case.
        assertEquals(EnumSet.noneOf(NotificationConfiguration.class), NotificationConfiguration.getNotificationConfigurations(0L));
        assertNull(NotificationConfiguration.getBitStatus(Set.of()));
    }

    @Test
    void indicatorsAndCocomoEstimates() throws Exception {
        ApplicationResult result = new ApplicationResult();
        result.setSoftwareResiliency(3.0);
        result.setSoftwareAgility(2.4);
        // Health stays null while elegance is unset; only resiliency and agility are present at
        // this point.
        assertNull(result.getSoftwareHealth());
        result.setSoftwareElegance(2.7);
        // The expected 2.7 is both the mean of 3.0, 2.4 and 2.7 (8.1 / 3) and the middle of the
        // three values, so this check does not tell those two rules apart.
        assertEquals(2.7, result.getSoftwareHealth(), 1e-9);

        CocomoResult cocomo = new CocomoResult();
        cocomo.setTotalCodeLines(100_000);
        cocomo.setCodeChangedPercent(0.2);
        cocomo.setMaintenanceAdjustmentFactor(1.5);
        cocomo.setSizeExponent(1.0);
        cocomo.setEffortMultipliers(1.0);
        // The expected effort fits an adjusted size of 100,000 × 0.2 × 1.5 = 30,000 lines counted
        // in thousands, giving 2.94 × 30 = 88.2 with exponent and multipliers at 1.
        assertEquals(2.94 * 30, cocomo.getCocomoEffort(), 1e-9);
        // The modified cost expected here is the effort divided by 12, so 88.2 / 12 = 7.35.
        assertEquals(2.94 * 30 / 12, cocomo.getModifiedEstimatedCost(), 1e-9);
        // The static helper works the other way: effort 88.2 with the three factors at 1 gives
        // back the 30,000-line size.
        assertEquals(30_000, com.brinorix.highlight.common.cocomo.Cocomo.getModifiedEstimatedCodeSize(2.94 * 30, 1.0, 1.0, 1.0));
        // A null total line count makes the adjusted size null instead of throwing.
        assertNull(com.brinorix.highlight.common.cocomo.Cocomo.getAdjustedCodeSize(null, 0.2, 1.5));
        cocomo.setTotalCodeLines(2_500);
        // With 2,500 lines the same factors give 2,500 × 0.2 × 1.5 = 750 lines, or 0.75 thousand,
        // so the effort drops to 2.94 × 0.75 = 2.205.
        assertEquals(2.94 * 0.75, cocomo.getCocomoEffort(), 1e-9);

        // A fresh configuration must write a minValue key even with nothing set.
        assertTrue(json.writeValueAsString(new ComposingMetricConfiguration()).contains("\"minValue\""));
    }

    @Test
    void licenseComplianceReachesEachThreshold() {
        ComplianceConfiguration configuration = new ComplianceConfiguration();
        configuration.setPartialThreshold(4);
        configuration.setCompliantThreshold(8);
        // Scores are keyed by category name; the three categories get 4, 8 and 3 against a partial
        // threshold of 4 and a compliant threshold of 8.
        configuration.getScores().add(new LicenseCategoryScore(LicenseCategory.values()[0].name(), 4));
        configuration.getScores().add(new LicenseCategoryScore(LicenseCategory.values()[1].name(), 8));
        configuration.getScores().add(new LicenseCategoryScore(LicenseCategory.values()[2].name(), 3));

        // A score equal to the partial threshold already counts as partial, and 8, equal to the
        // compliant threshold, counts as compliant; 3 is below both.
        assertEquals(LicenseCompliance.partial, LicenseCompliance.computeCompliance(configuration, Set.of(), LicenseCategory.values()[0]));
        assertEquals(LicenseCompliance.compliant, LicenseCompliance.computeCompliance(configuration, Set.of(), LicenseCategory.values()[1]));
        assertEquals(LicenseCompliance.notCompliant, LicenseCompliance.computeCompliance(configuration, Set.of(), LicenseCategory.values()[2]));
        // With a null category and a null set the result is null rather than a compliance level.
        assertNull(LicenseCompliance.computeCompliance(configuration, null, null));
    }

    @Test
    void alarmLevelsAndStatusAggregation() {
        // With the same thresholds and the same 10, raising the third argument from 8 to 12 moves
        // the level from Medium to High.
        assertEquals(AlarmLevel.Medium, AlarmLevel.calcLevel(new float[] {0.5f, 0.1f}, 10, 8));
        assertEquals(AlarmLevel.High, AlarmLevel.calcLevel(new float[] {0.5f, 0.1f}, 10, 12));
        // fromJsonValue accepts the lower-case form, mapping "low" to Low.
        assertEquals(AlarmLevel.Low, AlarmLevel.fromJsonValue("low"));
        int[] counters = AlarmLevel.newCounters();
        // High owns slot 2 of the counter array, and the second argument is the amount added, not
        // a step of one.
        AlarmLevel.High.incrementCounter(counters, 2);
        assertEquals(2, counters[2]);

        // orElseThrow makes the test fail at once if the enum has no warning reason or no failing
        // reason, instead of quietly skipping that case.
        AnalysisFailureReason warning = java.util.Arrays.stream(AnalysisFailureReason.values()).filter(AnalysisFailureReason::getWarning).findFirst().orElseThrow();
        AnalysisFailureReason failure = java.util.Arrays.stream(AnalysisFailureReason.values()).filter(r -> !r.getWarning()).findFirst().orElseThrow();
        // Aggregating with Fail depends on the reason: a warning reason gives CompleteWithWarning,
        // a non-warning reason gives Fail.
        assertEquals(AnalysisStatus.CompleteWithWarning, AnalysisStatus.Complete.aggregate(AnalysisStatus.Fail, warning));
        assertEquals(AnalysisStatus.Fail, AnalysisStatus.Complete.aggregate(AnalysisStatus.Fail, failure));
        // Processing wins over Fail even when no reason is given.
        assertEquals(AnalysisStatus.Processing, AnalysisStatus.Fail.aggregate(AnalysisStatus.Processing, null));
    }

    /**
     * Builds a result carrying only a campaign date and a status, the two values the trend tests
     * vary.
     */
    private static ApplicationResult result(long date, ApplicationResultStatus status) {
        ApplicationResult result = new ApplicationResult();
        result.setCampaignDate(new BusinessDate(date));
        result.setStatus(status);
        return result;
    }

    @Test
    void trendsKeepTheFirstResultAndTheLatestAsLast() {
        ApplicationTrends trends = new ApplicationTrends();
        ApplicationResult first = result(1, ApplicationResultStatus.complete);
        ApplicationResult third = result(3, ApplicationResultStatus.complete);
        // The third and fourth arguments are 2 and 0 on every push here, so only the dates differ
        // between the results kept.
        trends.pushResult(first, true, 2, 0);
        trends.pushResult(result(2, ApplicationResultStatus.complete), true, 2, 0);
        trends.pushResult(third, true, 2, 0);
        // After three pushes the history holds the first and the latest result and drops the
        // middle one, and the latest is also the last result.
        assertEquals(List.of(first, third), toList(trends.getHistory()));
        assertSame(third, trends.getLastResult());

        AnalysisTrends analysisTrends = new AnalysisTrends(7L, TechnologiesMaster.values()[0]);
        // A fresh AnalysisTrends already has a last result whose id joins the application id and
        // the technology with an underscore.
        assertEquals(7L + "_" + TechnologiesMaster.values()[0], analysisTrends.getLastResult().getId());
        AnalysisResult a1 = new AnalysisResult(7L, TechnologiesMaster.values()[0]);
        AnalysisResult a2 = new AnalysisResult(7L, TechnologiesMaster.values()[0]);
        AnalysisResult a3 = new AnalysisResult(7L, TechnologiesMaster.values()[0]);
        // The dates are pushed out of order, 1, 3, 2; a3 still ends up as the last result, and the
        // history holds a1 then a2.
        analysisTrends.pushResult(a1, true, 2, 0, new BusinessDate(1));
        analysisTrends.pushResult(a3, true, 2, 0, new BusinessDate(3));
        analysisTrends.pushResult(a2, true, 2, 0, new BusinessDate(2));
        assertEquals(List.of(a1, a2), toList(analysisTrends.getHistory()));
        assertSame(a3, analysisTrends.getLastResult());
        AnalysisTrends oneDeep = new AnalysisTrends(7L, TechnologiesMaster.values()[0]);
        for (int date = 1; date <= 3; date++) {
            // A depth of 1 with 10 as the fourth argument keeps a single history entry after three
            // pushes.
            oneDeep.pushResult(new AnalysisResult(7L, TechnologiesMaster.values()[0]), true, 1, 10, new BusinessDate(date));
        }
        assertEquals(1, toList(oneDeep.getHistory()).size());

        ApplicationResult source = result(4, ApplicationResultStatus.complete);
        source.setName("Shop");
        source.technos.put(TechnologiesMaster.values()[0], analysisTrends);
        // Copying with true must leave the source trends untouched, which the next line checks,
        // while the copy's trend history lists three entries, one more than the source's two.
        ApplicationResult copy = new ApplicationResult(source, true);
        assertEquals(List.of(a1, a2), toList(analysisTrends.getHistory()));
        assertEquals(3, toList(copy.getTechnos().iterator().next().getHistory()).size());
        assertEquals("Shop", copy.getName());
    }

    /**
     * Copies any Iterable into a list so assertEquals can compare it with List.of.
     */
    private static <T> List<T> toList(Iterable<T> iterable) {
        List<T> list = new ArrayList<>();
        iterable.forEach(list::add);
        return list;
    }

    @Test
    void topRiskFilesKeepTheHeaviestFiles() {
        // The list is capped at 3 files; weights 9, 7, 5, 4, 6 and then 8 leave f9, f8 and f7,
        // ordered from heaviest down.
        TopRiskFiles top = new TopRiskFiles("alarm", TechnologiesMaster.values()[0], 3);
        for (int weight : new int[] {9, 7, 5, 4, 6}) {
            top.addFile("f" + weight, weight, 10, AlarmLevel.Low, Set.of());
        }
        // A second list with its own cap of 1 takes f1, and the final check shows nothing from it
        // reaches top.
        TopRiskFiles other = new TopRiskFiles("alarm", TechnologiesMaster.values()[0], 1);
        top.addFile("f8", 8, 10, AlarmLevel.Low, Set.of());
        other.addFile("f1", 1, 10, AlarmLevel.Low, Set.of());
        assertEquals(List.of("f9", "f8", "f7"), top.getFiles().stream().map(TopFileElement::getFilePath).toList());
    }

    @Test
    void inventoryCriteriaDispatchesOncePerElement() {
        InventoryCriteria criteria = new InventoryCriteria(1L, "Region", CriteriaElementType.fixedList);
        // The first argument picks the element: later calls with 1000 keep the name Europe though
        // they pass Ignored, add application 6, and do not add 5 a second time.
        criteria.dispatchInInventory(1000L, "Europe", 5);
        criteria.dispatchInInventory(1000L, "Ignored", 5);
        criteria.dispatchInInventory(1000L, "Ignored", 6);
        // A new value, 2000, creates the second element, Asia.
        criteria.dispatchInInventory(2000L, "Asia", 7);
        List<CriteriaElement> elements = toList(criteria.getCriteriaElements().getItems());
        assertEquals(2, elements.size());
        assertEquals(List.of(5L, 6L), new ArrayList<>(elements.get(0).getApplications()));
        assertEquals("Europe", elements.get(0).getName());
    }

    @Test
    void resultsSelectorCountsTheLastPartialPage() {
        ApplicationResultsSelector selector = new ApplicationResultsSelector();
        selector.setMaxCompanyApplications(1000L);
        // 1,000 applications leave pagination off; 2,500 turn it on and give 3.0 pages, the last
        // one partial.
        assertFalse(selector.isActivePagination());
        selector.setMaxCompanyApplications(2500L);
        assertTrue(selector.isActivePagination());
        assertEquals(3.0, selector.getMaxPage());
    }

    @Test
    void compatibilityRulesDecodeImpactsAndNames() {
        // 7 = 1 + 2 + 4 decodes to the initials C, F and A; 3 = 1 + 2 decodes to the full names
        // Coding and Framework; 8 gives null.
        assertEquals("CFA", CompatibilityRules.Impact.decode(7));
        assertEquals(List.of("Coding", "Framework"), CompatibilityRules.Impact.decodeToArray(3));
        assertNull(CompatibilityRules.Impact.decodeToArray(8));
        assertSame(CompatibilityRules.Use_Access_Control, CompatibilityRules.getValue("Use_Access_Control"));
        // The lookup matches the constant name exactly, so the lower-case spelling is not found.
        assertNull(CompatibilityRules.getValue("use_access_control"));
    }

    @Test
    void businessTypesKeepWhatTheyAreGiven() {
        User user = new User();
        // Emails start as null, and setEmail must still work afterwards.
        user.setEmails(null);
        user.setEmail("ann@acme.test");
        user.setEmail("bob@acme.test");
        // Setting an address already present does not add it again, so two entries remain, and the
        // first one set is the one getEmail returns.
        user.setEmail("ann@acme.test");
        assertEquals(2, user.getEmails().size());
        assertEquals("ann@acme.test", user.getEmail().getEmail());

        BusinessUnitDetail detail = new BusinessUnitDetail();
        // The cast to Object picks the Object overload of setClientRef; a string passed that way
        // comes back unchanged.
        detail.setClientRef((Object) "REF-1");
        assertEquals("REF-1", detail.getClientRef());

        Metric metric = new Metric();
        metric.setDescription("x".repeat(2000));
        // A 2,000-character description is cut to 1,024 characters.
        assertEquals(1024, metric.getDescription().length());

        KeywordResultDto keywords = new KeywordResultDto("group", "secret", 7L);
        keywords.setMatchCount(2);
        // A count of 2 marks the application as matching; resetting it to 0 clears that.
        assertTrue(keywords.isApplicationMatching());
        keywords.setMatchCount(0);
        assertFalse(keywords.isApplicationMatching());

    }
}
