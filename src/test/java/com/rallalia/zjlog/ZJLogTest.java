/*
 * Checks that ZJLog writes through the log4j appender a ZJLogConfig supplies. Clearing either
 * outputEnabled or enabled suppresses output, and a message logged with the default config never
 * reaches this appender. It also calls the native log switch both ways.
 */
package com.rallalia.zjlog;

import static org.junit.Assert.assertEquals;

import org.apache.log4j.Appender;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.StringWriter;

/** F6: logging through log4j behind the config's switches, and the native log switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZJLogTest {

    @Test
    public void logsThroughLog4jWhileSwitchedOn() {
        StringWriter out = new StringWriter();
        ZJLogConfig config = new ZJLogConfig() {
            // The layout prints level, logger name and message, each ended by ";", so every entry
            // joins into one string that can be compared exactly.
            private final WriterAppender appender = new WriterAppender(new PatternLayout("%p [%c] %m;"), out);

            @Override
            public String getTag() {
                return "Player";
            }

            @Override
            public Appender getAppender() {
                // The appender is named after the tag each time it is requested.
                appender.setName(getTag());
                return appender;
            }
        };
        ZJLog.debug("default config");
        ZJLog.debugWith(config, "Player", "opened");
        ZJLog.errorWith(config, "Player", "lost");
        // The "default config" message is absent, so ZJLog.debug does not use this config's
        // appender.
        assertEquals("DEBUG [Player] opened;ERROR [Player] lost;", out.toString());

        // Each flag is cleared on its own, and neither call adds to the writer.
        config.outputEnabled = false;
        ZJLog.errorWith(config, "Player", "hidden");
        config.outputEnabled = true;
        config.enabled = false;
        ZJLog.errorWith(config, "Player", "hidden");
        assertEquals("DEBUG [Player] opened;ERROR [Player] lost;", out.toString());

        // The native switch is linked (libZJLog).
        ZJLogJni.OpenLog(false);
        // Both calls only have to link and return without throwing.
        ZJLogJni.OpenLog(true);
    }
}
