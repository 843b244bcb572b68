/*
 * Stand-in for Huawei Health Kit: the phone's health app and its services are not served.
 */
package com.huawei.hms.hihealth;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hihealth.data.DataType;
import com.huawei.hms.hihealth.data.SamplePoint;
import com.huawei.hms.hihealth.data.SampleSet;
import com.huawei.hms.hihealth.options.ReadOptions;
import com.huawei.hms.hihealth.result.ReadReply;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class DataController {
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    /** The stored points of the type whose start lies in [start, end). */
    public Task<ReadReply> read(ReadOptions options) {
        // No authorization check is made: reads succeed even when HuaweiHealthApp.authorized is
        // false, whereas Health Kit refuses reads the user has not granted scopes for.
        List<SamplePoint> points = new ArrayList<SamplePoint>();
        for (SamplePoint p : HuaweiHealthApp.deltas) {
            long start = p.getStartTime(TimeUnit.MILLISECONDS);
            if (p.getDataType() == options.getDataType()
                    && start >= options.getStartMillis() && start < options.getEndMillis()) {
                points.add(p);
            }
        }
        return Task.succeeded(new ReadReply(Collections.singletonList(new SampleSet(points))));
    }

    /** Sums the points per Asia/Shanghai day (by start), for days startDate..endDate (yyyyMMdd). */
    public Task<SampleSet> readDailySummation(DataType dataType, int startDate, int endDate) {
        String failure = HuaweiHealthApp.readFailures.poll();
        if (failure != null) {
            return Task.failed(new Exception(failure));
        }
        Map<LocalDate, Integer> sums = new TreeMap<LocalDate, Integer>();
        for (SamplePoint p : HuaweiHealthApp.deltas) {
            LocalDate day = Instant.ofEpochMilli(p.getStartTime(TimeUnit.MILLISECONDS)).atZone(ZONE).toLocalDate();
            int date = day.getYear() * 10000 + day.getMonthValue() * 100 + day.getDayOfMonth();
            if (p.getDataType() == dataType && date >= startDate && date <= endDate) {
                Integer sum = sums.get(day);
                sums.put(day, (sum == null ? 0 : sum) + p.getSteps());
            }
        }
        List<SamplePoint> points = new ArrayList<SamplePoint>();
        for (Map.Entry<LocalDate, Integer> e : sums.entrySet()) {
            long start = e.getKey().atStartOfDay(ZONE).toInstant().toEpochMilli();
            long end = e.getKey().plusDays(1).atStartOfDay(ZONE).toInstant().toEpochMilli();
            points.add(new SamplePoint(dataType, start, end, e.getValue()));
        }
        return Task.succeeded(new SampleSet(points));
    }
}
