/*
 * Checks that ArrayMapCopy copies the source's entries into its own map at construction, so later
 * puts on the ViewModelSettings do not show up.
 */
package core.collect;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class ArrayMapCopyTest {
    @Test
    public void copiesEntriesIntoItsOwnMap() {
        ViewModelSettings source = new ViewModelSettings();
        source.map.put("key", 1);
        ArrayMapCopy copy = new ArrayMapCopy(source);
        source.map.put("later", 2);
        assertEquals(Collections.singletonMap("key", 1), copy.map);
    }
}
