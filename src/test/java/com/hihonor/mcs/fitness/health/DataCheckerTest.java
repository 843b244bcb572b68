/*
 * Exercises DataChecker's rules directly: time validity, alignment and minimum durations of
 * samples, ordering of a record's detail samples, the per-type operation bits, the server version
 * check and the fixed goal targets. It also covers the field constraints registered for the swim
 * types. Every rejection is checked by its error code: 100003 for bad times, 100004 for durations,
 * 100005 for missing input, 100006 for operations, 100008 for goal targets and 100012 for the
 * version.
 */
package com.hihonor.mcs.fitness.health;

import static org.junit.Assert.*;

import com.hihonor.mcs.fitness.health.constants.DataType;
import com.hihonor.mcs.fitness.health.data.*;
import com.hihonor.mcs.fitness.health.datastruct.Field;
import com.hihonor.mcs.fitness.health.goals.GoalRequest;
import com.hihonor.mcs.fitness.health.internal.exception.*;
import com.hihonor.mcs.fitness.health.internal.utils.*;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.util.*;

/** Plain JUnit: none of these paths reaches an Android class. */
public class DataCheckerTest {
    /**
     * Shares the minute-aligned base time of HealthKitClientsTest.
     */
    private static final long T = HealthKitClientsTest.T;

    private static SampleData at(int type, long start, long end) {
        return new SampleData(type, start, end);
    }

    /**
     * Wraps the samples in a fresh ArrayList and checks them with the flag false, as
     * DataServiceProxy.insertData does.
     */
    private static void check(HealthData... data) throws IllegalDataException {
        DataChecker.checkHealthDataList(new ArrayList<>(Arrays.asList(data)), false);
    }

    private static void assertDataCode(int code, ThrowingRunnable call) {
        assertEquals(code, assertThrows(IllegalDataException.class, call).getErrorCode());
    }

    private static void assertOperationCode(int code, ThrowingRunnable call) {
        assertEquals(code, assertThrows(IllegalOperationException.class, call).getErrorCode());
    }

    /**
     * Builds a one-minute record whose detail map holds all the given samples under the first
     * one's type; at least one sample is needed.
     */
    private static SampleRecord record(int type, SampleData... details) {
        SampleRecord record = new SampleRecord(type, T, T + 60_000);
        record.getDetailMap().put(details[0].getDataType(), new ArrayList<>(Arrays.asList(details)));
        return record;
    }

    @Test
    public void timesAreAlignedAndDurationsChecked() throws Exception {
        assertDataCode(100005, () -> DataChecker.checkHealthDataList(Collections.emptyList(), false));
        assertDataCode(100005, () -> check(at(6, T, T + 60_000), null));
        // End before start gives 100003. A start one millisecond below 1388534400000 also fails,
        // while that exact value passes, so it is the earliest start accepted.
        assertDataCode(100003, () -> check(at(551, T, T - 1)));
        assertDataCode(100003, () -> check(at(551, 1388534399999L, T)));
        check(at(551, 1388534400000L, T));

        // Minute data are cut to their minute in place: start T+59 999 becomes T and end T+119 999
        // becomes T+60 000, one whole minute. Two whole minutes of type 7 then fail with 100004.
        SampleData minute = at(6, T + 59_999, T + 119_999);
        check(minute);
        assertEquals(T, minute.getStartTime());
        assertEquals(T + 60_000, minute.getEndTime());
        assertDataCode(100004, () -> check(at(7, T, T + 120_000)));

        // Both times of an instant sample are cut to the second: T+100 and T+900 both become T, so
        // the sample passes. T and T+1000 stay a second apart and fail with 100004.
        SampleData instant = at(3, T + 100, T + 900);
        check(instant);
        assertEquals(T, instant.getEndTime());
        assertDataCode(100004, () -> check(at(3, T, T + 1000)));
        // Type 13 is not aligned: T to T+1 fails, while equal times pass.
        assertDataCode(100004, () -> check(at(13, T, T + 1)));
        check(at(13, T + 1, T + 1));

        // Type 19 needs at least 600 000 ms; one millisecond short fails with 100004.
        assertDataCode(100004, () -> check(at(19, T, T + 599_999)));
        check(at(19, T, T + 600_000));
    }

    @Test
    public void detailSamplesOfWorkoutRecordsStepBySecond() throws Exception {
        // Details given out of order pass and are reordered: afterwards the first detail starts at
        // T, though T+2000 was listed first.
        SampleRecord record = record(551, at(13, T + 2000, T + 3000), at(13, T, T + 1000), at(13, T + 1000, T + 2000));
        check(record);
        assertEquals(T, record.getDetailMap().get(13).get(0).getStartTime());
        // Record type 559 takes contiguous five-second steps of type 14, here also given out of
        // order.
        check(record(559, at(14, T + 5000, T + 10_000), at(14, T, T + 5000)));

        // A gap (552), an overlap (553) or a step longer than one second (557) gives 100004.
        // Details running past the record's one-minute end (558) give 100003.
        assertDataCode(100004, () -> check(record(552, at(13, T, T + 1000), at(13, T + 2000, T + 3000))));
        assertDataCode(100004, () -> check(record(553, at(14, T, T + 5000), at(14, T + 1000, T + 6000))));
        assertDataCode(100004, () -> check(record(557, at(13, T, T + 5000))));
        assertDataCode(100003, () -> check(record(558, at(14, T + 55_000, T + 60_000), at(14, T + 60_000, T + 65_000))));
        // Other records keep the detail type's own rules: type 13 needs equal times.
        check(record(555, at(13, T, T), at(13, T, T)));
        assertDataCode(100004, () -> check(record(555, at(13, T, T + 1000))));
    }

