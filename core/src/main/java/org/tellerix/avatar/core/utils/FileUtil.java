/*
 * Lists the files in one directory whose names match a regex, sorts them by name and keeps at most
 * a given number.
 */
package org.tellerix.avatar.core.utils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileUtil {

    public static List<File> listFiles(String path, String fileRegex, boolean reverse, int size) {
        Comparator<String> order = reverse ? Comparator.reverseOrder() : Comparator.naturalOrder();
        File dir = new File(path);
        if(!dir.exists()) return Collections.emptyList();
        // The regex must match the whole file name, not just part of it, and it is compiled again
        // for each entry checked.
        File[] files = dir.listFiles((dir1, name) -> Pattern.compile(fileRegex).matcher(name).matches());
        // path is not a directory or could not be read
        if (files == null) return Collections.emptyList();
        // Names compare as plain strings. With reverse set, log-1, log-2 and log-3 with size 2
        // give log-3 then log-2. A negative size makes Stream.limit throw.
        return Stream.of(files)
                .sorted((f1, f2) -> order.compare(f1.getName(), f2.getName()))
                .limit(size)
                .collect(Collectors.toList());
    }
}
