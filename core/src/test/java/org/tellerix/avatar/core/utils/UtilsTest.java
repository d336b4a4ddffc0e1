/*
 * Checks RegexUtil's pattern cache and matching, DateUtil's parsing of many date shapes together
 * with its formatting and date keys, FileUtil.listFiles on a temporary directory, and IDUtil's
 * need for init.
 */
package org.tellerix.avatar.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UtilsTest {

    @Test
    void regexUtilCompilesOnceARuleAndFlags() {
        Pattern p = RegexUtil.get("a(\\d)");
        // The same rule gives the same cached Pattern, and different flags give a different one.
        assertSame(p, RegexUtil.get("a(\\d)"));
        assertNotSame(p, RegexUtil.get("a(\\d)", Pattern.CASE_INSENSITIVE));
        assertEquals(List.of("a1", "a2"), RegexUtil.extract(p, "a1 b a2"));
        assertTrue(RegexUtil.hasMatch(p, "xa1"));
        // hasMatch looks for a match anywhere, while isMatch needs the whole text to match; null
        // text gives false.
        assertFalse(RegexUtil.isMatch(p, "xa1"));
        assertFalse(RegexUtil.isMatch(p, null));
        assertThrows(IllegalArgumentException.class, () -> RegexUtil.get(""));
    }

    @Test
    void dateUtilParsesEachShapeAndFormats() {
        // Milliseconds after a comma or a dot are accepted but do not show in the output. A time
        // alone lands on 1970-01-01, and a year and month alone land on day 1.
        String[][] shapes = {
                {"2022-07-05 14:30:15,123", "2022-07-05 14:30:15"}, {"2022-07-05 14:30:15.123", "2022-07-05 14:30:15"},
                {"2022-07-05 14:30", "2022-07-05 14:30:00"}, {"2022-07-05", "2022-07-05 00:00:00"},
                {"14:30:15", "1970-01-01 14:30:15"}, {"20220705", "2022-07-05 00:00:00"},
                {"2022年07月05日", "2022-07-05 00:00:00"}, {"2022年07月05日14时30分15秒", "2022-07-05 14:30:15"},
                {"2022-07", "2022-07-01 00:00:00"}, {"202207", "2022-07-01 00:00:00"},
                {"2022/07/05", "2022-07-05 00:00:00"}, {"07/2022", "2022-07-01 00:00:00"}};
        for (String[] shape : shapes) {
            // The input string is the assertion message, so a failure names the shape that broke.
            assertEquals(shape[1], DateUtil.formatDateTime(DateUtil.parseDate(shape[0])), shape[0]);
        }
        assertNull(DateUtil.parseDate("not a date"));

        Date date = DateUtil.parseDate("2022-07-05 14:30:15.123");
        assertEquals("2022-07-05", DateUtil.formatDate(date));
        assertEquals("14:30:15", DateUtil.formatTime(date));
        assertEquals("", DateUtil.formatDateTime(null));
        assertEquals("2022-07-05 14:00:00", DateUtil.formatDateTime(DateUtil.trimToHour(date)));
        // 3723004 ms is 1 h (3600000) + 2 min (120000) + 3 s (3000) + 4 ms.
        assertEquals("01:02:03.004", DateUtil.formatTimeMillis(3723004));
        assertTrue(DateUtil.isSameDay(date, DateUtil.parseDate("2022-07-05 23:59:59")));
        assertFalse(DateUtil.isSameDay(date, DateUtil.parseDate("2022-07-06")));
        assertFalse(DateUtil.isSameDay(date, null));
        // Seventeen digits is the length of the yyyyMMddHHmmssSSS pattern.
        assertTrue(DateUtil.getTs().matches("\\d{17}"));
        assertEquals(DateUtil.getDateKey(0), DateUtil.getDateKey());
        // getDateKey takes a day offset from today and writes the date as yyyyMMdd, the
        // BASIC_ISO_DATE form.
        assertEquals(LocalDate.now().minusDays(40).format(DateTimeFormatter.BASIC_ISO_DATE), DateUtil.getDateKey(-40));
    }

    @Test
    void listFilesFiltersSortsAndLimits(@TempDir Path dir) throws IOException {
        for (String name : new String[]{"b.log", "a.log", "c.log", "a.txt"}) {
            Files.createFile(dir.resolve(name));
        }
        // The regex keeps only .log names, true gives reverse name order, and 2 keeps the first
        // two.
        assertEquals(List.of("c.log", "b.log"), names(FileUtil.listFiles(dir.toString(), ".*\\.log", true, 2)));
        assertEquals(List.of("a.log", "b.log", "c.log"), names(FileUtil.listFiles(dir.toString(), ".*\\.log", false, 10)));
        // A missing directory gives an empty list.
        assertTrue(FileUtil.listFiles(dir.resolve("missing").toString(), ".*", false, 10).isEmpty());
    }

    private static List<String> names(List<File> files) {
        return files.stream().map(File::getName).collect(Collectors.toList());
    }

    @Test
    void idsNeedInitThenDiffer() {
        // IDUtil.instance is shared, so this check must run before init; generateId throws until
        // init has run.
        assertThrows(RuntimeException.class, IDUtil.instance::generateId);
        IDUtil.instance.init();
        String id = IDUtil.instance.generateId();
        assertNotEquals(id, IDUtil.instance.generateId());
        // Ids use only digits and lower-case letters.
        assertTrue(id.matches("[0-9a-z]+"));
    }
}
