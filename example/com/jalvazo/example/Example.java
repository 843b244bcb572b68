/*
 * Command-line driver: main hands its arguments to a single Robolectric test, which builds a Phone
 * for the maker in the first argument, calls each named script method in order, and closes the
 * phone even when a call throws.
 */
package com.jalvazo.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs the plug-in on a phone that Robolectric plays and prints what each call answers.
 * Arguments: MAKER [PHONE.json] Module.method [OPTIONS] Module.method [OPTIONS] ...
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final String ARGS = "example.args";

    public static void main(String[] args) {
        // JUnitCore creates the test class itself and passes it no arguments, so they travel as a
        // JSON array in the ARGS property that run reads back.
        System.setProperty(ARGS, JSON.toJSONString(args));
        Result result = JUnitCore.runClasses(Example.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] args = JSON.parseObject(System.getProperty(ARGS), String[].class);
        // Index 0 is the maker, so parsing starts at 1; a phone file, if any, must come right
        // after it.
        int i = 1;
        JSONObject phoneFile = new JSONObject();
        if (i < args.length && args[i].endsWith(".json")) {
            phoneFile = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[i++])), StandardCharsets.UTF_8));
        }
        Phone phone = new Phone(args[0], phoneFile);
        try {
            while (i < args.length) {
                String method = args[i++];
                // Only an argument starting with "{" counts as options, so for M.a {"x":1} M.b,
                // M.a gets {"x":1} and M.b gets {}.
                JSONObject options = i < args.length && args[i].startsWith("{") ? JSON.parseObject(args[i++]) : new JSONObject();
                phone.call(method, options);
            }
        } finally {
            phone.close();
        }
    }
}