    @Test
    public void operationsFollowTheCategoryBits() throws Throwable {
        // Type, the operations it allows (insert 1, query 8, real time 32, goal 64), its sample type.
        int[][] types = {{6, 73, 1}, {9, 73, 1}, {3, 9, 1}, {19, 9, 1}, {21, 32, 1}, {402, 8, 1}, {211, 8, 1},
            {551, 9, 2}, {559, 9, 2}, {555, 0, 0}, {-1, 0, 0}};
        // Each type is tried with all four bits: a bit in its mask must pass and any other must
        // throw 100006. E.g. type 6 with mask 73 allows insert, query and goal but not real time,
        // and mask 0 refuses everything.
        for (int[] row : types) {
            for (int bit : new int[] {1, 8, 32, 64}) {
                ThrowingRunnable call = () -> DataChecker.checkOperationAllowed(row[0], bit);
                if ((row[1] & bit) != 0) {
                    call.run();
                } else {
                    assertOperationCode(100006, call);
                }
            }
            // getSampleType must give 1 for the sample types, 2 for the records 551 and 559, and 0
            // for 555 and the unknown -1.
            assertEquals("type " + row[0], row[2], DataType.getSampleType(row[0]));
        }
        // Level 1 serves insertData and level 2 the goal listener. A level-1 service is refused
        // real time, and a name ApiLevelManager lacks is refused even at level 9, both with
        // 100012.
        DataChecker.checkServerVersion(1, "insertData");
        DataChecker.checkServerVersion(2, "registerGoalListener");
        assertOperationCode(100012, () -> DataChecker.checkServerVersion(1, "registerRealTimeListener"));
        assertOperationCode(100012, () -> DataChecker.checkServerVersion(9, "deleteData"));
    }

    @Test
    public void fixedGoalsTakeOnlyListedTargets() throws Exception {
        // Goals of kind 10001 accept only the listed targets of their type: 500 and 5000 for 6,
        // 1000 and 2000 for 7, 20 000 and 200 000 for 9. A target listed for another type still
        // fails, e.g. 20 000 for type 7.
        int[][] targets = {{6, 500}, {6, 5000}, {7, 1000}, {7, 2000}, {9, 20000}, {9, 200000}};
        for (int[] ok : targets) {
            DataChecker.checkGoalRequest(new GoalRequest(ok[0], 10001, ok[1]));
        }
        assertOperationCode(100008, () -> DataChecker.checkGoalRequest(new GoalRequest(6, 10001, 123)));
        assertOperationCode(100008, () -> DataChecker.checkGoalRequest(new GoalRequest(7, 10001, 20000)));
        assertOperationCode(100008, () -> DataChecker.checkGoalRequest(new GoalRequest(9, 10001, 5000)));
        // Type 3 lacks the goal bit (mask 9), so it gives 100006 rather than a target error; a
        // null request gives 100005.
        assertOperationCode(100006, () -> DataChecker.checkGoalRequest(new GoalRequest(3, 10001, 500)));
        assertDataCode(100005, () -> DataChecker.checkGoalRequest(null));
    }

    @Test
    public void swimFieldsAreRegisteredWithTheirConstraints() {
        Map<Integer, Map<String, DataConstraint>> fields = Field.DATA_FIELD_NAME;
        // The three swim types must register exactly these field names, no more and no fewer.
        assertEquals(new HashSet<>(Arrays.asList("speed", "timestamp", "sportType")), fields.get(505).keySet());
        assertEquals(new HashSet<>(Arrays.asList("swimFrequency", "timestamp", "sportType")), fields.get(506).keySet());
        assertEquals(new HashSet<>(Arrays.asList("swimType", "distance", "pace", "pointIndex", "sectionIndex",
            "sectionNum", "swimPullTimes", "swimTime")), fields.get(507).keySet());

        DataConstraint speed = fields.get(505).get("speed");
        // speed accepts 0 up to Integer.MAX_VALUE inclusive, fractions too; anything below 0 or
        // above the int range fails.
        assertTrue(speed.accepts(0) && speed.accepts(1.5) && speed.accepts(Integer.MAX_VALUE));
        assertFalse(speed.accepts(-0.5) || speed.accepts(Integer.MAX_VALUE + 1.0));
        assertTrue(fields.get(506).get("timestamp").accepts(T));
        // The same value T passes for timestamp but fails for swimFrequency, so the two fields
        // carry different ranges.
        assertFalse(fields.get(506).get("swimFrequency").accepts(T));

        DataConstraint swimType = fields.get(507).get("swimType");
        // swimType accepts 1 and the fraction 1.9, but rejects 0 and 6.
        assertTrue(swimType.accepts(1) && swimType.accepts(1.9));
        assertFalse(swimType.accepts(0) || swimType.accepts(6));
        // A constraint built from "Integer" and 2 rejects 1.
        assertFalse(new DataConstraint("Integer", 2).accepts(1));
    }
}
