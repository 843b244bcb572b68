/*
 * Runs the step module on an "OPPO" phone, a maker it has no step reader for. The test functions
 * still answer success, while the status answers 404 with the not-developed message and the steps
 * answer -1.
 */
package com.jalvazo.uniplugin;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.jalvazo.example.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StepModuleTest {
    @Test
    public void testFuncsAnswerSuccess() throws Exception {
        Phone phone = new Phone("OPPO", new JSONObject());
        // code is the string success here, not a number.
        assertEquals("success", phone.answer("StepModule.testAsyncFunc", "{}").getString("code"));
        assertEquals("success", phone.answer("StepModule.testSyncFunc", "{}").getString("code"));
    }

    @Test
    public void otherMakersAreNotServed() throws Exception {
        Phone phone = new Phone("OPPO", new JSONObject());
        JSONObject status = phone.answer("StepModule.getAuthStatus", "{}");
        assertEquals(404, status.getIntValue("code"));
        assertEquals("未开发", status.getString("msg"));
        assertEquals(-1, phone.answer("StepModule.getDailySteps", "{}").getIntValue("code"));
    }
}
