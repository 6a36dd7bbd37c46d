/*
 * Checks the helper classes: regex string matching and random whole-word replacement in
 * StringWrapper, flattening a Bundle to JSON, reading system properties as booleans through a
 * class loader, and finding the launcher activity.
 */
package llc.profigames.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import llc.profigames.Engine;
import llc.profigames.game.PokerActivity;

public class UtilsTest extends Engine
{
    @Test
    public void stringMatchIsAWholeCaseInsensitiveMatch()
    {
        // The match ignores case for Cyrillic letters as well.
        assertTrue(StringWrapper.string_match("Привет", "привет"));
        assertTrue(StringWrapper.string_match("Full House", "full h.*"));
        // "full h.*" is read as a regex, and "full" fails because it has to match the whole
        // string, not just its start.
        assertFalse(StringWrapper.string_match("Full House", "full"));
    }

    @Test
    public void wholeWordsAreReplacedByRandomPicksAndOtherTextStays()
    {
        // The pick is random, so 20 runs give both choices a chance to appear; each run must still
        // fit the pattern.
        for (int i = 0; i < 20; i++)
        {
            String result = StringWrapper.string_replace_array_random("Bad luck, badly played, BAD", "bad", "good|fine");
            // "Bad" and "BAD" are replaced whatever their case, while "badly" is left alone
            // because only whole words count.
            assertTrue(result, result.matches("(good|fine) luck, badly played, (good|fine)"));
        }
        String untouched = "badly played";
        // When nothing matches, the same String instance comes back, not a copy.
        assertSame(untouched, StringWrapper.string_replace_array_random(untouched, "bad", "good"));
    }

    @Test
    public void aBundleBecomesFlatJsonWithStringArrays() throws Exception
    {
        Bundle inner = new Bundle();
        inner.putString("table", "7");
        Bundle bundle = new Bundle();
        bundle.putString("player", "Ace");
        bundle.putInt("chips", 500);
        bundle.putStringArray("hand", new String[] { "As", "Kd" });
        bundle.putBundle("game", inner);
        JSONObject json = new JSONObject();

        assertTrue(JsonUtils.BundleToJsonString(bundle, json));
        assertEquals("Ace", json.getString("player"));
        assertEquals(500, json.getInt("chips"));
        assertEquals("Kd", json.getJSONArray("hand").getString(1));
        // The nested bundle's keys are lifted to the top level, and its own key "game" is not
        // added.
        assertEquals("7", json.getString("table"));
        assertFalse(json.has("game"));
        // An empty bundle writes nothing and returns false.
        assertFalse(JsonUtils.BundleToJsonString(new Bundle(), new JSONObject()));
    }

    @Test
    public void systemPropertiesReadAsBooleansAndAFailedCallThrows()
    {
        ClassLoader loader = RuntimeEnvironment.getApplication().getClassLoader();
        ShadowSystemProperties.override("persist.sys.media.use-awesome", "true");
        assertTrue(SystemPropertiesWrapper.getBoolean(loader, "persist.sys.media.use-awesome", false));
        // A property that is not set yields the default given.
        assertTrue(SystemPropertiesWrapper.getBoolean(loader, "no.such.property", true));
        // A loader with no parent is used here, so the reflective lookup through it fails, and
        // that failure shows up as IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> SystemPropertiesWrapper.getBoolean(new ClassLoader(null) {}, "any", false));
    }

    @Test
    public void theMainActivityIsTheLauncher()
    {
        assertEquals(PokerActivity.class, InternationalSpecificUtils.getMainActivityClass(RuntimeEnvironment.getApplication()));
    }
}
