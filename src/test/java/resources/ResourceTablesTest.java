/*
 * Checks, by reflection, the generated resource id tables of two apps by looking up each table's
 * nested type classes by name and reading their public static int fields. One test requires the
 * ids within a type to be distinct and to share one upper 16-bit prefix whose top byte is 0x7f,
 * with no two types sharing a prefix. The other requires each styleable index to pick out the id
 * of the attr it names.
 */
package resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ResourceTablesTest {
    private static final List<Class<?>> TABLES = Arrays.<Class<?>>asList(
            com.fennolia.instasquare.R.class, com.valrivex.zest.R.class);
    private static final List<String> TYPES = Arrays.asList(
            "attr", "color", "dimen", "drawable", "id", "integer", "layout", "menu", "string", "style");

    /**
     * Nested classes are named Outer$Inner for Class.forName, so a missing type throws and fails
     * the test.
     */
    private static Class<?> type(Class<?> table, String name) throws ClassNotFoundException {
        return Class.forName(table.getName() + "$" + name);
    }

    @Test
    public void idsAreUniquePerTypeAndShareOneTypePrefix() throws Exception {
        for (Class<?> table : TABLES) {
            Map<Integer, String> typeByPrefix = new HashMap<>();
            for (String name : TYPES) {
                Map<Integer, String> nameById = new HashMap<>();
                Integer prefix = null;
                for (Field field : type(table, name).getFields()) {
                    int id = field.getInt(null);
                    String where = table.getName() + "." + name + "." + field.getName();
                    String twin = nameById.put(id, field.getName());
                    assertNull(where + " repeats the id of " + twin, twin);
                    if (prefix == null) {
                        // The first field fixes the type's prefix; for example, id 0x7f0b0012
                        // gives 0x7f0b0000, and every later id must match it.
                        prefix = id & 0xffff0000;
                    }
                    assertEquals(where, (int) prefix, id & 0xffff0000);
                }
                // The prefix stays null only when the type has no fields.
                assertTrue(table.getName() + "." + name + " is empty", prefix != null);
                assertEquals(table.getName() + "." + name, 0x7f000000, prefix & 0xff000000);
                // put returns the type already holding this prefix, or null if it is new.
                String twin = typeByPrefix.put(prefix, name);
                assertNull(table.getName() + "." + name + " shares its prefix with " + twin, twin);
            }
        }
    }

    @Test
    public void styleableIndexesLandOnTheAttributeTheyName() throws Exception {
        for (Class<?> table : TABLES) {
            Class<?> styleable = type(table, "styleable");
            Class<?> attr = type(table, "attr");
            int checked = 0;
            for (Field array : styleable.getFields()) {
                // Only int[] fields are arrays; the int fields are indexes into them.
                if (array.getType() != int[].class) {
                    continue;
                }
                int[] ids = (int[]) array.get(null);
                String prefix = array.getName() + "_";
                for (Field index : styleable.getFields()) {
                    if (index.getType() != int.class || !index.getName().startsWith(prefix)) {
                        continue;
                    }
                    String where = table.getName() + ".styleable." + index.getName();
                    // An index named Foo_bar must point at the slot holding attr.bar in array Foo;
                    // getField throws if no such attr exists.
                    int expected = attr.getField(index.getName().substring(prefix.length())).getInt(null);
                    assertEquals(where, expected, ids[index.getInt(null)]);
                    checked++;
                }
            }
            // Without this count, a table with no indexes would pass with nothing checked.
            assertTrue(table.getName() + ".styleable has no index", checked > 0);
        }
    }
}
