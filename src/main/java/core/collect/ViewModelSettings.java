package core.collect;

import java.util.LinkedHashMap;
import java.util.Map;

/** Extra values, by key, that a view model factory is given along with the model class. */
public class ViewModelSettings {
    public final Map<Object, Object> map = new LinkedHashMap<>();
}
