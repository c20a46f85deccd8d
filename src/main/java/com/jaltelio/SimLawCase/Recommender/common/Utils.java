/*
 * Reads text files and parses the statistics-item config into StatsBDU objects. readToMap turns
 * each non-comment line into one StatsBDU, filtered by case type. It fills the optional value,
 * size and translation only when their columns are non-empty. toBounds converts Range cut points
 * into numeric arrays.
 */
package com.jaltelio.SimLawCase.Recommender.common;

import com.jaltelio.SimLawCase.Recommender.domain.StatsBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatsType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Utils {

    /**
     * 读取文件全文（UTF-8）
     */
    public static String readToString(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The checked IOException is wrapped in UncheckedIOException so callers don't have to
            // declare it.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 读取统计项配置的全部条目
     */
    public static Set<StatsBDU> readToMap(String path) throws IOException {
        return readToMap(path, "ALL");
    }

    /**
     * 读取统计项配置中属于给定案例类型的条目，"ALL" 取全部。
     * 每行：类型#别名#信息点#统计类型#统计值#数量#转换，以 # 开头的行为注释；
     * Range 的统计值为逗号分隔的分段点，转换为逗号分隔的 键:显示名。
     */
    public static Set<StatsBDU> readToMap(String path, String... types) throws IOException {
        // If "ALL" appears anywhere in types, filtering is off. Otherwise cols[0] must exactly
        // match one of the given types.
        List<String> typeList = Arrays.asList(types);
        Set<StatsBDU> statsData = new HashSet<StatsBDU>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            // The emptiness check uses the trimmed line, but the comment check does not, so an
            // indented "#" line is parsed as data.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // With limit -1, trailing empty columns are kept. For example, "A#x#p#Terms###" yields
            // 7 fields, so cols[4] to cols[6] exist as empty strings. Any line with fewer than 7
            // fields throws ArrayIndexOutOfBoundsException.
            String[] cols = line.split("#", -1);
            if (!typeList.contains("ALL") && !typeList.contains(cols[0])) {
                continue;
            }
            // valueOf throws IllegalArgumentException if the column does not exactly match a
            // StatsType constant name.
            StatsType statsType = StatsType.valueOf(cols[3]);
            StatsBDU bdu = new StatsBDU(cols[1], cols[2], statsType);
            if (!cols[4].isEmpty()) {
                bdu.setStatsval(statsType == StatsType.Range ? toBounds(cols[4]) : cols[4]);
            }
            if (!cols[5].isEmpty()) {
                bdu.setSize(Integer.parseInt(cols[5]));
            }
            if (!cols[6].isEmpty()) {
                Map<String, String> trans = new LinkedHashMap<String, String>();
                // Each comma-separated pair must contain ":", or kv[1] throws. The value is split
                // at the first colon only, so "1:a:b" maps "1" to "a:b". LinkedHashMap keeps the
                // file order.
                for (String pair : cols[6].split(",")) {
                    String[] kv = pair.split(":", 2);
                    trans.put(kv[0], kv[1]);
                }
                bdu.setTrans(trans);
            }
            statsData.add(bdu);
        }
        return statsData;
    }

    /**
     * If any cut point contains ".", all points are parsed as double. For example, "1,2.5" becomes
     * double[]{1.0, 2.5}, while "10,20,30" becomes int[]{10, 20, 30}.
     */
    private static Object toBounds(String value) {
        String[] parts = value.split(",");
        if (value.contains(".")) {
            double[] bounds = new double[parts.length];
            for (int i = 0; i < parts.length; i++) {
                bounds[i] = Double.parseDouble(parts[i]);
            }
            return bounds;
        }
        int[] bounds = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bounds[i] = Integer.parseInt(parts[i]);
        }
        return bounds;
    }
}
