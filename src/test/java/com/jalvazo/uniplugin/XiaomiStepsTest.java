/*
 * Runs the step module on a "Xiaomi" phone, where step access is the ACTIVITY_RECOGNITION
 * permission granted by a prompt. It also defines the day and hour constants that the Honor and
 * Huawei step tests share.
 */
package com.jalvazo.uniplugin;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvazo.example.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XiaomiStepsTest {
    /** 2025-12-01 00:00 in Asia/Shanghai. */
    static final long DAY1 = 1764518400000L;
    /**
     * 24 hours in milliseconds; with HOUR, offsets from DAY1 land on fixed times of Asia/Shanghai
     * days.
     */
    static final long DAY = 86400000L;
    static final long HOUR = 3600000L;

    /**
     * Samples here carry only a begin time: 500 at 09:00 and 40 at 20:00 on day 1, 300 at 09:00 on
     * day 3, and 7 at the start of day 5.
     */
    static Phone phone(boolean grant) throws Exception {
        return new Phone("Xiaomi", JSON.parseObject("{\"grants\":" + (grant ? "[\"android.permission.ACTIVITY_RECOGNITION\"]" : "[]")
                + ",\"steps\":[{\"begin\":" + (DAY1 + 9 * HOUR) + ",\"steps\":500},{\"begin\":" + (DAY1 + 20 * HOUR)
                + ",\"steps\":40},{\"begin\":" + (DAY1 + 2 * DAY + 9 * HOUR) + ",\"steps\":300},{\"begin\":"
                + (DAY1 + 4 * DAY) + ",\"steps\":7}]}"));
    }

    @Test
    public void permissionAndStatusFollowTheGrant() throws Exception {
        Phone refused = phone(false);
        JSONObject answer = refused.answer("StepModule.permission", "{}");
        assertEquals(-1, answer.getIntValue("code"));
        assertEquals("权限被拒绝", answer.getString("statusTxt"));
        // When refused, the status also answers -1.
        assertEquals(-1, refused.answer("StepModule.getAuthStatus", "{}").getIntValue("code"));

        Phone granted = phone(true);
        assertEquals("已授权", granted.answer("StepModule.permission", "{}").getString("statusTxt"));
        assertEquals(1, granted.answer("StepModule.getAuthStatus", "{}").getIntValue("code"));
        // Once granted, permission answers at once.
        assertEquals(0, granted.answer("StepModule.permission", "{}").getIntValue("code"));
    }

    @Test
    public void dailyStepsSumEachDayAndFillEmptyDays() throws Exception {
        // Both ends snap to whole Asia/Shanghai days: 08:00 on day 1 to 08:00 on day 3.
        JSONObject answer = phone(true).answer("StepModule.getDailySteps",
                "{\"startTime\":" + (DAY1 + 8 * HOUR) + ",\"endTime\":" + (DAY1 + 2 * DAY + 8 * HOUR) + "}");
        assertEquals(0, answer.getIntValue("code"));
        JSONArray days = answer.getJSONArray("data");
        // Covers three days, day 1 to day 3; the 7 steps on day 5 fall outside.
        assertEquals(3, days.size());
        long[] starts = {DAY1, DAY1 + DAY, DAY1 + 2 * DAY};
        // Day 1 sums 500 and 40 to 540; day 2 has no samples and is filled with 0.
        int[] steps = {540, 0, 300};
        for (int i = 0; i < 3; i++) {
            assertEquals(starts[i], days.getJSONObject(i).getLongValue("timestamp"));
            assertEquals(steps[i], days.getJSONObject(i).getIntValue("step"));
        }
    }
}
