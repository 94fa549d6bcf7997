/*
 * Builds new settings holding every entry of another instance's map; the source must not be null.
 */
package core.collect;

public final class ArrayMapCopy extends ViewModelSettings {
    public ArrayMapCopy(ViewModelSettings viewModelSettings) {
        viewModelSettings.getClass();
        map.putAll(viewModelSettings.map);
    }
}
