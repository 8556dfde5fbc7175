/*
 * Drives ExcelImporterApplication.main end to end against a server started fresh for each test.
 * Each test either seeds the server's maps through data and exports, or builds a workbook from
 * ExcelTemplate and imports it. It then checks both the stored server data and the cells written
 * back to the file. Data rows start below the header and technical rows, which is why fixtures and
 * readers begin at row 2.
 */
package com.brinorix.highlight.excel.importer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinorix.highlight.excel.importer.util.ExcelTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.ImporterEndpoints;
import standin.server.ImporterEndpoints.Domain;
import standin.server.ImporterEndpoints.Role;
import standin.server.ImporterEndpoints.User;
import standin.server.StandInServer;

class ExcelImporterTest {
    /**
     * JUnit gives each test a new temporary directory, so files never carry over between tests.
     */
    @TempDir
    Path work;
    StandInServer server;
    /**
     * The maps the server reads and writes. Tests seed them before an export and inspect them
     * after an import.
     */
    ImporterEndpoints data;

    @BeforeEach
    void start() throws IOException {
        // The admin/secret account is what run logs in with. The test that passes "wrong" relies
        // on any other password being refused.
        server = new StandInServer(0).user("admin", "secret").start();
        data = server.importer;
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Calls main in this JVM, with the command first and then the four options
     * CommandLineProperties reads. Only the password varies between calls.
     */
    private void run(String command, Path file, String password) {
        ExcelImporterApplication.main(new String[] {command, "--host=" + server.url(), "--login=admin", "--password=" + password,
                "--file=" + file});
    }

    /**
     * The workbook is read fully into memory, so the stream can be closed before returning. The
     * caller closes the workbook.
     */
    private static XSSFWorkbook open(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return new XSSFWorkbook(in);
        }
    }

    /** Cell texts of the data rows (below the technical row) in the given column. */
    private static List<String> column(Path file, String sheet, int column) throws IOException {
        try (XSSFWorkbook workbook = open(file)) {
            Sheet rows = workbook.getSheet(sheet);
            DataFormatter formatter = new DataFormatter();
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            // rangeClosed starts at 2, after the header and technical rows. When the sheet has no
            // data row, rangeClosed(2, 1) gives an empty list. The formatter evaluates formula
            // cells, so a copied formula shows its result, and a missing cell gives "".
            return java.util.stream.IntStream.rangeClosed(2, rows.getLastRowNum())
                    .mapToObj(i -> formatter.formatCellValue(rows.getRow(i).getCell(column), evaluator))
                    .collect(Collectors.toList());
        }
    }

    private static void set(Row row, int column, String value) {
        // Always writes a string cell, so ids and refs in the fixtures are text.
        row.createCell(column).setCellValue(value);
    }

