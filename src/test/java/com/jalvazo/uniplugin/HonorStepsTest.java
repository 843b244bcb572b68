/*
 * Runs the step module on a "HONOR" phone, where reading steps needs a sign-in. The config says
 * whether the user accepts the sign-in screen and holds two one-hour samples, 500 steps on day 1
 * and 300 on day 3. A null answer means no answer reached the callback.
 */
package com.jalvazo.uniplugin;

import static com.jalvazo.uniplugin.XiaomiStepsTest.DAY;
import static com.jalvazo.uniplugin.XiaomiStepsTest.DAY1;
import static com.jalvazo.uniplugin.XiaomiStepsTest.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvazo.example.Phone;
import com.jalvazo.uniplugin.honor.HonorStepsReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HonorStepsTest {
    /**
     * Runs from the start of day 1 to the start of day 3; the day-3 sample still comes back, so
     * the day the range ends on counts.
     */
    private static final String RANGE = "{\"startTime\":" + DAY1 + ",\"endTime\":" + (DAY1 + 2 * DAY) + "}";
    /**
     * The last Phone built, which close() releases after each test.
     */
    private Phone phone;

    private Phone phone(boolean accept) throws Exception {
        phone = new Phone("HONOR", JSON.parseObject("{\"accept\":" + accept + ",\"steps\":[{\"begin\":" + (DAY1 + 9 * HOUR)
                + ",\"end\":" + (DAY1 + 10 * HOUR) + ",\"steps\":500},{\"begin\":" + (DAY1 + 2 * DAY + 9 * HOUR)
                + ",\"end\":" + (DAY1 + 2 * DAY + 10 * HOUR) + ",\"steps\":300}]}"));
        return phone;
    }

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void signInThenStatusStepsAndCancel() throws Exception {
        Phone phone = phone(true);
        // Not signed in: the sign-in screen opens under 1001 and its result signs the reader in.
        assertNull(phone.answer("StepModule.permission", "{}"));
        JSONObject status = phone.answer("StepModule.getAuthStatus", "{}");
        assertEquals(1, status.getIntValue("code"));
        assertEquals("已授权", status.getString("statusTxt"));
        // Signed in now, so permission answers at once with code 0.
        assertEquals(0, phone.answer("StepModule.permission", "{}").getIntValue("code"));

        JSONObject steps = phone.answer("StepModule.getDailySteps", RANGE);
        assertEquals(0, steps.getIntValue("code"));
        JSONArray rows = steps.getJSONArray("data");
        assertEquals(2, rows.size());
        assertEquals(500, rows.getJSONObject(0).getIntValue("step"));
        // Rows carry the sample's own begin time, 09:00 on day 3, not the start of the day.
        assertEquals(DAY1 + 2 * DAY + 9 * HOUR, rows.getJSONObject(1).getLongValue("timestamp"));
        // Days with no samples answer an empty list.
        JSONObject none = phone.answer("StepModule.getDailySteps", "{\"startTime\":" + (DAY1 + 5 * DAY) + "}");
        assertEquals(0, none.getIntValue("code"));
        // Only startTime is given, on day 6, which holds no samples.
        assertEquals(0, none.getJSONArray("data").size());

        assertNull(phone.answer("StepModule.cancelAuthorization", "{}"));
        // Signed out: the status asks again, and the user's answer does not call back.
        assertNull(phone.answer("StepModule.getAuthStatus", "{}"));
    }

    @Test
    public void declinedSignInAndFailedTokenFailTheSteps() throws Exception {
        Phone phone = phone(false);
        assertNull(phone.answer("StepModule.permission", "{}"));
        assertEquals(-1, phone.answer("StepModule.getDailySteps", RANGE).getIntValue("code"));
        // Closed here because phone(true) replaces the field, so close() only reaches the second
        // Phone.
        phone.close();

        Phone signedIn = phone(true);
        signedIn.answer("StepModule.permission", "{}");
        // Nothing listens on port 1 of the loopback address, so trading the code for a token fails
        // and the steps answer -1.
        System.setProperty(HonorStepsReader.CODE2TOKEN_URL_PROPERTY, "http://127.0.0.1:1/honor/health/code2token");
        assertEquals(-1, signedIn.answer("StepModule.getDailySteps", RANGE).getIntValue("code"));
    }
}
