/*
 * Checks core rules in isolation: JsonHelper's traversal defaults and deep merge, Mappings lookups
 * in both directions, AESEncryptor round trips under one key, and Store persistence with keys
 * scoped by class.
 */
package galnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import galnofen.android.core.services.AESEncryptor;
import galnofen.android.core.services.Store;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Mappings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void jsonTraverseGivesDefaultsOnMissingPathsAndWrongTypes() throws Exception {
        JSONObject json = new JSONObject("{\"a\":{\"n\":7,\"s\":\"x\",\"o\":{}},\"z\":null}");
        // Each asX call returns its default when the path is missing or the value has another
        // type: the string "x" read as an int gives -1, and an object read as a string gives "d".
        // A path through the number 7, a JSON null, or a null root yields null.
        assertEquals(7L, JsonHelper.traverse(json, "a", "n").asLong(0L));
        assertEquals(-1, JsonHelper.traverse(json, "a", "missing").asInt(-1));
        assertEquals(-1, JsonHelper.traverse(json, "a", "s").asInt(-1));
        assertEquals("d", JsonHelper.traverse(json, "a", "o").asString("d"));
        assertNull(JsonHelper.traverse(json, "a", "n", "deeper").asJSONObject());
        assertNull(JsonHelper.traverse(json, "z").asString());
        assertNull(JsonHelper.traverse(null, "a").asJSONObject());
        // The merge is deep: the overlay replaces a.n with 8, while a.s stays "x".
        JSONObject merged = JsonHelper.mergeJSONObject(json, new JSONObject("{\"a\":{\"n\":8}}"));
        assertEquals("8 x", merged.getJSONObject("a").get("n") + " " + merged.getJSONObject("a").get("s"));
    }

    @Test
    public void mappingsMapAndReverseMap() throws Exception {
        // gems and gems2 both map to store.gems, so reverseMap returns both, in that order; a null
        // source has no keys.
        Mappings mappings = new Mappings(new JSONObject("{\"mappings\":{\"gems\":\"store.gems\",\"gems2\":\"store.gems\",\"coins\":\"store.coins\"}}"), "mappings");
        assertEquals("store.coins", mappings.map("coins"));
        assertNull(mappings.map("nothing"));
        assertEquals(Arrays.asList("gems", "gems2"), mappings.reverseMap("store.gems", new ArrayList<String>()));
        assertEquals(0, new Mappings(null, "mappings").getAllKeys().size());
    }

    @Test
    public void aesRoundTripsAndAWrongKeyDoesNotDecrypt() throws Exception {
        AESEncryptor encryptor = new AESEncryptor("key-1");
        String cipher = encryptor.encrypt("gems=42");
        assertNotEquals("gems=42", cipher);
        assertEquals("gems=42", encryptor.decrypt(cipher));
        String wrong;
        try {
            // A wrong key may either throw or return other text; the test passes in both cases.
            wrong = new AESEncryptor("key-2").decrypt(cipher);
        } catch (GalnofenException e) {
            wrong = null;
        }
        assertNotEquals("gems=42", wrong);
    }

    @Test
    public void storeSurvivesANewInstanceAndKeepsScopesApart() {
        // The value is saved through one instance and read through a new one. Scoping by the class
        // or by an instance of it finds the value; String.class does not.
        new Store(RuntimeEnvironment.getApplication()).save("k", "v", CoreRulesTest.class, true);
        Store store = new Store(RuntimeEnvironment.getApplication());
        assertEquals("v", store.get("k", new CoreRulesTest()));
        assertNull(store.get("k", String.class));
        assertTrue(store.getKeys(CoreRulesTest.class).contains("k"));
        store.remove("k", CoreRulesTest.class);
        assertNull(store.get("k", CoreRulesTest.class));
    }
}