    @Test
    void withoutCommandTheUsageIsPrinted() {
        // System.out is restored in finally, so a failure inside main cannot leave later tests
        // writing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Only an option and no command is given, which the assertion expects to print the
            // usage line.
            ExcelImporterApplication.main(new String[] {"--host=x"});
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("java -jar excel-importer.jar import --host=... --login=... --password=... --file=..."));
    }

    @Test
    void exportWritesTheServerDataThenAppendsOnlyWhatIsNew() throws IOException {
        // Domain 2 (EMEA) has parent 1 (Sales), user 3 holds domainContributor on domain 2, and
        // application 4 links domain 1 and user 3.
        data.domains.put(1L, new Domain(1, "D1", "Sales", null));
        data.domains.put(2L, new Domain(2, "D2", "EMEA", 1L));
        data.users.put(3L, new User(3, "U1", "ann@acme.test", "Ann", "Lee", List.of(new Role("domainContributor", 2L))));
        data.applications.put(4L, new ImporterEndpoints.Application(4, "A1", "Shop", List.of(1L), List.of(3L)));
        Path file = work.resolve("export.xlsx");
        run("export", file, "secret");

        // In Domains, column 2 holds the name, column 3 the parent name ("" for Sales, which has
        // none) and column 5 the id.
        assertEquals(List.of("Sales", "EMEA"), column(file, "Domains", 2));
        assertEquals(List.of("", "Sales"), column(file, "Domains", 3));
        assertEquals(List.of("1", "2"), column(file, "Domains", 5));
        // subList(1, 2) checks only EMEA's parent id, which is 1.
        assertEquals(List.of("1"), column(file, "Domains", 6).subList(1, 2));
        assertEquals(List.of("ann@acme.test"), column(file, "Users", 2));
        // The user's role on domain 2 is shown as the domain name EMEA in column 6 and the id "2"
        // in column 9.
        assertEquals(List.of("EMEA"), column(file, "Users", 6));
        assertEquals(List.of("2"), column(file, "Users", 9));
        assertEquals(List.of("Shop"), column(file, "Applications", 2));
        assertEquals(List.of("ann@acme.test"), column(file, "Applications", 4));
        assertEquals(List.of("true"), column(file, "Applications", 5));

        // The second export goes into the same file. The expected lists keep the old rows in place
        // and add only the new ones, so Domains goes from [Sales, EMEA] to [Sales, EMEA, APAC]
        // with no duplicates.
        data.domains.put(5L, new Domain(5, "D3", "APAC", null));
        data.users.put(6L, new User(6, "U2", "bob@acme.test", "Bob", "Ray", List.of()));
        data.applications.put(7L, new ImporterEndpoints.Application(7, "A2", "Site", List.of(), List.of()));
        run("export", file, "secret");

        assertEquals(List.of("Sales", "EMEA", "APAC"), column(file, "Domains", 2));
        assertEquals(List.of("ann@acme.test", "bob@acme.test"), column(file, "Users", 2));
        assertEquals(List.of("Shop", "Site"), column(file, "Applications", 2));
    }

    @Test
    void importPostsTheRowsAndWritesTheIdsBack() throws IOException {
        Path file = work.resolve("import.xlsx");
        // Starting from the template keeps the header and technical rows. Try-with-resources
        // closes the output before run reads the file.
        try (XSSFWorkbook workbook = new XSSFWorkbook(ExcelTemplate.getInputStream()); OutputStream out = Files.newOutputStream(file)) {
            Row sales = workbook.getSheet("Domains").createRow(2);
            set(sales, 1, "D1");
            set(sales, 2, "Sales");
            // EMEA names its parent by client ref D1 in column 3, and no id is set anywhere, so
            // the server must assign every id.
            Row emea = workbook.getSheet("Domains").createRow(3);
            set(emea, 1, "D2");
            set(emea, 2, "EMEA");
            set(emea, 3, "D1");
            Row bob = workbook.getSheet("Users").createRow(2);
            set(bob, 1, "U1");
            set(bob, 2, "bob@acme.test");
            set(bob, 5, "domainContributor");
            set(bob, 6, "D2");
            Row shop = workbook.getSheet("Applications").createRow(2);
            set(shop, 1, "A1");
            set(shop, 2, "Shop");
            set(shop, 3, "D1");
            set(shop, 4, "U1");
            workbook.write(out);
        }
        run("import", file, "secret");

        // The ids are not known in advance, so EMEA is found by name and Sales through parentId.
        // This proves the D1 ref was resolved to a server id.
        Domain emea = data.domains.values().stream().filter(d -> d.name().equals("EMEA")).findFirst().orElseThrow();
        Domain sales = data.domains.get(emea.parentId());
        assertEquals("Sales", sales.name());
        // Exactly one user and one application were sent, so iterator().next() picks them.
        User bob = data.users.values().iterator().next();
        assertEquals(List.of(new Role("domainContributor", emea.id())), bob.roles());
        ImporterEndpoints.Application shop = data.applications.values().iterator().next();
        assertEquals(List.of(sales.id()), shop.domainIds());
        assertEquals(List.of(bob.id()), shop.contributorIds());

        // Ids are written back to column 5 of Domains, column 8 of Users and column 6 of
        // Applications, and column 4 of every imported domain row reads "true".
        assertEquals(List.of(String.valueOf(sales.id()), String.valueOf(emea.id())), column(file, "Domains", 5));
        assertEquals(List.of("true", "true"), column(file, "Domains", 4));
        assertEquals(List.of(String.valueOf(bob.id())), column(file, "Users", 8));
        assertEquals(List.of(String.valueOf(shop.id())), column(file, "Applications", 6));
    }

    @Test
    void mistakesLeaveTheFileAsItWasOrTheRefusedRowForTheNextRun() throws IOException {
        Path absent = work.resolve("absent.xlsx");
        // A missing input file makes the run throw, and the importer must not create the file.
        assertThrows(RuntimeException.class, () -> run("import", absent, "secret"));
        assertFalse(Files.exists(absent));

        Path file = work.resolve("rows.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(ExcelTemplate.getInputStream()); OutputStream out = Files.newOutputStream(file)) {
            // The domain row has a name but no client ref and a blank cell in column 4. That
            // column reads "true" once the row is accepted.
            Row cleared = workbook.getSheet("Domains").createRow(2);
            set(cleared, 2, "Ops");
            cleared.createCell(4).setBlank();
            // The user row has no email, and the assertions expect the server to refuse it.
            Row noEmail = workbook.getSheet("Users").createRow(2);
            set(noEmail, 1, "U9");
            set(noEmail, 3, "Nobody");
            workbook.write(out);
        }
        byte[] before = Files.readAllBytes(file);
        // A run refused for the wrong password must leave the file byte-for-byte unchanged and
        // store nothing on the server.
        assertThrows(RuntimeException.class, () -> run("import", file, "wrong"));
        assertArrayEquals(before, Files.readAllBytes(file));
        assertTrue(data.domains.isEmpty());

        // The second run reuses the same file. The domain goes through, while the refused user row
        // gets no id, so it stays ready for a later run.
        run("import", file, "secret");
        assertEquals(List.of("Ops"), data.domains.values().stream().map(Domain::name).toList());
        assertEquals(List.of("true"), column(file, "Domains", 4));
        assertTrue(data.users.isEmpty());
        assertEquals(List.of(""), column(file, "Users", 7));
        try (XSSFWorkbook workbook = open(file)) {
            Cell id = workbook.getSheet("Users").getRow(2).getCell(8);
            // A missing id cell and an empty one are both accepted, so the test holds either way.
            assertTrue(id == null || id.toString().isEmpty());
        }
    }
}
