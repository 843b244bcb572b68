/*
 * Runs the step module on a "HUAWEI" phone whose health app is asked for authorization. The config
 * says whether the user accepts and holds samples of 500 steps on day 1 and 300 on day 3.
 * HuaweiHealthApp.failNextRead makes the next read fail with the given code, and two calls fail
 * two reads in a row. The tests use this to check the retry on error 50065.
 */
package com.jalvazo.uniplugin;

import static com.jalvazo.uniplugin.XiaomiStepsTest.DAY;
import static com.jalvazo.uniplugin.XiaomiStepsTest.DAY1;
import static com.jalvazo.uniplugin.XiaomiStepsTest.HOUR;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.hihealth.HuaweiHealthApp;
import com.jalvazo.example.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HuaweiStepsTest {
    private static Phone phone(boolean accept) throws Exception {
        return new Phone("HUAWEI", JSON.parseObject("{\"accept\":" + accept + ",\"steps\":[{\"begin\":" + (DAY1 + 9 * HOUR)
                + ",\"end\":" + (DAY1 + 10 * HOUR) + ",\"steps\":500},{\"begin\":" + (DAY1 + 2 * DAY + 9 * HOUR)
                + ",\"end\":" + (DAY1 + 2 * DAY + 10 * HOUR) + ",\"steps\":300}]}"));
    }

    @Test
    public void authorizeThenStatusStepsAndCancel() throws Exception {
        Phone phone = phone(true);
        // Before permission, the status is -1.
        assertEquals(-1, phone.answer("StepModule.getAuthStatus", "{}").getIntValue("code"));
        JSONObject auth = phone.answer("StepModule.permission", "{}");
        assertEquals(0, auth.getIntValue("code"));
        assertEquals("已授权", auth.getString("statusTxt"));
        assertEquals(1, phone.answer("StepModule.getAuthStatus", "{}").getIntValue("code"));

        JSONObject steps = phone.answer("StepModule.getDailySteps",
                "{\"startTime\":" + DAY1 + ",\"endTime\":" + (DAY1 + 2 * DAY) + "}");
        assertEquals(0, steps.getIntValue("code"));
        JSONArray days = steps.getJSONArray("data");
        // Day 2 has no samples and gets no row, so there are two rows, each stamped with the start
        // of its day.
        assertEquals(2, days.size());
        assertEquals(DAY1, days.getJSONObject(0).getLongValue("timestamp"));
        assertEquals(500, days.getJSONObject(0).getIntValue("step"));
        assertEquals(DAY1 + 2 * DAY, days.getJSONObject(1).getLongValue("timestamp"));

        JSONObject cancel = phone.answer("StepModule.cancelAuthorization", "{}");
        assertEquals(0, cancel.getIntValue("code"));
        assertEquals("取消授权成功", cancel.getString("msg"));
        // Cancelling puts the status back to -1.
        assertEquals(-1, phone.answer("StepModule.getAuthStatus", "{}").getIntValue("code"));
    }

    @Test
    public void declinedOrDismissedAuthorizationFails() throws Exception {
        JSONObject auth = phone(false).answer("StepModule.permission", "{}");
        assertEquals(-1, auth.getIntValue("code"));
        // A declined screen answers -1 and passes the health app's declined code as errorCode.
        assertEquals(HuaweiHealthApp.ERROR_AUTH_DECLINED, auth.getIntValue("errorCode"));

        // The user leaves the screen with back: no result data comes.
        StepModule module = (StepModule) phone(true).module("StepModule");
        List<Object> answers = new ArrayList<>();
        module.permission(answers::add);
        // RESULT_CANCELED with null data must still answer the callback, with -1.
        module.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        assertEquals(-1, ((JSONObject) answers.get(0)).getIntValue("code"));
    }

    @Test
    public void error50065RetriesTheLastWeek() throws Exception {
        Phone phone = phone(true);
        HuaweiHealthApp.failNextRead("50065");
        // Nine days fail and are asked again for the last seven, which hold the third day, not the first.
        JSONObject steps = phone.answer("StepModule.getDailySteps",
                "{\"startTime\":" + DAY1 + ",\"endTime\":" + (DAY1 + 8 * DAY) + "}");
        assertEquals(0, steps.getIntValue("code"));
        // Only the retry's one row comes back; the failed first read adds nothing.
        assertEquals(1, steps.getJSONArray("data").size());
        assertEquals(300, steps.getJSONArray("data").getJSONObject(0).getIntValue("step"));

        HuaweiHealthApp.failNextRead("50001");
        // A code other than 50065 is not retried, so the answer is -1.
        assertEquals(-1, phone.answer("StepModule.getDailySteps", "{\"startTime\":" + DAY1 + "}").getIntValue("code"));

        // On a phone in China the range ends at local midnight: the last day, failing again, is answered.
        TimeZone zone = TimeZone.getDefault();
        // Restored in the finally block so later tests keep their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            HuaweiHealthApp.failNextRead("50065");
            HuaweiHealthApp.failNextRead("50065");
            // Both reads fail, so the one retry also fails and the answer is -1.
            assertEquals(-1, phone.answer("StepModule.getDailySteps",
                    "{\"startTime\":" + DAY1 + ",\"endTime\":" + (DAY1 + DAY) + "}").getIntValue("code"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
